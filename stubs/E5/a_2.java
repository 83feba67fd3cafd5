/* Stand-in for the library exception TrueTimeClock throws while unsynced (build-obfuscated name E5.a_2). */
package E5;

public class a_2 extends IllegalStateException {
    public a_2(int code) {
        super("Time is not synced (" + code + ")");
    }
}
