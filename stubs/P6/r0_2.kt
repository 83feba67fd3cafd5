/* kotlinx.coroutines' TimeoutCancellationException under its build-obfuscated name P6.r0_2: the real class. */
package P6

typealias r0_2 = kotlinx.coroutines.TimeoutCancellationException
