/*
 * Attribution result: numeric channel, source, campaign and the referrer it came from.
 */
package app.attribution.model;

public interface AttributionInfo {
    int getChannel();
    String getSource();
    String getCampaign();

    String getReferrer();
}
