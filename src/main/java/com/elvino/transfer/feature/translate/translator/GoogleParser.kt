/*
 * Parses a nested JSON array reply in which meaning depends only on position. parse joins the
 * translated segments from element 0 and reads the source language from element 2. Only when that
 * language is "en" and differs from the target does it call parseWord, which fills, in place, the
 * WordDict already attached to result.word. parseWord reads definitions, synonyms, explanations
 * and examples from the fixed indexes in the companion object. A JSONException stops all further
 * parsing but keeps whatever was already written.
 */
package com.elvino.transfer.feature.translate.translator

import androidx.collection.ArrayMap

import com.elvino.transfer.feature.translate.translator.iterface.IDataParser

import java.io.IOException

import org.json.JSONArray
import org.json.JSONException

import kotlin.math.min

class GoogleParser : IDataParser {

    /**
     * Returns "" when the reply is too short or element 2 is not a string, so the "en" check in
     * parse then fails.
     */
    private fun parseSourceLan(resultArr: JSONArray): String {
        var sourceLan = ""
        if (resultArr.length() > SOURCE_LAN_INDEX) {
            val obj = resultArr[SOURCE_LAN_INDEX]
            if (obj is String) {
                sourceLan = obj
            }
        }
        return sourceLan
    }

    /**
     * Returns null only when element 1 is missing. Otherwise it returns the same dict it was
     * given, after filling it in place.
     */
    private fun parseWord(dict: WordDict, resultArr: JSONArray): WordDict? {
        if (resultArr.length() <= WORD_INDEX) {
            return null
        }
        val wordObj = resultArr[WORD_INDEX]
        if (wordObj is JSONArray) {
            val wordArry = wordObj
            // Each entry is read only at index 0 (label) and index 2 (definitions), and at most
            // three definitions are kept. For example, ["A", x, [["b", ["c","d"]]]] stores
            // mWordDef["A"] = [{b: [c, d]}].
            for (i in 0 until wordArry.length()) {
                val wordDefObj = wordArry[i]
                if (wordDefObj !is JSONArray) continue
                // Word def
                val wordDefsObj = wordDefObj
                var wordDef: String? = null
                val defArray = ArrayList<ArrayMap<String, List<String>>>()
                for (j in 0 until wordDefsObj.length()) {
                    val defObj = wordDefsObj[j]
                    if (j == 0 && defObj is String) {
                        wordDef = defObj
                    } else if (j == 2 && defObj is JSONArray) {
                        val defsArray = defObj
                        val max = min(3, defsArray.length())
                        for (k in 0 until max) {
                            val defArray_ = defsArray.getJSONArray(k)
                            val defMap = ArrayMap<String, List<String>>()
                            var def: String? = null
                            val simDef = ArrayList<String>()
                            for (l in 0 until defArray_.length()) {
                                if (l == 0 && defArray_[0] is String) {
                                    def = defArray_[0] as String
                                } else if (l == 1) {
                                    val simDefArray = defArray_.getJSONArray(1)
                                    for (m in 0 until simDefArray.length()) {
                                        val sim = simDefArray.getString(m)
                                        simDef.add(sim)
                                    }
                                }
                                if (null != def && simDef.isNotEmpty()) {
                                    defMap[def] = simDef
                                }
                            }
                            // defMap is appended even when empty, so defArray becomes non-empty as
                            // soon as one definition array exists.
                            defArray.add(defMap)
                        }
                    }
                }
                if (null != wordDef && defArray.isNotEmpty()) {
                    dict.mWordDef.put(wordDef, defArray)
                }
            }
        }

        // WordSynonymy
        if (resultArr.length() > SYNONYMY_INDEX) {
            val synArray = resultArr[SYNONYMY_INDEX]
            if (synArray is JSONArray) {
                for (i in 0 until synArray.length()) {
                    val wordSynonymy = synArray[i]
                    // Each item is [word, groups]. Every group whose first element is an array
                    // contributes all of that array's entries to a single list. For example, ["w",
                    // [[["x","y"]], [["z"]]]] gives mWordSynonymy["w"] = [x, y, z]. An empty group
                    // array throws JSONException at the [0] lookup, which ends parseWord.
                    if (wordSynonymy is JSONArray && wordSynonymy.length() >= 2) {
                        var synWord: String? = null
                        if (wordSynonymy[0] is String) {
                            synWord = wordSynonymy[0].toString()
                        }
                        val synList = ArrayList<String>()
                        if (wordSynonymy[1] is JSONArray) {
                            val synArray_ = wordSynonymy[1] as JSONArray
                            for (j in 0 until synArray_.length()) {
                                val wordSynonymy_ = synArray_[j]
                                if (wordSynonymy_ is JSONArray && wordSynonymy_[0] is JSONArray) {
                                    val jsonArry = wordSynonymy_[0] as JSONArray
                                    for (n in 0 until jsonArry.length()) {
                                        synList.add(jsonArry[n].toString())
                                    }
                                }
                            }
                        }
                        if (null != synWord && synList.isNotEmpty()) {
                            dict.mWordSynonymy[synWord] = synList
                        }
                    }
                }
            }
        }

        // WordExplain
        if (resultArr.length() > WORD_DEF_INDEX) {
            val explainObj = resultArr[WORD_DEF_INDEX]
            if (explainObj is JSONArray) {
                val explainArr = explainObj
                for (i in 0 until explainArr.length()) {
                    val tmpObj = explainArr[i]
                    if (tmpObj is JSONArray) {
                        val explainMap = ArrayList<Pair<String, String>>()
                        val tmpArr = tmpObj
                        var explainWord: String? = null
                        for (j in 0 until tmpArr.length()) {
                            val obj = tmpArr[j]
                            if (j == 0 && obj is String) {
                                explainWord = obj
                            }
                            if (j == 1 && obj is JSONArray) {
                                val explainArr_ = obj
                                for (n in 0 until explainArr_.length()) {
                                    val defWord = explainArr_[n]
                                    // A pair is built from the first and last element of the inner
                                    // array, so ["s"] gives ("s","s"). A last element containing
                                    // any digit becomes "", so ["run","x1"] gives ("run",""). A
                                    // non-string element throws ClassCastException.
                                    if (defWord is JSONArray && defWord.length() > 0) {
                                        val sourceWord = defWord[0] as String
                                        var targetWord = defWord[defWord.length() - 1] as String
                                        val pattern = Regex(".*\\d.*")
                                        if (targetWord.matches(pattern)) {
                                            targetWord = ""
                                        }
                                        val pair = Pair(sourceWord,targetWord)
                                        explainMap.add(pair)
                                    }
                                }
                            }
                            // This check sits inside the j loop, so the map entry is set once
                            // index 1 has produced pairs.
                            if (null != explainWord && explainMap.isNotEmpty()) {
                                dict.mWordExplain[explainWord] = explainMap
                            }
                        }
                    }
                }
            }
        }

        // sentence
        if (resultArr.length() > SENTENCE_INDEX) {
            // If element 13 is not an array, getJSONArray throws JSONException. Only the first
            // group is read, and at most ten examples are kept, each taken as the first string of
            // its entry.
            val sentenceArr = resultArr.getJSONArray(SENTENCE_INDEX)
            if (sentenceArr.length() > 0) {
                val sentenceArr_ = sentenceArr.getJSONArray(0)
                val max = sentenceArr_.length().coerceAtMost(10)
                for (i in 0 until max) {
                    val sentenceArr__ = sentenceArr_.getJSONArray(i)
                    if (sentenceArr__.length() > 0) {
                        val sentence = sentenceArr__.getString(0)
                        dict.mExample.add(sentence)
                    }
                }
            }
        }
        return dict
    }

    override fun parse(data: String, result: TransResult) {
        val joinedText = StringBuilder()
        try {
            val mArray = JSONArray(data)

            // Result
            val resultObj = mArray.get(0)
            // Rows are joined while each one is an array of at least five elements; the first row
            // that fails this test ends the join. For example, rows ["Hel",…] and ["lo",…] join to
            // "Hello".
            if (resultObj is JSONArray) {
                val result_ = resultObj
                for (i in 0 until result_.length()) {
                    val rowArr = result_[i]
                    if (rowArr !is JSONArray || rowArr.length() < 5) {
                        break
                    }
                    joinedText.append(rowArr.get(0))
                }
            }
            // The text is stored before the language is read, so a later failure still leaves the
            // joined text. An empty reply array throws at get(0) before anything is written.
            val resultString = joinedText.toString()
            result.result = resultString
            val sourceLan = parseSourceLan(mArray)
            result.sourceLan = sourceLan

            // dictionary details for English source text
            if (result.sourceLan == "en" && result.targetLan != result.sourceLan) {
                // Requires result.word to be set beforehand. A null value makes !! throw
                // NullPointerException, which neither catch clause handles.
                parseWord(result.word!!, mArray)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * These are positions in the top-level reply array. Note that WORD_INDEX feeds mWordDef,
         * while WORD_DEF_INDEX feeds mWordExplain.
         */
        const val SOURCE_LAN_INDEX = 2
        const val WORD_INDEX = 1
        const val SYNONYMY_INDEX = 11
        const val WORD_DEF_INDEX = 12
        const val SENTENCE_INDEX = 13
    }
}
