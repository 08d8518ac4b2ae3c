/*
 * Closes the guide. resetGuide swaps the guide presenter for a GuideFinishDialog, removes the
 * bubbles and the shared orientation listener, and logs a congratulations page event. When the
 * dialog is dismissed, the presenter returns unless the rate-us path was taken, and a duration
 * event is logged if a start time exists. GuideStepNavigation.clearGuide then removes the guide.
 */
package app.guide.step

import android.content.DialogInterface
import android.view.ViewGroup
import app.activation.state.Logger2
import app.player.config.newUserGuideCount
import app.player.guide.GuideStepNavigation
import com.elvino.transfer.feature.player.ui.guide.GuideFinishDialog

/**
 * 教程全部完成后的完成页。
 * 显示 GuideFinishDialog，关闭后结束引导。
 */
class CongratulationsGuide(tag: String) : BaseGuide(tag) {

    override val stepIndex: Int = 9

    override fun resetGuide(contentView: ViewGroup) {
        super.resetGuide(contentView)

        // 显示完成对话框
        val activity = Logger2.getActivity(contentView.context)
        // If no activity can be resolved, no dialog is shown, so the dismiss path and clearGuide
        // never run from here.
        if (activity != null) {
            if (presenter.isShowing) {
                presenter.dismiss()
            }
            val dialog = GuideFinishDialog(activity, getFromSource())

            dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialogInterface: DialogInterface?) {
                    if (!dialog.isRateUs) {
                        if (!presenter.isShowing) {
                            presenter.show()
                        }
                    }
                    // Duration is whole seconds since lastShowTime; for example, 95,400 ms gives
                    // "95". With no start time, only the clear runs.
                    GuideStepNavigation.lastShowTime?.let { time ->
                        Logger2.newEvent("new_user_guide")
                            .add("from", getFromSource())
                            .add("page", "congratulations")
                            .add("tutorial_duration", ((System.currentTimeMillis() - time) / 1000).toString())
                            .report(newUserGuideCount())
                    }
                    GuideStepNavigation.clearGuide(contentView)
                }
            })
            dialog.show()
        }

        clearBubbles(contentView)
        // The listener is disabled and then nulled so that one left by an earlier step stops
        // reacting to sensor events.
        GuideStepNavigation.orientationListener?.disable()
        GuideStepNavigation.orientationListener = null

        Logger2.newEvent("new_user_guide")
            .add("from", getFromSource())
            .add("page", "congratulations")
            .report(newUserGuideCount())
    }
}
