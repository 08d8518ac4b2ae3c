package app.cast.listener

interface StateListener {

    /**
     * 상태 변경을 알립니다.
     *
     * @param value 변경된 상태 값
     */
    fun onChange(value: Boolean)
}
