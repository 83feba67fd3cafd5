/*
 * Stateless function object that returns zero on every invocation.
 */
package com.sendbird.calls

internal object ActiveCallCountInitializer : () -> Int {
    override fun invoke(): Int {
        return 0
    }
}
