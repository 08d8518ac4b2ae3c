package app.cast.model

import org.json.JSONObject

data class CastTrackModel(
    /** 트랙 ID */
    var id: Long = 0L,
    /** 트랙 유형 */
    var type: Int = 1,
    /** 트랙 콘텐츠 ID */
    var contentId: String = "",
    /** 트랙 콘텐츠의 MIME 유형 */
    var contentType: String = "",
    /** 트랙 맞춤 데이터 */
    var customData: JSONObject = JSONObject(),
    var language: String = "",
    var name: String = "",
    var roles: List<String> = ArrayList(),
    /** 트랙의 하위 유형 */
    var subtype: Int = 0,
)
