/*
 * Builds the request that asks the feedback server for a temporary upload address for one image
 * file name. getUploadUrlRequest fills a RequestParams with the feedback host, the upLoadFileApi
 * path and the listener. It adds the file name to the common parameters and wraps the result in a
 * GetUploadUrlRequest.
 */
package com.elvino.transfer.feature.feedback.network

import android.text.TextUtils
import app.activation.state.Logger2
import app.net.client.NemoRequest
import app.net.client.NetConfigProvider
import app.network.http.BodyRequest.RequestParams
import app.network.http.NetworkRequest
import com.elvino.transfer.feature.feedback.model.CheckUploadEntity
import com.elvino.transfer.library.base.entity.BaseRequestEntity

/**
 * 提供获取反馈上传图片的临时地址
 */
class GetUploadUrlRequest(builder: RequestParams<BaseRequestEntity<CheckUploadEntity>>) : NemoRequest<BaseRequestEntity<CheckUploadEntity>>(builder) {

    companion object {

        /**
         * 获取固定参数的map集合
         */
        fun getParamTreeMap(): Map<String, String> {
            // Returns the Logger2 map as is. The caller casts it to a mutable map and adds its own
            // entries.
            return Logger2.getInstance(NetConfigProvider::class.java).params
        }


        /**
         * 获取上传图片的临时地址
         * @param filename String 图片的文件名
         * @param listener NetworkRequest.ResponseListener<BaseRequestEntity<CheckUploadEntity>>  回调监听器
         */
        fun getUploadUrlRequest(filename: String,
                                listener: NetworkRequest.ResponseListener<BaseRequestEntity<CheckUploadEntity>>):
                GetUploadUrlRequest {
            val params = RequestParams<BaseRequestEntity<CheckUploadEntity>>()
            params.baseUrl = FeedbackNetworkManager.host
            params.path = FeedbackNetworkManager.upLoadFileApi
            params.method = 2
            params.listener = listener
            params.encodeParams = false


            val treeMap = getParamTreeMap() as MutableMap<String, String>
            // filename is added only when non-empty. With an empty name the request carries just
            // the common parameters.
            if (!TextUtils.isEmpty(filename)) {
                treeMap["filename"] = filename
            }
            params.params = treeMap
            // The cache setting comes from Logger2, as it does for feedback submission.
            params.cacheConfig = Logger2.getCacheConfig()
            return GetUploadUrlRequest(params)
        }

    }

}
