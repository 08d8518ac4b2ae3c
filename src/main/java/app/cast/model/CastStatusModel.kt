package app.cast.model

import android.os.Bundle

data class CastStatusModel(
    /** 콘텐츠 재생 위치 */
    var contentPosition: Long = 0L,
    /** 콘텐츠 길이 */
    var contentDuration: Long = 0L,
    /** 상태 시각 */
    var timestamp: Long = 0L,
    /** 플레이어 상태 */
    var playbackState: Int = 0,
    /** 추가 정보를 전달하기 위한 확장 Bundle */
    var extras: Bundle = Bundle(),
)
