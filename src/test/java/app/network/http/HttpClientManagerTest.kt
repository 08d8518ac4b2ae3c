package app.network.http

import android.content.ContextWrapper
import app.common.CommonEnv
import java.io.File
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HttpClientManagerTest {

    @After
    fun tearDown() {
        CommonEnv.context = RuntimeEnvironment.getApplication()
        RequestParams.cacheDir = null
    }

    @Test
    fun withoutACacheDirectoryTheClientIsKept() {
        CommonEnv.context = object : ContextWrapper(RuntimeEnvironment.getApplication()) {
            override fun getCacheDir(): File? = null
        }
        RequestParams.cacheDir = null
        val manager = HttpClientManager()
        assertSame(manager.getClient(), manager.getClient())
    }
}
