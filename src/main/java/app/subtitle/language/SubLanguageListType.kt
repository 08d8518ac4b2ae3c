/*
 * Captures the generic List of SubLanguage type, so Gson can parse a JSON array into it.
 */
package app.subtitle.language

import com.google.gson.reflect.TypeToken
import com.elvino.transfer.feature.subtitle.language.SubLanguage

class SubLanguageListType: TypeToken<List<SubLanguage>>() {
}
