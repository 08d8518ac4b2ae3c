/*
 * Turns an Intent's data URI into a DbLinkEntity, or null when the intent, its URI or the URI path
 * is empty according to Logger2.isEmpty. The path and selected query parameters are copied onto
 * the entity.
 */
package app.deeplink

import android.content.Intent
import android.net.Uri
import app.activation.state.Logger2

/**
 *@description 深度链接
 */
object DeepLinkParser {
    /**
     * 解析intent，并返回一个dblink对象
     */
    fun parse(intent: Intent?): DbLinkEntity? {
        if (Logger2.isEmpty(intent)) return null
        val uri: Uri? = intent?.data
        if (Logger2.isEmpty(uri)) return null
        val path = uri?.path
        if (Logger2.isEmpty(path)) return null
        val link = DbLinkEntity()
        // A missing parameter becomes an empty string through nullToEmpty. Only target is stored
        // raw and may be null.
        val page = Logger2.nullToEmpty(uri!!.getQueryParameter("page"))
        // Read from the query key "referer" and stored in referrer.
        val referrer = Logger2.nullToEmpty(uri.getQueryParameter("referer"))
        val pagePosition = Logger2.nullToEmpty(uri.getQueryParameter("page_position"))
        val clickTime = Logger2.nullToEmpty(uri.getQueryParameter("click_time"))
        val pageFrom = Logger2.nullToEmpty(uri.getQueryParameter("page_from"))
        link.clickTime = clickTime
        link.page = page
        link.pagePosition = pagePosition
        link.referrer = referrer
        link.path = path!!
        link.action = Logger2.nullToEmpty(uri.getQueryParameter("action"))
        link.target = uri.getQueryParameter("target")
        // page_from goes into the params map rather than its own field.
        link.params["page_from"] = pageFrom

        return link
    }
}
