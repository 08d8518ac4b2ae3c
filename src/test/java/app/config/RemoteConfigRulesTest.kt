package app.config

import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigRulesTest {

    private fun function(json: String) = RemoteConfig("s", "f", JsonParser.parseString(json))

    @Test
    fun valuesConvertByKindAndFallBackOnlyWhenAbsent() {
        val f = function("""{"n":"42","bad":"x","real":3.7,"flag":"TRUE","obj":{"a":1}}""")
        assertEquals(42, f.getInt("n", -1))
        assertEquals(0, f.getInt("bad", -1))
        assertEquals(3, f.getInt("real", -1))
        assertTrue(f.getBoolean("flag", false))
        assertEquals("""{"a":1}""", f.getString("obj", ""))
        assertEquals(-1, f.getInt("absent", -1))
        assertEquals(5L, function("null").getLong("n", 5L))
    }

    @Test
    fun changeDetectionFollowsUtimeAndMalformedDataIsRejected() {
        val old = JsonParser.parseString("""{"utime":1}""")
        assertTrue(RemoteConfigManager.isFunctionChanged(null, old))
        assertFalse(RemoteConfigManager.isFunctionChanged(old, JsonParser.parseString("""{"utime":1,"x":2}""")))
        assertTrue(RemoteConfigManager.isFunctionChanged(old, JsonParser.parseString("""{"utime":2}""")))
        assertNull(RemoteConfigManager.parseConfig("not json"))
        assertEquals(0L, RemoteConfigManager.getMapUpdateTime(null))
    }
}
