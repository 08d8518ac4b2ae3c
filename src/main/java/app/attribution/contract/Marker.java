/*
 * Empty interface, passed through onParamsResult as an opaque marker value.
 */
package app.attribution.contract;

public interface Marker {
}
