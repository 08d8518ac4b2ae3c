package app.player.guide

import app.common.storage.SharedPrefsUtil

/**
 * Defaults to false, so the guide counts as unfinished until saveFinishGuide stores true.
 */
suspend fun GuideStepNavigation.getFinishGuide(): Boolean =
    SharedPrefsUtil.getValue("sp_key_finish_guide", false)
