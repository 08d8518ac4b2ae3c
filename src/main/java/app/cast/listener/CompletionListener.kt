package app.cast.listener

/**
 * 완료 신호를 전달합니다.
 */
interface CompletionListener {

    /**
     * 완료되었음을 알립니다.
     */
    fun onComplete()
}
