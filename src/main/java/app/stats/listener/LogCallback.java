/*
 * Declares the callback that receives a named log event with string key-value pairs.
 */
package app.stats.listener;

import java.util.HashMap;

public interface LogCallback {
    void onLog(String event, HashMap<String, String> kvs);
}
