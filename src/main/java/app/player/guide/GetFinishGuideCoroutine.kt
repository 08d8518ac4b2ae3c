/*
 * Reads the finish-guide flag stored under sp_key_finish_guide, defaulting to false.
 */
package app.player.guide

import app.util.AppUtils as SharedPrefsUtil

internal suspend fun GuideStepNavigation.getFinishGuide(): Boolean =
    SharedPrefsUtil.getValue("sp_key_finish_guide", false)
