package app.cast.listener

interface ErrorListener {

    /**
     * 오류가 발생했음을 알립니다.
     */
    fun onError()
}
