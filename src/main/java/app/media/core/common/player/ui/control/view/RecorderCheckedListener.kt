package app.media.core.common.player.ui.control.view

import android.widget.RadioGroup
import com.elvino.transfer.feature.player.ui.controller.views.VideoRepeatView

/** The recorder's video/GIF choice: takes the chosen format's lengths and redraws the clip zone with them. */
class RecorderCheckedListener(private val view: VideoRepeatView) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        view.updateOperatorSource()
        view.refreshClipZone()
    }
}
