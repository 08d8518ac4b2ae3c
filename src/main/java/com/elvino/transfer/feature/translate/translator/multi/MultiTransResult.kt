package com.elvino.transfer.feature.translate.translator.multi

data class MultiTransResult(
    val channel: Int,
    val fromLang: String,
    val toLang: String
) {
    var costTime: Long = 0
    var statusCode: Int = -1
    var errorMsg: String? = null
    var result: ArrayList<String> = arrayListOf()

    fun isNetworkErr(): Boolean {
        return statusCode == -100
    }

    fun isStatusCodeSuc(): Boolean {
        return statusCode == 200
    }

    fun isTranslateSuc(): Boolean {
        return (isStatusCodeSuc() && result.isNotEmpty())
    }
}
