package app.cast.listener

import android.os.Bundle
import app.cast.model.CastStatusModel

/**
 * 재생 상태 변화를 전달합니다.
 */
interface PlaybackListener {

    /**
     * 재생 상태가 변경되었음을 알립니다.
     *
     * @param state 플레이어 상태 값
     */
    fun onChangePlaybackState(state: Int)

    /**
     * 재생 상태 정보를 전달합니다.
     *
     * @param castStatusModel 재생 상태 정보
     */
    fun onSuccess(castStatusModel: CastStatusModel)

    /** A failed playback request; listeners that only follow the state leave it empty. */
    fun onError(errorType: String?, statusCode: Int?, extraData: Bundle?) {}
}
