package com.elvino.transfer.feature.translate.translator.multi

import com.elvino.transfer.feature.translate.translator.CHANNEL_MULTI_BING
import com.elvino.transfer.feature.translate.translator.CHANNEL_MULTI_GOOGLE
import com.elvino.transfer.feature.translate.translator.TranslatorSetting
import com.elvino.transfer.feature.translate.translator.handler.MultiResultHandler
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.translate.TranslateServer

/** Subtitle translation: the translator chain the player builds (Bing, then Google) against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MultiTranslateChainTest {

    private lateinit var server: TranslateServer
    private var hosts: String? = null

    @Before
    fun setUp() {
        server = TranslateServer()
        server.addWord("fr", "hello", "bonjour")
        server.addWord("fr", "world", "monde")
        server.addWord("fr", "night", "nuit")
        hosts = System.getProperty("elvino.hosts")
        // The token page host goes to the stand-in too, which has none to give.
        System.setProperty("elvino.hosts", server.hostsSetting() + ",https://translate.google.com=" + server.url())
        // The token keys come from the remote config, as TranslateViewModel hands them on.
        TranslatorSetting.updateGoogleTokenKey(listOf("406398.2087938574"))
    }

    @After
    fun tearDown() {
        server.stop()
        if (hosts == null) System.clearProperty("elvino.hosts") else System.setProperty("elvino.hosts", hosts!!)
    }

    private fun chain() = MultiTranslateChain(listOf(BingMultiTranslator(), GoogleMultiTranslator()), 0, MultiResultHandler())

    @Test
    fun translatesSubtitleLinesThroughTheChain() = runBlocking {
        val result = chain().process(MultiTransData("en", "fr", mutableListOf("Hello world", "good night"), "com.elvino.share.transfer"))
        assertTrue(result.isTranslateSuc)
        assertEquals(CHANNEL_MULTI_GOOGLE, result.channel)
        assertEquals(listOf("bonjour monde", "good nuit"), result.result)
    }

    @Test
    fun aRefusedRequestGivesAnEmptyFailedResult() = runBlocking {
        server.failWith(429)
        val result = chain().process(MultiTransData("en", "fr", mutableListOf("Hello"), "p"))
        assertFalse(result.isTranslateSuc)
        assertTrue(result.result.isEmpty())
        assertEquals(429, result.statusCode)
        assertEquals("fetch token fail", result.errorMsg)
    }

    @Test
    fun handlerMovesOnOnlyAfterIrreversibleErrorsOrTooManyErrors() {
        val handler = MultiResultHandler()
        val next = GoogleMultiTranslator()
        fun result(code: Int) = MultiTransResult(CHANNEL_MULTI_BING, "en", "fr").apply { statusCode = code }
        assertTrue(handler.isSuc(result(200)))
        assertFalse(handler.shouldMoveNext(result(500), next))
        assertFalse(handler.shouldMoveNext(result(-100), null))
        assertTrue(handler.shouldMoveNext(result(403), next))
        repeat(8) { assertFalse(handler.shouldMoveNext(result(500), next)) }
        assertTrue(handler.shouldMoveNext(result(500), next))
    }
}
