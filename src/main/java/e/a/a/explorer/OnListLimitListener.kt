package e.a.a.explorer

interface OnListLimitListener {

    /**
     * Called with [isLimit] true when the collected list has grown past its size limit.
     */
    fun onLimitReached(isLimit: Boolean)
}
