package app.deeplink

/**
 * A deep link into the app: its path (e.g. "/main"), what it asks for (action, target, page) and
 * the stats fields (referer, page_position, click_time; page_from in params).
 */
class DbLinkEntity {
    var path: String = ""
    var page: String = ""
    var pagePosition: String = ""
    var referrer: String = ""
    var clickTime: String = ""
    val params: MutableMap<String, String> = HashMap()
    var action: String = ""
    var target: String? = null
}
