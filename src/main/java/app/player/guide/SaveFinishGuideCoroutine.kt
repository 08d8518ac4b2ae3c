package app.player.guide

import app.common.storage.SharedPrefsUtil

suspend fun GuideStepNavigation.saveFinishGuide(finishGuide: Boolean) {
    // Uses the same key that getFinishGuide reads; the two must stay in sync.
    SharedPrefsUtil.putValue("sp_key_finish_guide", finishGuide)
}
