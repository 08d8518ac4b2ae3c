/*
 * Records its creation time and reports whether more than intervalMs milliseconds have passed
 * since then. DeviceFoundVerifier keeps one per key as a cool-down.
 */
package e.e.a.f.verifier;

import util.text.StringFormatter;

public class ExpiringTimestamp
{

    public ExpiringTimestamp(long interval)
    {
        // A negative interval is rejected, and an interval of zero expires on any later
        // millisecond.
        if (interval < 0L)
        {
            throw new IllegalArgumentException(StringFormatter.concatLong("Invalid timestamp=", interval));
        } else
        {
            intervalMs = interval;
            lastTimestamp = System.currentTimeMillis();
            return;
        }
    }

    // A clock that went backwards resets the timestamp and counts as expired
    public synchronized boolean isExpired()
    {
        long now = System.currentTimeMillis();
        boolean expired = true;
        long elapsed = now - lastTimestamp;
        boolean clockWentBack;
        if (elapsed < 0L)
        {
            clockWentBack = true;
        } else
        {
            clockWentBack = false;
        }
        if (clockWentBack)
        {
            lastTimestamp = now;
        }
        // For example, with an interval of 30000 and a timestamp of 1000, a now of 31000 is not
        // expired but 31001 is.
        if (!clockWentBack && now - lastTimestamp <= intervalMs)
        {
            expired = false;
        }
        return expired;
    }

    public final long intervalMs;
    /**
     * isExpired is the only code here that changes this value, and its synchronized keyword guards
     * that reset.
     */
    public long lastTimestamp;
}
