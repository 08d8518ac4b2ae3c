package server.appserver

import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Runs the AppServer stand-in around a test (a @Rule) or a test class (a @ClassRule) with the app's
 * back-end hosts ("elvino.hosts") pointed at it; the hosts setting in force before comes back after.
 */
class AppServerRule : ExternalResource() {
    lateinit var server: AppServer
        private set
    private var hostsBefore: String? = null

    override fun before() {
        server = AppServer()
        hostsBefore = System.getProperty(HOSTS)
        System.setProperty(HOSTS, server.hostsSetting())
    }

    override fun after() {
        server.stop()
        hostsBefore?.let { System.setProperty(HOSTS, it) } ?: System.clearProperty(HOSTS)
    }

    /** Runs the main looper, a second of its clock at a time, until the condition holds or time is up. */
    fun waitFor(timeoutMillis: Long = 30_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            Thread.sleep(20)
        }
    }

    companion object {
        const val HOSTS = "elvino.hosts"
    }
}
