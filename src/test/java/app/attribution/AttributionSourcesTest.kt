package app.attribution

import app.attribution.model.AttributionInfo
import app.attribution.source.NmtpAttributionModel
import app.attribution.source.PubAttributionModel
import dsp.DspParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AttributionSourcesTest {

    @Test
    fun kochavaDataGivesChannelAndSubChannelAndIsKept() {
        val kochava = KochavaAttribution("guid")
        var told: AttributionInfo? = null
        kochava.listener = app.attribution.contract.AttributionCallback { told = it }
        kochava.attributionData = """{"campaign":"spring","site_id":"{\"campaign_name\":\"video\"}"}"""
        kochava.parseAttribution()
        assertSame(kochava, told)
        assertEquals("spring", kochava.source)
        assertEquals("video", kochava.campaign)
        // a new process reads the kept values back
        val later = KochavaAttribution("guid")
        assertEquals("spring", later.source)
        assertEquals("video", later.campaign)
    }

    @Test
    fun kochavaDropsFalseFutureAndCampaignlessData() {
        val kochava = KochavaAttribution("guid")
        var told = 0
        kochava.listener = app.attribution.contract.AttributionCallback { told++ }
        kochava.attributionData = """{"attribution":"false","campaign":"a"}"""
        kochava.parseAttribution()
        val twoDaysAhead = System.currentTimeMillis() / 1000 + 2 * 24 * 3600
        kochava.attributionData = """{"campaign":"a","install":{"timestamp":$twoDaysAhead}}"""
        kochava.parseAttribution()
        kochava.attributionData = """{"site":"plain-site"}"""
        kochava.parseAttribution()
        assertEquals(0, told)
        assertEquals("plain-site", kochava.subChannel)
    }

    @Test
    fun dspPubAndNmtpReferrersGiveSourceAndCampaign() {
        val dsp = DspParser("""{"cha":"dsp-net","sub":"c1"}""")
        assertEquals("dsp-net", dsp.source)
        assertEquals("c1", dsp.campaign)
        assertNull(DspParser("").source)
        val pub = PubAttributionModel("%7B%22pub%22%3A%22shareit%22%2C%22subpub%22%3A%22x%22%7D")
        assertEquals("shareit", pub.source)
        assertEquals("x", pub.campaign)
        val nmtp = NmtpAttributionModel("NMTP:pub=a`subpub=b")
        assertEquals("a", nmtp.source)
        assertEquals("b", nmtp.campaign)
    }
}
