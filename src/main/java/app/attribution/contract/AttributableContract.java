/*
 * Adds nothing to Attributable's getAttribution and setListener contract.
 */
package app.attribution.contract;

import app.attribution.model.Attributable;

public interface AttributableContract extends Attributable {
}
