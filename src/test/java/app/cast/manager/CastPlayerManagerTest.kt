package app.cast.manager

import android.os.Bundle
import android.os.Looper
import androidx.mediarouter.media.MediaRouter
import app.cast.listener.CompletionListener
import app.cast.listener.ResultCallback
import app.cast.model.CastModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CastPlayerManagerTest {

    /** A route that is neither Google Cast nor Fire TV gets no player; the 35 s timeout then reports 404. */
    @Test
    fun castingThatNeverStartsTimesOutAfter35Seconds() {
        val context = RuntimeEnvironment.getApplication()
        MediaRouter::class.java.getDeclaredField("sGlobal").apply { isAccessible = true }.set(null, null)
        val manager = CastPlayerManager(context)
        val route = MediaRouter.getInstance(context).defaultRoute
        val errors = ArrayList<Int?>()
        var completed = 0
        manager.completionListeners.add(object : CompletionListener {
            override fun onComplete() {
                completed++
            }
        })

        manager.startCasting(route, CastModel(url = "http://127.0.0.1:8080/v.mp4"), object : ResultCallback {
            override fun onError(errorMsg: String?, errorCode: Int?, errorReport: Bundle?) {
                errors.add(errorCode)
            }

            override fun onSuccess(successMsg: String?, successReport: Bundle?) {}
        })

        assertNull(manager.currentPlayer)
        shadowOf(Looper.getMainLooper()).idleFor(34, TimeUnit.SECONDS)
        assertEquals(emptyList<Int?>(), errors)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(listOf<Int?>(404), errors)
        assertEquals(1, completed)
        assertEquals("", manager.getCastModel().url)
    }
}
