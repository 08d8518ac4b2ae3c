/*
 * Contract for filling a TransResult from a raw response string.
 */
package com.elvino.transfer.feature.translate.translator.iterface

import com.elvino.transfer.feature.translate.translator.TransResult

interface IDataParser {
    fun parse(sourceStr: String, result: TransResult)
}
