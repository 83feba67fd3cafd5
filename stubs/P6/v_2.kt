/* kotlinx.coroutines' CoroutineScope under its build-obfuscated name P6.v_2. */
package P6

typealias v_2 = kotlinx.coroutines.CoroutineScope
