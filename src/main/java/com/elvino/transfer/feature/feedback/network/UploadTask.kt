/*
 * Background job queued by uploadFile that sends image or video paths to uploadImg and log folders
 * to zipFile.
 */
package com.elvino.transfer.feature.feedback.network

class UploadTask(
    private val isImage: Boolean,
    private val path: String?, private val feedbackId: String?


) : Runnable {
    override fun run() {
        if (isImage) {
            FeedbackNetworkManager.uploadImg(path, feedbackId)
        } else {
            FeedbackNetworkManager.zipFile(path, feedbackId)
        }
    }
}
