/*
 * Holds mutable public settings for stats reporting, such as the server host and path, debug flag,
 * timeouts and batching. It also holds the log and result callbacks.
 */
package app.stats.listener;

import java.util.Set;

public class StatsConfig {
    public String           host;
    public String           path;
    public boolean          secure;
    public boolean          debug;
    public Set<String>      tags;
    public LogCallback      listener;
    public int              timeout;
    public int              retries;
    public boolean          compress;
    public int              batchSize;
    public long             intervalMillis;
    public java.util.Map<String, String> headers;
    public ResultCallback   callback;
}
