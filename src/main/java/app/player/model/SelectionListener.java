/*
 * Reports a change in an item's checked state, with a source string.
 */
package app.player.model;

import app.player.config.PlayerVideoInfo;

public interface SelectionListener {
    void onSelectionChanged(final String source, final boolean checked, final PlayerVideoInfo item);
}
