/*
 * Builds the request that submits user feedback. newFeedbackRequest fills a RequestParams with the
 * feedback host and path, the listener and a parameter map, then wraps it in a FeedbackRequest.
 * The map starts from getParamTreeMap and gains the message, the contact and a JSON ext_content
 * field.
 */
package com.elvino.transfer.feature.feedback.network

import android.text.TextUtils
import app.activation.state.Logger2
import app.net.client.NemoRequest
import app.net.client.NetConfigProvider
import app.network.http.BodyRequest.RequestParams
import app.network.http.NetworkRequest
import app.common.util.JsonUtils
import com.elvino.transfer.feature.feedback.model.FeedbackDataEntity
import com.elvino.transfer.library.base.entity.BaseRequestEntity

class FeedbackRequest(builder: RequestParams<BaseRequestEntity<FeedbackDataEntity>>) :
    NemoRequest<BaseRequestEntity<FeedbackDataEntity>>(builder) {

    companion object {
        fun getParamTreeMap(): Map<String, String> {
            return Logger2.getInstance(NetConfigProvider::class.java).params
        }

        /**
         *
         * @param msg String 反馈信息
         * @param contactInfo String 联系方式
         * @param list MutableList<String> 写入 ext_content 的条目，调用后会被清空
         * @param dataMap MutableMap<String, String> 写入 ext_content 的 data 字段
         */
        fun newFeedbackRequest(
            msg: String,
            contactInfo: String,
            list: MutableList<String>,
            dataMap: MutableMap<String, String>,
            listener: NetworkRequest.ResponseListener<BaseRequestEntity<FeedbackDataEntity>>
        ): FeedbackRequest {
            val params = RequestParams<BaseRequestEntity<FeedbackDataEntity>>()
            params.baseUrl = FeedbackNetworkManager.host
            params.path = FeedbackNetworkManager.api
            params.method = 2
            params.listener = listener
            params.encodeParams = false

            // The common parameters are written into directly. msg is added only when non-empty,
            // while whatsappid is always set, even when empty.
            val treeMap = getParamTreeMap() as MutableMap<String, String>
            if (!TextUtils.isEmpty(msg)) {
                treeMap["msg"] = msg
            }
            treeMap["whatsappid"] = contactInfo
            val itemCount = list.size
            val extContent: MutableMap<String, Any> = mutableMapOf()
            // Each list entry is keyed by its index as a string, and dataMap goes under "data",
            // which no index key can match. For example, list ["a","b"] gives "0"->"a", "1"->"b"
            // and "data"->dataMap.
            for (index in 0 until itemCount) {
                extContent[index.toString()] = list[index]
            }
            extContent["data"] = dataMap
            // ext_content becomes a string here, before the list is cleared, so the clear below
            // does not change what is sent.
            treeMap["ext_content"] = JsonUtils.toJson(extContent)

            // The caller's list is emptied as a side effect of building the request, but dataMap
            // is left as it was.
            list.clear()
            params.params = treeMap
            params.cacheConfig = Logger2.getCacheConfig()
            return FeedbackRequest(params)
        }
    }
}
