/*
 * A delay-queue element for one device uuid and channel pair that becomes due interval times
 * factor milliseconds after it is built. The constructor checks the inputs and fixes an absolute
 * expiry time once. compareTo orders elements by that expiry, so a DelayQueue hands out the
 * earliest one first. getDelay reports the time left in the caller's unit, and the value turns
 * zero or negative once the element is due.
 */
package e.e.a.f.verifier;

import util.text.StringFormatter;
import app.util.AndroidUtils;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class DelayedDeviceLost
    implements Delayed
{

    public DelayedDeviceLost(long interval, int factor, String deviceUuid, String channelName)
    {
        // For example, an interval of 60000 and a factor of 2 give 120000 ms. The factor may be at
        // most 4, and callers keep to that by doubling from 1.
        long totalDelayMs = interval * (long)factor;
        if (interval < 0L)
        {
            throw new IllegalArgumentException(StringFormatter.concatLong("Invalid confirm interval, interval=", interval));
        }
        boolean withinLimit;
        if (factor <= 4)
        {
            withinLimit = true;
        } else
        {
            withinLimit = false;
        }
        if (!withinLimit)
        {
            throw new IllegalArgumentException(StringFormatter.concatInt("Input multiply factor exceeds maximum allowed multiple factor, factor=", factor));
        }
        if (AndroidUtils.isNullOrEmpty(deviceUuid))
        {
            throw new IllegalArgumentException(StringFormatter.concatString("Invalid input uuid, uuid=", deviceUuid));
        }
        if (AndroidUtils.isNullOrEmpty(channelName))
        {
            throw new IllegalArgumentException(StringFormatter.concatString("Invalid input channel, channel=", channelName));
        } else
        {
            // expireAt is wall-clock milliseconds, so when the element becomes due follows
            // System.currentTimeMillis.
            expireAt = totalDelayMs + System.currentTimeMillis();
            multiplier = factor;
            intervalMs = interval;
            uuid = deviceUuid;
            channel = channelName;
            return;
        }
    }

    @Override
    public int compareTo(Delayed delayed)
    {
        // Ordering is defined only between DelayedDeviceLost instances, and any other Delayed in
        // the same queue makes this throw.
        if (!(delayed instanceof DelayedDeviceLost))
        {
            throw new UnsupportedOperationException();
        }
        DelayedDeviceLost other = (DelayedDeviceLost)delayed;
        return Long.valueOf(expireAt).compareTo(Long.valueOf(other.expireAt));
    }

    @Override
    public long getDelay(TimeUnit timeunit)
    {
        long expiry = expireAt;
        long now = System.currentTimeMillis();
        // A negative result means the element is overdue, which is the condition DelayQueue.take
        // waits for.
        return timeunit.convert(expiry - now, TimeUnit.MILLISECONDS);
    }

    /**
     * Compares only uuid and channel and ignores expiry, so callers can find queued entries for a
     * pair whatever their schedule.
     */
    public boolean matches(String deviceUuid, String channelName)
    {
        return uuid.equals(deviceUuid) && channel.equals(channelName);
    }

    public final String channel;
    public final long expireAt;
    public final long intervalMs;
    public final int multiplier;
    public final String uuid;
}
