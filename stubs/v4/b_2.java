/*
 * Stand-in for the TrueTime library (kept under its build-obfuscated name v4.b_2): an SNTP client,
 * handing on to commons-net, against the host that TrueTimeClock's setting names.
 */
package v4;

import android.content.Context;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class b_2 {
    /** The builder instance. */
    public static final b_2 b = new b_2();

    private static volatile Long offsetMillis;
    private String host = "pool.ntp.org";
    private int timeoutMillis = 30_000;

    /** Whether a sync succeeded. */
    public static boolean c() {
        return offsetMillis != null;
    }

    /** The synced time. */
    public static Date d() {
        Long offset = offsetMillis;
        if (offset == null) throw new IllegalStateException("TrueTime was not initialized");
        return new Date(System.currentTimeMillis() + offset);
    }

    /** Clears the cached sync. */
    public static void a() {
        offsetMillis = null;
    }

    /** Logging on (nothing to switch here). */
    public b_2 f() {
        return this;
    }

    /** The NTP host, as `host` or `host:port`. */
    public b_2 g(String host) {
        this.host = host;
        return this;
    }

    /** The cache lives in memory only. */
    public b_2 h(Context context) {
        return this;
    }

    /** A shorter timeout for the request. */
    public b_2 e() {
        timeoutMillis = 5_000;
        return this;
    }

    /** Syncs against the host. */
    public void b() throws IOException {
        String name = host;
        int port = 123;
        int colon = name.lastIndexOf(':');
        if (colon > 0) {
            port = Integer.parseInt(name.substring(colon + 1));
            name = name.substring(0, colon);
        }
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(java.time.Duration.ofMillis(timeoutMillis));
        try {
            client.open();
            TimeInfo info = client.getTime(InetAddress.getByName(name), port);
            info.computeDetails();
            if (info.getOffset() == null || info.getMessage().getStratum() == 0) {
                throw new a_2("Invalid NTP response from " + host);
            }
            offsetMillis = info.getOffset();
        } finally {
            client.close();
        }
    }
}
