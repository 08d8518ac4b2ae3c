package app.deeplink

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeepLinkParserTest {

    @Test
    fun readsTheActionTargetAndStatsFieldsOfALink() {
        val link = DeepLinkParser.parse(
            Intent(Intent.ACTION_VIEW, Uri.parse("elvino://open/main?action=filemanager&target=explorer&page_from=vdm&referer=ads&page_position=3&click_time=42"))
        )!!
        assertEquals("/main", link.path)
        assertEquals("filemanager", link.action)
        assertEquals("explorer", link.target)
        assertEquals("vdm", link.params["page_from"])
        assertEquals("ads", link.referrer)
        assertEquals("3", link.pagePosition)
        assertEquals("42", link.clickTime)
    }

    @Test
    fun anIntentWithoutALinkOrPathGivesNothing() {
        assertNull(DeepLinkParser.parse(null))
        assertNull(DeepLinkParser.parse(Intent(Intent.ACTION_MAIN)))
        assertNull(DeepLinkParser.parse(Intent(Intent.ACTION_VIEW, Uri.parse("elvino://open"))))
    }
}
