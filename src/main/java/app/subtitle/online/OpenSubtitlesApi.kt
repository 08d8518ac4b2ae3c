package app.subtitle.online

import app.activation.state.Logger2
import app.subtitle.model.SubtitleEntry
import com.elvino.transfer.feature.subtitle.language.SubLanguage
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Subtitle search on the OpenSubtitles REST API. The setting (system property)
 * "opensubtitles.url" points it at another server.
 */
object OpenSubtitlesApi {

    private const val DEFAULT_URL = "https://rest.opensubtitles.org"

    /** Sent as X-User-Agent; each is tried in turn until one gets an answer. */
    var userAgentList: List<String> = listOf("TemporaryUserAgent")

    /**
     * Searches [keyword] (already URL-encoded) in [languages]; [callBack] gets the results and
     * true, or an empty list and false when no user agent got an answer, on the main thread.
     */
    fun search(languages: List<SubLanguage>, keyword: String, page: Int, callBack: (List<SubtitleEntry>, Boolean) -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) { query(languages, keyword, page) }
            callBack(result ?: emptyList(), result != null)
        }
    }

    private fun query(languages: List<SubLanguage>, keyword: String, page: Int): List<SubtitleEntry>? {
        val base = System.getProperty("opensubtitles.url", DEFAULT_URL)
        val path = "$base/search" + (if (page > 0) "/page-$page" else "") +
            "/query-$keyword/sublanguageid-" + languages.joinToString(",") { it.idSubLanguage }
        for (agent in userAgentList) {
            var conn: HttpURLConnection? = null
            try {
                conn = URL(path).openConnection() as HttpURLConnection
                conn.connectTimeout = 15000
                conn.readTimeout = 15000
                conn.setRequestProperty("X-User-Agent", agent)
                if (conn.responseCode != HttpURLConnection.HTTP_OK) continue
                val body = conn.inputStream.bufferedReader().use { it.readText() }
                return JsonParser.parseString(body).asJsonArray.map { it.asJsonObject }.map {
                    fun text(name: String) = it.get(name)?.takeIf { v -> !v.isJsonNull }?.asString
                    SubtitleEntry(
                        text("MovieReleaseName") ?: text("SubFileName"), text("UserNickName"), text("SubSize"),
                        text("SubDownloadLink") ?: "", text("SubFormat"), toMillis(text("SubLastTS"))
                    )
                }
            } catch (e: Exception) {
                Logger2.error("opensubtitle_rpc_subtitle", "search failed with user agent $agent", e)
            } finally {
                conn?.disconnect()
            }
        }
        return null
    }

    /** "01:30:05" -> 5405000; anything else is 0 (unknown). */
    private fun toMillis(time: String?): Long {
        val parts = time?.split(":")?.map { it.toLongOrNull() ?: return 0 } ?: return 0
        if (parts.size != 3) return 0
        return ((parts[0] * 60 + parts[1]) * 60 + parts[2]) * 1000
    }
}
