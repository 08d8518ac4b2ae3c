package app.activation.contract.config;

/**
 * An earlier activation store whose values ActivationManager copies into the preferences once
 * (ActivationConfig.oldDataSource; none when the app has no earlier store).
 */
public interface OldActivationData {
    String getSoftwareId();

    String getAndroidId();

    String getGaid();

    String getLastVersionName();

    String getCurrentVersionName();

    long getInstallTime();

    int getWho();

    String getReferrer();

    String getDid();

    long getDidGenTime();

    String getAbSlot();

    String getChannel();

    String getIpCountry();
}
