/* Stand-in for TrueTime's invalid-server-response exception (build-obfuscated name v4.a_2). */
package v4;

import java.io.IOException;

public class a_2 extends IOException {
    public a_2(String message) {
        super(message);
    }
}
