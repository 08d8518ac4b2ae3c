package com.elvino.transfer.feature.translate.translator

import androidx.collection.ArrayMap
import com.google.gson.Gson

/**
 * Each Json method serialises one collection on its own with Gson; an empty map gives "{}" and an
 * empty list "[]".
 */
class WordDict(val word: String) {
    val mWordDef = ArrayMap<String, /* [literature, novel] */List<ArrayMap<String /* noun */, List<String>>>>()
    val mWordSynonymy =
        ArrayMap<String, /* novel, literatures, novels */List<String>>()   //同义词
    val mWordExplain =
        ArrayMap<String, /* noun */List<Pair<String, /* a long prose narrative/a written composition */String>>>()  //解释
    val mExample = mutableListOf<String>()    //例子

    fun defJson(): String = Gson().toJson(mWordDef)
    fun synonmyJson(): String = Gson().toJson(mWordSynonymy)
    fun explainJson(): String = Gson().toJson(mWordExplain)
    fun exampleJson(): String = Gson().toJson(mExample)
}
