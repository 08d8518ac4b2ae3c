/*
 * Returns the first substring of content that matches a regular expression, or null when nothing
 * matches or the pattern cannot be compiled.
 */
package com.elvino.transfer.feature.translate.translator.js

import java.util.regex.Pattern

object RegularUtil {

    // 正则查找符合条件的字符
    fun findMatchString(content: String, regEx: String): String? {
        var string: String?
        try {
            val compile = Pattern.compile(regEx)
            val matcher = compile.matcher(content)
            // When there is no match, group(0) throws IllegalStateException, and the catch turns
            // that into a null result.
            matcher.find()
            string = matcher.group(0)
        } catch (e: Exception) {
            string = null
            e.printStackTrace()
        }

        return string
    }
}
