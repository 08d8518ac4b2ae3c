/*
 * Receives decoder core, loop mode and favorite changes, plus one combined update of mute,
 * scaling, mirror and loop.
 */
package app.player.controller

/**
 * 播放器设置监听器
 */
interface PlayerSettingsListener {
    fun onCurrentCore(index: Int)

    fun onLoopModeChange(loopMode: Int)

    fun onFavoriteStateChange(isFavorite: Boolean)

    fun onUpdateSettingInfo(
        mute: Boolean,
        imageScaleType: Int,
        mirror: Boolean,
        loopEnable: Boolean,
    )
}
