/*
 * Supplies a list of ParamEntry items each time get() is called.
 */
package app.attribution.contract;

import java.util.List;

public interface EntryProvider {
    List<ParamEntry> get();
}
