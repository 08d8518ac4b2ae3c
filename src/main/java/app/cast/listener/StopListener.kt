package app.cast.listener

/**
 * 재생/투사 중지 신호를 전달합니다.
 */
interface StopListener {

    /**
     * 재생이나 투사가 중지되었음을 알립니다.
     */
    fun onStop()
}
