/*
 * Loads the supported subtitle language list on the IO dispatcher and passes it to a callback on
 * the main dispatcher. When the cache is empty, it reads the subtitle_language asset line by line.
 * Gson then parses that text as a List of SubLanguage through SubLanguageListType, and the result
 * is stored in SupportLanguageHolder. Later calls return the stored list without touching assets.
 */
package app.subtitle.download

import android.content.Context
import app.subtitle.language.SubLanguageListType
import app.subtitle.language.SupportLanguageHolder
import com.google.gson.Gson
import com.elvino.transfer.feature.subtitle.language.SubLanguage
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun getSupportLanguage(cxt: Context, callBack: (languages: List<SubLanguage>) -> Unit) {
    GlobalScope.launch(Dispatchers.Main) {
        val languages = withContext(Dispatchers.IO) {
            // The list is read from assets once and cached afterwards.
            if (SupportLanguageHolder.languages.isEmpty()) {
                var jsonString: String? = null
                val gson = Gson()
                try {
                    val inputStream: InputStream = cxt.resources.assets.open("subtitle_language")
                    val bufferedReader =
                        BufferedReader(InputStreamReader(inputStream))
                    var content = ""
                    var line: String? = ""
                    // Lines are joined with no separator, so the asset must parse as JSON without
                    // its line breaks.
                    bufferedReader.use { reader -> while (reader.readLine().also { line = it } != null) content += line }
                    jsonString = content
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                val languages: List<SubLanguage> =
                    gson.fromJson(jsonString, SubLanguageListType().type)
                SupportLanguageHolder.languages = languages
            }
            SupportLanguageHolder.languages
        }
        // Runs on the main dispatcher once the IO block has returned the list.
        callBack(languages)
    }
}
