package app.cast.listener

/**
 * 준비 완료 신호를 전달합니다.
 */
interface ReadyListener {

    /**
     * 준비가 완료되었음을 알립니다.
     */
    fun onReady()
}
