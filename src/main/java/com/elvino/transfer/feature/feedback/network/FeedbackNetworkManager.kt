/*
 * Sends user feedback text to a server, then uploads a zipped copy of the log folder and an
 * optional attached file. The upload goes to a PUT URL returned by the upload API. commitFeedback
 * posts the text; on success it calls uploadFile, which queues an UploadTask on
 * ThreadUtils.executor. That task reaches zipFile for logs or uploadImg for files, and both end in
 * getUploadPath, which requests the URL and hands it to putFile. Files, the result callback and
 * retry counters are fields of this singleton, so init must run first and each new upload replaces
 * the previous upload's state.
 */
package com.elvino.transfer.feature.feedback.network

import android.text.TextUtils
import app.activation.state.Logger2
import app.network.NetworkManager
import app.network.http.HttpClientManager
import app.network.http.NetworkRequest
import app.activation.state.StatisticsProxy
import app.common.CommonEnv
import app.common.util.FileHelper
import app.shared.core.foundation.common.util.thread.NamedRunnable
import app.common.util.ThreadUtils
import com.elvino.transfer.feature.feedback.model.FeedbackDataEntity
import com.elvino.transfer.library.base.entity.BaseRequestEntity
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.internal.Util
import okio.BufferedSink
import okio.Okio
import okio.Source
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * 上传管理
 * 在Application中或者上传之前完成初始化
 */
object FeedbackNetworkManager {

    private var tag = "FeedbackNetworkManager"
    /**
     * Base address; uploadFile reports failure and commitFeedback returns early while it is null
     * or empty.
     */
    var host: String? = null
    /**
     * Only checked here: commitFeedback returns early when it is null or empty.
     */
    var api: String? = null
    /**
     * commitFeedback passes this folder to uploadFile as the logs to zip.
     */
    var path: String? = null//保存Log的文件目录
    /**
     * Passed to getUploadTempPath as the endpoint that hands out upload URLs; uploadFile fails at
     * once if it is empty.
     */
    var upLoadFileApi: String? = null
    /**
     * Single shared result callback; each uploadFile call overwrites it, so results of an upload
     * still in flight go to the newest callback.
     */
    var upLoadImage: IFeedbackUploadImg? = null
    /**
     * Shared between steps: set by uploadImg or zipFile, then read by getUploadPath for image URLs
     * and by putFile as the image upload body.
     */
    private var mFile: File? = null//待上传的zip或图片文件
    /**
     * Kept apart from mFile so a log upload or its retry still sends the zip after an image upload
     * has replaced mFile.
     */
    private var mZipFile: File? = null
    /**
     * Reset to 0 by zipFile and raised by PutFileRetryTask; a retry is scheduled while it is 0 or
     * 1, giving at most two delayed retries per zip.
     */
    var putfileRetryTime = 0//上传文件重试次数
    /**
     * Same scheme for getUploadPath: reset by zipFile, raised by UploadPathRetryTask, at most two
     * delayed retries.
     */
    var getUploadPathRetryTime = 0

    /**
     * Copies the builder's values through the four-argument init and returns the singleton so
     * calls can be chained.
     */
    fun init(builder: UploadParams): FeedbackNetworkManager {
        init(builder.host, builder.api,
            builder.upLoadFileApi, builder.path)
        return this
    }

    fun init(
        host: String,
        api: String,
        upLoadFileApi: String,
        path: String?
    ) {
        this.host = host
        this.api = api
        this.path = path
        this.upLoadFileApi = upLoadFileApi
    }

    /**
     * 上传图片和zip文件
     */
    fun uploadFile(
        isImage: Boolean,
        feedbackId: String?,
        path: String?,
        upLoadImage: IFeedbackUploadImg?
    ) {
        // Stored before the checks so a failure below, and every later step of this upload,
        // reports to this callback.
        FeedbackNetworkManager.upLoadImage = upLoadImage
        // Without a host or upload API no URL can be requested, so failure is reported at once
        // with an empty path.
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(upLoadFileApi)) {
            upLoadImage?.onUpload(false, "")
            return
        }
        // The rest runs on ThreadUtils.executor because getUploadPath and putFile block on network
        // calls and sleeps.
        ThreadUtils.executor.execute(UploadTask(isImage, path, feedbackId))
    }

    /**
     * Image branch of UploadTask: records the file in mFile, where getUploadPath takes its name
     * for the remote path and putFile takes its bytes.
     */
    internal fun uploadImg(path: String?, feedbackId: String?) {
        if (TextUtils.isEmpty(path)) {
            upLoadImage?.onUpload(false, "")
            return
        }
        mFile = File(path!!)
        getUploadPath(true, feedbackId)
    }

    /**
     * Log branch of UploadTask: copies the log folder to a temp folder, zips it into getCacheDir,
     * then requests an upload URL.
     */
    internal fun zipFile(path: String?, feedbackId: String?) {
        // Each new log upload starts with fresh retry budgets; uploadImg never resets them.
        putfileRetryTime = 0
        getUploadPathRetryTime = 0
        // An empty folder path or feedback id ends the upload without calling the callback.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(feedbackId)) {
            return
        }
        // 删除老缓存文件
        FileHelper.deleteDir(CommonEnv.AppContext.cacheDir.absolutePath)
        val saveFolder = CommonEnv.AppContext.cacheDir.absolutePath + File.separator + "zip_temp"
        val tempFolder = File(saveFolder)
        if (!tempFolder.exists()) {
            tempFolder.mkdirs()
        }

        try {
            // 初始化文件，清空文件
            tempFolder.deleteRecursively()

            //拷贝一份文件到临时目录，防止删除原始文件
            FileHelper.copyFolder(path, tempFolder.absolutePath)

            // Example name: <millis>PLog.zip inside the cache folder from getCacheDir.
            mFile = File(getCacheDir(), "${System.currentTimeMillis()}PLog.zip")
            mZipFile = mFile
            // The exists check below is what decides whether this archive step worked.
            Logger2.zip(tempFolder.absolutePath, mFile!!.absolutePath)

            // 删除临时目录
            FileHelper.deleteDir(tempFolder.absolutePath)
            when {
                // Only an existing zip goes on to getUploadPath; a missing zip is only logged and
                // the callback is not called.
                mFile!!.exists() -> {
                    Logger2.info(tag,"succ zip file \uff01")
                    getUploadPath(false, feedbackId)
                }
                else -> {
                    Logger2.info(tag, "zip file not exists \uff01")
                }
            }
        }catch (e: Exception){
            Logger2.info(tag, "zipFile $e")
        }
    }

    /**
     * Asks the upload API for a PUT URL for a remote path and, if it gets one, uploads at once
     * through putFile on the same thread.
     */
    internal fun getUploadPath(
        isImage: Boolean,
        feedbackId: String?
    ) {
        val url: String
        val anm = NetworkManager.getCommonParams()["anm"] as String?
        if (isImage) {
            // Image paths come from randomUploadPath with the given id, so commitFeedback can
            // build the same path beforehand.
            url = randomUploadPath(mFile!!, feedbackId)
        } else {
            // Log example: anm "x" and feedbackId "42" give
            // tmp/recycle/1m/client/upload/x/feedback/42.zip; a missing anm appears as null in the
            // path.
            url = "tmp/recycle/1m/client/upload/${anm}/feedback/$feedbackId.zip"
        }
        val type = if (isImage) {
            "image"
        } else {
            "log"
        }
        try {
            // Event state 1 marks the request, 2 success and 3 failure; putFile uses the same
            // codes under feedback_file.
            StatisticsProxy.onEvent("feedback_geturl", "state", "1", "type", type)
            val response = FeedbackRequestApi
                    .getRequestApi()
                    .getUploadTempPath(
                        upLoadFileApi!!,
                        url
                    )
                    .execute()
            // Both HTTP success and the body's isSuccess flag are required; url_put receives the
            // bytes, while url stays the path given to the callback.
            if (response.isSuccessful && response.body()?.isSuccess == true) {
                Logger2.debug(tag, "succ get upload path!")
                putFile(
                    isImage, response.body()!!.data.url_put,
                    url
                )
                // Logged only after putFile returns, which can take minutes with its own retries.
                StatisticsProxy.onEvent("feedback_geturl", "state", "2", "type", type)
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.info(tag, "getUploadPath $e")
        }
        StatisticsProxy.onEvent("feedback_geturl", "state", "3", "type", type)
        // Log uploads get another attempt 5000 ms later through ThreadUtils.mainHandler; images
        // fail at once.
        if (!isImage && getUploadPathRetryTime <= 1) {
            //不是上传图片 尝试重传
            ThreadUtils.mainHandler.postDelayed(
                NamedRunnable(
                    "",
                    UploadPathRetryTask(
                        isImage,
                        feedbackId
                    )
                ), 5000L
            )
        }
        // Failure is reported even when a retry was just scheduled, so the callback may later be
        // called again with success.
        upLoadImage?.onUpload(false, url)
    }

    /**
     * Uploads the local file to putUrl with HTTP PUT; url is only passed on to the callback and
     * retries. Returns true only after a 200 response.
     */
    internal fun putFile(
        isImage: Boolean,
        putUrl: String?,
        url: String
    ): Boolean {
        // Images use mFile and logs use mZipFile; a missing file ends with a failure callback.
        val file = (if (isImage) mFile else mZipFile) ?: run {
            upLoadImage?.onUpload(false, url)
            return false
        }
        // Streams the file instead of loading it into memory; the length comes from the file and
        // no content type is sent.
        val requestBody = object : RequestBody() {
            override fun contentType(): MediaType? {
                return null
            }

            override fun contentLength(): Long {
                return file.length()
            }

            override fun writeTo(sink: BufferedSink) {
                var source: Source? = null
                try {
                    source = Okio.source(file)
                    // Copies up to 8192 bytes at a time into the sink's buffer and flushes each
                    // chunk until read returns -1 at end of file.
                    while (source.read(sink.buffer(), 8192) != -1L) {
                        sink.flush()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Rethrown as IOException so OkHttp fails the call.
                    throw if (e is IOException) e else IOException(e)
                } finally {
                    Util.closeQuietly(source)
                }
            }
        }
        val type = if (isImage) {
            "image"
        } else {
            "log"
        }
        StatisticsProxy.onEvent("feedback_file", "state", "1", "type", type)

        val request = Request.Builder()
                .url(putUrl)
                .put(requestBody)
                .build()

        val builder = OkHttpClient.Builder()
        builder.connectTimeout(60, TimeUnit.SECONDS)
        builder.readTimeout(60, TimeUnit.SECONDS)
        // The long write timeout leaves room for large zips; HttpClientManager may then add shared
        // settings to this new client.
        builder.writeTimeout(5 * 60, TimeUnit.SECONDS)

        HttpClientManager.getInstance().configureClient(builder)
        val client = builder.build()
        try {
            var retry = 0
            // Up to four attempts; before attempts 2, 3 and 4 it sleeps 10, 20 and 30 seconds (10
            // s times retry).
            while (retry < 4) {
                if (retry > 0)
                    Thread.sleep(10 * 1000L * retry)

                var response: Response? = null
                try {
                    response = client
                            .newCall(request)
                            .execute()
                } catch (e: IOException) {
                    // 请求失败，按重试处理
                }
                // Any code other than 200 counts as a failed attempt; the response is closed to
                // release the connection.
                if (response == null || response.code() != 200) {
                    response?.close()
                    retry++
                    continue
                }
                response.close()
                Logger2.debug(tag, "succ put PLog file! $putUrl")
                if (!isImage)
                    // Only the temporary zip is deleted after upload; image or video files belong
                    // to the caller.
                    file.delete()
                upLoadImage?.onUpload(true, url)
                StatisticsProxy.onEvent("feedback_file", "state", "2", "type", type)
                return true
            }
        } catch (e: IOException) {
            Logger2.info(tag, "putFile $e")
        }
        // As in getUploadPath, only log uploads are retried, reusing the same putUrl after 5000
        // ms.
        if (!isImage && putfileRetryTime <= 1) {
            //不是上传图片 尝试重传
            ThreadUtils.mainHandler.postDelayed(
                NamedRunnable(
                    "",
                    PutFileRetryTask(
                        isImage,
                        putUrl, url
                    )
                ), 5000L
            )
        }
        upLoadImage?.onUpload(false, url)
        StatisticsProxy.onEvent("feedback_file", "state", "3", "type", type)
        return false
    }

    /**
     * 提交反馈内容
     */
    fun commitFeedback(
        des: String,
        contactInfo: String,
        list: MutableList<String>,
        file: File? = null,
        source: String? = null
    ) {
        // Sends the text first; logs and the optional file upload only after the server returns a
        // feedback id. Without host or api it returns with no report or callback.
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(api)) return
        val reporter = Logger2.getReporter("feedback_text")
        reporter.put("state", "1")
        reporter.report()
        // videoId names the attached file both in the list sent with the text and in its later
        // upload.
        val videoId = UUID.randomUUID().toString()
        // The file's remote path goes first in list; e.g. clip.mp4 gives
        // .../feedback/<videoId>.mp4, the same path getUploadPath later builds from videoId and
        // the file's name.
        if (file != null) {
            //填充视频上传URL
            list.add(0, randomUploadPath(file, videoId))
        }
        val params = mutableMapOf<String, String>()
        if (!source.isNullOrEmpty()) {
            params["source"] = source
        }
        FeedbackRequest.newFeedbackRequest(des, contactInfo, list, params, object : NetworkRequest.ResponseListener<BaseRequestEntity<FeedbackDataEntity>> {
            override fun onResponseFailure(e: Exception, path: Any) {
                Logger2.info(tag, "onResponseFailure${e.message}")

                val failureReporter = Logger2.getReporter("feedback_text")
                failureReporter.put("state", "3")
                failureReporter.report()
            }

            override fun onResponseSuccess(entity: BaseRequestEntity<FeedbackDataEntity>, path: Any, response: Boolean) {
                when {
                    // Only a success flag together with data counts; otherwise state 3 is reported
                    // and nothing is uploaded.
                    entity.isSuccess && entity.data != null -> {
                        val successReporter = Logger2.getReporter("feedback_text")
                        successReporter.put("state", "2")
                        successReporter.report()
                        Logger2.info(
                            tag, "onResponseSuccess${entity.data.feedback_id}" +
                            "====path===${FeedbackNetworkManager.path}"
                        )
                        // The log folder in path is zipped and uploaded under the returned
                        // feedback_id.
                        uploadFile(
                            false,
                            entity.data.feedback_id,
                            FeedbackNetworkManager.path,
                            object : IFeedbackUploadImg {
                                override fun onUpload(success: Boolean, path: String) {
                                    // The file upload starts once the log upload reports, success
                                    // or not, and its callback replaces the log callback in
                                    // upLoadImage.
                                    if (file != null) {
                                        uploadFile(true, videoId, file.absolutePath,
                                            object : IFeedbackUploadImg {
                                                override fun onUpload(success: Boolean, resultPath: String) {
                                                    if (success) {
                                                        Logger2.debug(tag, "video upload finish")
                                                    }
                                                }
                                            })
                                    }
                                }
                            }
                        )
                    }
                    else -> {
                        val failureReporter = Logger2.getReporter("feedback_text")
                        failureReporter.put("state", "3")
                        failureReporter.report()
                    }
                }

            }
        }).sendRequest()
    }

    /**
     * Builds tmp/recycle/1m/client/upload/<anm>/feedback/<id>.<ext> from the text after the file
     * name's last dot; a null id becomes a random UUID.
     */
    private fun randomUploadPath(file: File?, id: String?): String {
        val anm = NetworkManager.getCommonParams()["anm"] as String?
        val videoId = id ?: UUID.randomUUID().toString()
        val str = file?.let {
            val name = it.name
            val dot = name.lastIndexOf(".")
            if (dot >= 0) {
                name.substring(dot + 1)
            } else {
                ""
            }
        }
        // No file, no dot or a trailing dot falls back to png, e.g. "notes" gives <id>.png and
        // "a.tar.gz" gives <id>.gz.
        return if (str == null || str.isEmpty()) {
            "tmp/recycle/1m/client/upload/${anm}/feedback/$videoId.png"
        } else {
            "tmp/recycle/1m/client/upload/${anm}/feedback/$videoId.$str"
        }
    }

    /**
     * Returns a cache subfolder of the external cache, or of the internal cache when external is
     * unavailable, creating it when missing.
     */
    fun getCacheDir(): File {
        var cacheDir = CommonEnv.AppContext.externalCacheDir
        if (cacheDir == null) {
            cacheDir = CommonEnv.AppContext.cacheDir
        }
        val saveFolder = cacheDir!!.absolutePath + File.separator + "cache"
        val tempFolder = File(saveFolder)
        if (!tempFolder.exists()) {
            tempFolder.mkdirs()
        }
        return tempFolder
    }
}
