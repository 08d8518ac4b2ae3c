package app.session.contract;

/** This device's activation data, sent with every request (NetworkManager). */
public interface ActivationDataSource {
    String getSessionId();

    String getDid();

    String getAbslot();

    String getSubChannel();

    String getChannel();

    String getGaid();

    String getCountry2();

    String getAndroidId();
}
