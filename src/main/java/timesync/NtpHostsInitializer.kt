/*
 * Supplies the NTP host set when it is first invoked.
 */
package timesync

/**
 * Lazy initializer of the NTP host names TrueTimeClock tries in order; the setting
 * `lastmile.ntp.hosts` (comma-separated, `host` or `host:port`) names them.
 */
class NtpHostsInitializer(private val id: Int) : () -> Set<String> {
    /**
     * Trimming allows spaces after commas, and toSet drops repeats while keeping first-seen order:
     * "a, b,a" gives {a, b}.
     */
    override fun invoke(): Set<String> =
        System.getProperty("lastmile.ntp.hosts", "time.google.com,pool.ntp.org").split(',').map { it.trim() }.toSet()
}
