/*
 * Creates one IFeedbackRequesetApi for the feedback host on first use and returns that same
 * instance on later calls.
 */
package com.elvino.transfer.feature.feedback.network

import app.net.client.ApiClientFactory

/**
 * 提供请求Api 工具类
 */
object FeedbackRequestApi {

    private var api: IFeedbackRequesetApi? = null

    fun getRequestApi(): IFeedbackRequesetApi {
        // The host read on this first call is kept for every later call.
        if (api == null) {
            api =
                ApiClientFactory(FeedbackNetworkManager.host)
                    .create(IFeedbackRequesetApi::class.java)
        }
        return api!!
    }

}
