/*
 * Process-wide cache of the parsed language list; an empty list makes the loader read the asset
 * again.
 */
package app.subtitle.language

import com.elvino.transfer.feature.subtitle.language.SubLanguage

object SupportLanguageHolder {
    var languages: List<SubLanguage> = listOf()
}
