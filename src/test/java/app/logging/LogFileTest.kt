package app.logging

import app.activation.state.Logger2
import app.transfer.log.LogFileHolder
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogFileTest {

    private fun fileText(): String {
        app.log.file.FileLogger.flush()
        val f = LogFileHolder.logFile!!
        return if (f.exists()) f.readText() else ""
    }

    @Test
    fun infoLinesReachPlogFileAndDebugLinesDoNot() {
        Logger2.debug("LogFileTest", "debug line")
        Logger2.info("LogFileTest", "info line %d", 7)
        val end = System.currentTimeMillis() + 30_000
        while (!fileText().contains("info line 7") && System.currentTimeMillis() < end) {
            Thread.sleep(20)
        }
        val text = fileText()
        assertTrue(text, text.contains("LogFileTest:info line 7"))
        assertFalse(text.contains("debug line"))
    }

    @Test
    fun aLineWithAPlainPercentSignAndArgumentsIsLogged() {
        Logger2.info("LogFileTest", "download 50% for %s", "clip.mp4")
        val end = System.currentTimeMillis() + 30_000
        while (!fileText().contains("clip.mp4") && System.currentTimeMillis() < end) {
            Thread.sleep(20)
        }
        val text = fileText()
        assertTrue(text, text.contains("LogFileTest:download 50% for %s clip.mp4"))
    }
}
