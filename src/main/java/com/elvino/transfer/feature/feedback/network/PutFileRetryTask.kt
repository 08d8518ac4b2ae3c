/*
 * Delayed retry of putFile: raises putfileRetryTime first, so putFile's own check limits how many
 * retries follow.
 */
package com.elvino.transfer.feature.feedback.network

/**
 * 上传zip文件失败后 重新上传
 */
class PutFileRetryTask(
    private val isImage: Boolean,
    private val url: String?,
    private val localPath: String
) : Runnable {
    override fun run() {
        FeedbackNetworkManager.putfileRetryTime++
        FeedbackNetworkManager.putFile(isImage, url, localPath)
    }
}
