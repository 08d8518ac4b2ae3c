/*
 * Reads player feature settings from remote configuration, failing early unless the host context
 * was set by init.
 */
package app.player.config

import app.config.ConfigFileUtil
import app.config.RemoteConfigManager

/**
 * 是否显示字幕翻译，由远程配置 player_ui/subtitle 的 is_show_translate 控制
 */
fun isShowTranslate(): Boolean {
    ConfigFileUtil.ensure(RemoteConfigManager.hostContext, "please call init method first")
    // Default 1 shows translation when the key is absent.
    return RemoteConfigManager.getFunction("player_ui", "subtitle").getInt("is_show_translate", 1) == 1

}

/**
 * Falls back to 5 when new_user_guide is missing from base/percent_report.
 */
fun newUserGuideCount(): Int {
    ConfigFileUtil.ensure(RemoteConfigManager.hostContext, "please call init method first")
    return RemoteConfigManager.getFunction("base", "percent_report").getInt(
        "new_user_guide",
        5
    )
}
