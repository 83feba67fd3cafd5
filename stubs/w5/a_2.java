/* Kotlin's Function0 (kotlin.jvm.functions) under its build-obfuscated name w5.a_2: the real interface. */
package w5;

public interface a_2 extends kotlin.jvm.functions.Function0<Object> {
}
