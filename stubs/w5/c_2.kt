/* kotlin.jvm.functions.Function2 under its build-obfuscated name w5.c_2. */
package w5

typealias c_2 = (Any?, Any?) -> Any?
