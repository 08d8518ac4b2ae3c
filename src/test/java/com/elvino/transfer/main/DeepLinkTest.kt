package com.elvino.transfer.main

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.elvino.share.transfer.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Links of the partner downloader open the app at the page they name. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    private fun link(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    @Test
    fun fileManagerLinkOpensTheFilesTab() {
        val activity = startApp(link("elvino://open/main?action=filemanager&page_from=partner"))

        assertEquals(R.id.recentFragment, nav(activity).currentDestination?.id)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottomTabBv).visibility)
    }

    @Test
    fun explorerLinkOpensTheSendPickerOnItsFilesPage() {
        val activity = startApp(link("elvino://open/main?target=explorer&referer=partner"))
        assertEquals(R.id.homeFragment, nav(activity).currentDestination?.id)

        activity.findViewById<View>(R.id.sendLl).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals(R.id.mainFragment, nav(activity).currentDestination?.id)
        assertEquals(4, page(activity).requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)
    }
}
