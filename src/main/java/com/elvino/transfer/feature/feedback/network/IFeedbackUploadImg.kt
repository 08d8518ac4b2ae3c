/*
 * Callback for a finished upload, giving its result and file name.
 */
package com.elvino.transfer.feature.feedback.network

/**
 * 当Upload执行结束后的接口
 */
interface IFeedbackUploadImg {
    fun onUpload(success: Boolean, filename: String)
}
