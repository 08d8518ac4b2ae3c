/*
 * Builds a language-code lookup table for the Bing channel once, on the first read of bingMap, and
 * exposes it through bingSupportMap.
 */
package com.elvino.transfer.feature.translate.translator

/**
 * lazy uses its default synchronized mode, so concurrent first reads still build only one map.
 */
val bingMap by lazy {
    createBingMap()
}

/**
 * Assigning a key that is already present replaces its value, so when a key repeats, the later
 * line wins.
 */
fun createBingMap(): HashMap<String, String> {
    val map = HashMap<String, String>()
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = "bs-Latn"
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = ""
    map[""] = "zh-Hans"
    map[""] = "zh-hant"
    return map
}

/**
 * Returns the same mutable map every time, so a change made through it is seen by every later
 * reader.
 */
val bingSupportMap: HashMap<String, String> get() {
    return bingMap
}
