/* Kotlin's Function1 (kotlin.jvm.functions) under its build-obfuscated name w5.b_2: the real interface. */
package w5;

public interface b_2 extends kotlin.jvm.functions.Function1<Object, Object> {
}
