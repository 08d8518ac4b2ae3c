/*
 * Callback that receives a referrer string when one becomes available.
 */
package app.attribution.model;

public interface ReferrerListener {
    void onReferrer(String referrer);
}
