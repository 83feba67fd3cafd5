/* javax.inject.Provider (Dagger's Provider) under its build-obfuscated name a5.b_2: the real interface. */
package a5

typealias b_2<T> = javax.inject.Provider<T>
