package common.core.base.lib.upload.page.api

/** A feedback input page: whether what it holds can be sent, and sending it. */
interface UploadCallback {
    fun isCanSubmit(): Boolean

    /** Sends the page's feedback; from tells where the user came from. */
    fun onSubmit(from: String)
}
