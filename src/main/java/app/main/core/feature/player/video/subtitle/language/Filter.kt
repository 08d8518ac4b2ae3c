package app.main.core.feature.player.video.subtitle.language

import com.elvino.transfer.feature.subtitle.language.SubLanguage

/** Order of the online subtitle languages in the picker: by language name, ignoring case. */
class Filter : Comparator<SubLanguage> {
    override fun compare(a: SubLanguage, b: SubLanguage): Int =
        String.CASE_INSENSITIVE_ORDER.compare(a.languageName, b.languageName)
}
