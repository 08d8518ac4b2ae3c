/*
 * Delayed retry of getUploadPath: raises getUploadPathRetryTime first, so getUploadPath's own
 * check limits further retries.
 */
package com.elvino.transfer.feature.feedback.network

/**
 * 获取上传地址失败后 再次获取
 */
class UploadPathRetryTask(
    private val isImage: Boolean,
    private val feedbackId: String?
) : Runnable {
    override fun run() {
        FeedbackNetworkManager.getUploadPathRetryTime++
        FeedbackNetworkManager.getUploadPath(isImage, feedbackId)
    }
}
