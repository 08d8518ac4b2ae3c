package app.attribution.source

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtmAttributionModelTest {

    @Test
    fun plainAndUrlEncodedReferrersGiveSourceAndCampaign() {
        val plain = UtmAttributionModel(60003, "utm_source=google-play&utm_campaign=spring%20sale")
        assertEquals("google-play", plain.source)
        assertEquals("spring sale", plain.campaign)
        val encoded = UtmAttributionModel(60003, "utm_source%3Dfriend%26utm_campaign%3Dshare")
        assertEquals("friend", encoded.source)
        assertEquals("share", encoded.campaign)
        assertEquals(60003, encoded.channel)
    }

    @Test
    fun youtubeAdsMarksTheSourceWhenUtmSourceIsMissing() {
        assertEquals("youtubeads", UtmAttributionModel(60003, "gclid=1&youtubeads=1").source)
        assertNull(UtmAttributionModel(60003, "").source)
    }
}
