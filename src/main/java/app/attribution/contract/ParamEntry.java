/*
 * Parameter entry that exposes its key and a value looked up by key.
 */
package app.attribution.contract;

public interface ParamEntry {
    String getKey();

    String getValue(String key);
}
