/*
 * A function object that opens a database by kind each time it is invoked: 0 is native writable, 1
 * is helper readable, 2 is native readable, and any other value is helper writable.
 */
package app.database

class DatabaseProvider(

    private val manager: DatabaseManager,
    private val kind: Int

) : () -> Any? {

    override fun invoke(): Any? =

        when (kind) {

            0 -> manager.nativeHelper.writableDatabase

            1 -> manager.helper.readableDatabase

            2 -> manager.nativeHelper.readableDatabase

            else -> manager.helper.writableDatabase
        }
}
