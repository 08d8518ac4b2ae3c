/*
 * Provides blocking HTTP helpers that build requests for the translation services and run them on
 * the shared client. Each helper calls execute() on the calling thread and returns the raw
 * Response, except getAzureToken, which reads the body into a string. Callers must therefore call
 * these off the main thread and close or consume each returned Response.
 */
package com.elvino.transfer.feature.translate.translator.respo

import app.network.http.interceptor.CommonInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * One client is shared by every request and built on first use, with 10 second connect, read and
 * write timeouts; the app's host setting (CommonInterceptor) applies to it.
 */
val client: OkHttpClient by lazy {
    OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .addInterceptor(CommonInterceptor())
        .build()
}

/**
 * Posts the caller's already serialized JSON string unchanged, so the caller is responsible for
 * its validity.
 */
fun BingMulti(url: String, json: String): Response {
    val postBody = RequestBody.create(MediaType.parse("application/json"), json)
    val request =
        Request.Builder()
            .url(url)
            .post(postBody)
            .build()
    return client.newCall(request).execute()
}

fun doAzureRequest(url: String, key: String, text: String, token: String): Response {
    // text is escaped so that quotes or line breaks keep the JSON body valid
    val postBody = RequestBody.create(
        MediaType.parse("application/json"),
        "[{\n" +
                "\t\"Text\": " + JSONObject.quote(text) + "\n" +
                "}]"
    )
    val request = Request.Builder()
        .url(url).post(postBody)

    // The subscription key and the bearer token are both sent on every call.
    request.addHeader("Ocp-Apim-Subscription-Key", key)
    request.addHeader("Content-type", "application/json")
    request.addHeader("Authorization", "Bearer $token")

    return client.newCall(request.build()).execute()
}

@Throws(Exception::class)
fun doGetRequest(url: String): Response {
    // noCache keeps a cached response from being used without revalidation. GET is sent with a
    // null body.
    val request =
        Request.Builder().cacheControl(CacheControl.Builder().noCache().build())
            .url(url)
            .method("GET", null)
            .build()
    return client.newCall(request).execute()
}

/**
 * Posts the caller's form fields with a fixed user-agent header and noCache.
 */
fun doPostRequest(url: String, formBody: FormBody): Response {
    val request =
        Request.Builder().cacheControl(CacheControl.Builder().noCache().build())
            .addHeader("user-agent", "okhttp/3.12.0")
            .url(url)
            .post(formBody)
            .build()
    return client.newCall(request).execute()
}

/**
 * Posts an empty JSON body with the subscription key and returns the body text, or an empty string
 * when there is no body. The status code is not checked, so callers get whatever body the server
 * sent.
 */
fun getAzureToken(url: String, key: String): String {
    val postBody = RequestBody.create(MediaType.parse("application/json"), "")
    val request = Request.Builder()
        .cacheControl(CacheControl.Builder().noCache().build())
    request.addHeader("Ocp-Apim-Subscription-Key", key)
    request.url(url)
    request.post(postBody)
    val result = client.newCall(request.build()).execute()
    return result.body()?.string() ?: ""
}

@Throws(Exception::class)
fun googleMulti(url: String, formBody: FormBody): Response {
    val request =
        Request.Builder()
            .cacheControl(CacheControl.Builder().noCache().build())
            .addHeader("content-type", "application/x-www-form-urlencoded")
            .addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/75.0.3770.142 Safari/537.36")
            .addHeader("Accept", "application/json, text/plain, */*")
            .addHeader("X-Requested-With", "XMLHttpRequest")
            .url(url)
            .post(formBody)
            .build()
    return client.newCall(request).execute()
}

/**
 * Sends the text, target language, key and format=text as form fields. No source language is sent.
 */
fun googleOfficial(url: String, key: String, text: String, target: String): Response {
    val formBody = FormBody.Builder().add("format", "text").add("q", text).add("target", target)
        .add("key", key).build()
    val request =
        Request.Builder().cacheControl(CacheControl.Builder().noCache().build()).url(url).post(formBody)
            .build()
    return client.newCall(request).execute()
}
