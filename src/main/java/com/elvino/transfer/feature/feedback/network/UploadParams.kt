/*
 * Holds the feedback host, the submit and upload paths and an optional extra path, filled step by
 * step through Builder.
 */
package com.elvino.transfer.feature.feedback.network

data class UploadParams(
    val host: String,
    val api: String,
    val upLoadFileApi: String,
    val path: String?

) {
    /**
     * Each setter returns the same Builder, so calls can be chained. build turns any unset field
     * into an empty string, so path is never null when built this way, even though its type allows
     * null.
     */
    class Builder {
        var host: String? = null
        var api: String? = null
        var upLoadFileApi: String? = null
        var path: String? = null

        fun host(host: String): Builder {
            this.host = host
            return this
        }

        fun api(api: String): Builder {
            this.api = api
            return this
        }

        fun upLoadFileApi(upLoadFileApi: String): Builder {
            this.upLoadFileApi = upLoadFileApi
            return this
        }

        fun path(path: String): Builder {
            this.path = path
            return this
        }

        /**
         * 未设置的字段以空字符串代替
         */
        fun build(): UploadParams = UploadParams(
            host = host ?: "",
            api = api ?: "",
            upLoadFileApi = upLoadFileApi ?: "",
            path = path ?: ""
        )

    }
}
