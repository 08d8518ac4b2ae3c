/*
 * Holds one translation request. Equality and hashing use only source and packageName, so two
 * requests that differ only in their languages count as equal.
 */
package com.elvino.transfer.feature.translate.translator.model

class TranslateData( var source: String,
                     var fromLanguage: String, var toLanguage: String,
                     var packageName: String
) {
    override fun equals(other: Any?): Boolean {
        other as TranslateData
        return if(source == null || packageName == null){
            false
        }else{
            source == other.source && packageName == other.packageName
        }
    }

    override fun hashCode(): Int {
        var result = packageName.hashCode()
        // Standard 31-multiplier combination: a package hash of 2 and a source hash of 5 give
        // 31*2+5 = 67.
        result = 31 * result + source.hashCode()
        return result
    }
}
