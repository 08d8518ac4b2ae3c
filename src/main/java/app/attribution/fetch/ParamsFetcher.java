/*
 * Returns a string map of parameters for a directory, optionally forcing a refresh.
 */
package app.attribution.fetch;

import app.attribution.contract.ParamEntry;

import java.util.List;
import java.util.Map;

public interface ParamsFetcher {
    Map<String, String> fetchParams(String dir, boolean forceRefresh, List<ParamEntry> list);
}
