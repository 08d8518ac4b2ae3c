package e.q.b.j;

/** Stand-in for WifiUtils' Android 10 connect listener (a device library, not served): window shown, lost, available, unavailable. */
public interface b {
    void a();

    void b();

    void c();

    void d();
}
