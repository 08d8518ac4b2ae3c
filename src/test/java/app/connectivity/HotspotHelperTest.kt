package app.connectivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HotspotHelperTest {

    /** The hotspot that startHotspot opens below Android O takes createApConfig's default key. */
    @Test
    fun eachHotspotConfigurationGetsItsOwnKey() {
        val first = HotspotHelper.createApConfig()!!.preSharedKey
        assertEquals(8, first.length)
        assertNotEquals(first, HotspotHelper.createApConfig()!!.preSharedKey)
    }
}
