/*
 * Defines status codes for translation results, which are HTTP codes plus negative codes for local
 * failures, and helpers that classify them.
 */
package com.elvino.transfer.feature.translate.translator.respo

/**
 *
 * 翻译错误码
 *
 * **/
const val HTTP_CODE_SUC = 200

/*
* 内容过大导致错误
* **/
const val HTTP_CODE_CONTENT_TOO_LARGE = 413

/*
* 因上传内容为版权保护
* **/
const val HTTP_CODE_UNVAILABLE = 451

const val HTTP_CODE_FORBIDDEN = 403

/*
* 次数不足
* **/
const val HTTP_CODE_TOO_MANY = 429

/**
 * 请求直接异常
 * *
 */
const val REQUEST_EXCEPTION_CODE = -100

/*
* 内部逻辑错误
* **/
const val ERROR_CODE_INTERNAL_LOGIC = -200

/*
* 无网
* **/
const val ERROR_CODE_NOT_NET = -300

fun isHttpSuc(code: Int): Boolean = code == HTTP_CODE_SUC

/**
 * Groups 451, 403 and 429 together. 413 is not included.
 */
fun isIrrevisibleError(code: Int): Boolean = code == HTTP_CODE_UNVAILABLE || code == HTTP_CODE_FORBIDDEN
        || code == HTTP_CODE_TOO_MANY
