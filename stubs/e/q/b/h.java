package e.q.b;

/** Stand-in for WifiUtils' builder (a device library, not served): start a connect, or leave the network. */
public interface h {
    h a(String ssid, String password);

    void a(e.q.b.k.b callback);
}
