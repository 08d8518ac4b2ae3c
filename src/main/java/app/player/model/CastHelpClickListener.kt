/*
 * Handles the cast dialog's help button: logs a cast_action event with the source and act=help,
 * then shows CastDeviceHelpFragment for the same source.
 */
package app.player.model

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import app.activation.state.Logger2
import com.elvino.transfer.feature.player.ui.ui.fragment.CastDeviceHelpFragment

class CastHelpClickListener(
    private val activity: AppCompatActivity,
    castPlayer: CastPlayer?,
    tracks: List<*>?,
    currentTab: Int,
    private val source: String,
    context: Context?
) : DialogInterface.OnClickListener {

    /**
     * The which argument is ignored, so every button wired to this listener behaves the same.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val event = Logger2.getMarker("cast_action")
        event.put("from", source)
        event.put("act", "help")
        event.send()
        val fragment = CastDeviceHelpFragment.newInstance(source)
        fragment.show(activity.supportFragmentManager, "CastDeviceHelpFragment")
    }
}
