package com.elvino.transfer.feature.player.ui.model

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SiteInfoConverterTest {

    @Test
    fun theSiteIconIsStoredAndReadBack() {
        val icon = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val converter = SiteInfoConverter()

        val read = converter.toSiteInfo(converter.fromSiteInfo(SiteInfo("site", "https://example.org", icon)))!!

        assertEquals("site", read.name)
        assertEquals("https://example.org", read.url)
        assertNotNull(read.icon)
        assertEquals(4, read.icon!!.width)
        assertEquals(3, read.icon!!.height)
        assertEquals(Color.RED, read.icon!!.getPixel(1, 1))
    }
}
