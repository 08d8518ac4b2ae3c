package app.network.http

import android.content.ContextWrapper
import app.common.CommonEnv
import java.io.File
import okhttp3.Cookie
import okhttp3.HttpUrl
import okhttp3.Response
import org.junit.After
import org.junit.Assert.assertEquals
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

    @Test
    fun cancelRequestOnAClientWithoutACacheRemovesNothingAndDoesNotThrow() {
        CommonEnv.context = object : ContextWrapper(RuntimeEnvironment.getApplication()) {
            override fun getCacheDir(): File? = null
        }
        RequestParams.cacheDir = null
        val client = HttpClientManager().getClient()
        client.cancelRequest(object : NetworkRequest<String>(0, "http://localhost/a", client, null) {
            override fun parseResponse(response: Response, responseString: String): String = responseString
        })
    }

    @Test
    fun aLaterResponseOfTheSameHostKeepsTheCookiesItDoesNotSet() {
        val jar = HttpClientManager().createClient(null).client.cookieJar()
        val url = HttpUrl.get("http://localhost/login")
        jar.saveFromResponse(url, listOf(Cookie.parse(url, "session=s1")!!, Cookie.parse(url, "lang=en")!!))
        jar.saveFromResponse(url, listOf(Cookie.parse(url, "lang=fr")!!))
        assertEquals(listOf("lang=fr", "session=s1"), jar.loadForRequest(url).map { "${it.name()}=${it.value()}" }.sorted())
    }
}
