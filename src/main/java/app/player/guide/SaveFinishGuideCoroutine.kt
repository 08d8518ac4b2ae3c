/*
 * Stores the finish-guide flag under sp_key_finish_guide, the key getFinishGuide reads back.
 */
package app.player.guide

import app.util.AppUtils as SharedPrefsUtil

internal suspend fun GuideStepNavigation.saveFinishGuide(finishGuide: Boolean) {
    SharedPrefsUtil.putValue("sp_key_finish_guide", finishGuide)
}
