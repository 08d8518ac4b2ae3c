package com.elvino.transfer.feature.feedback.network

import com.elvino.transfer.feature.feedback.model.CheckUploadEntity
import com.elvino.transfer.library.base.entity.BaseRequestEntity
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * 处理反馈的请求接口
 */
interface IFeedbackRequesetApi {


    /**
     * 获取上传图片的临时地址
     * @param url String 自定义 url 路径
     * @param filename String 图片文件名
     * @return Call<BaseRequestEntity<CheckUploadEntity>>
     */
    @POST
    @FormUrlEncoded
    fun getUploadTempPath(
        @Url url: String,
        @Field("filename") filename: String?
    ): Call<BaseRequestEntity<CheckUploadEntity>>
}
