package com.elvino.transfer.feature.translate.translator.utils

/** Splits the texts of one translation into the batches that are sent one request each. */
object TranslateModelUtils {

    /** One request's texts, in order, and the sum of their lengths. */
    class TranslateRecord(val translateList: MutableList<String>, var charCount: Int)

    /**
     * Groups [sourceData] in order into batches of at most [maxCount] characters; a text longer
     * than that goes alone in its own batch.
     */
    fun getNewTranslateList(sourceData: List<String>, maxCount: Int): List<TranslateRecord> {
        val records = ArrayList<TranslateRecord>()
        var current: TranslateRecord? = null
        for (text in sourceData) {
            if (current == null || current.charCount + text.length > maxCount) {
                current = TranslateRecord(mutableListOf(), 0)
                records.add(current)
            }
            current.translateList.add(text)
            current.charCount += text.length
        }
        return records
    }
}
