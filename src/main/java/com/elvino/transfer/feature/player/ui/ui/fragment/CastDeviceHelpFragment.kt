/*
 * Shows a help dialog for casting. newInstance stores the caller's origin in the arguments, and
 * onCreate reads it back. The origin picks the background and is sent with an impression event
 * when the view is set up. The dialog is 320 dp wide and 80% of the screen height, and this size
 * is applied again when the configuration changes.
 */
package com.elvino.transfer.feature.player.ui.ui.fragment

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.activation.state.Logger2
import app.media.player.apollo.DrawableFactory
import app.stats.event.EventBuilder
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseDialogFragment
import skin.support.content.res.SkinCompatResources

class CastDeviceHelpFragment: BaseDialogFragment() {
    companion object {
        /**
         * The argument key under which newInstance stores the origin string.
         */
        const val FROM = "FROM"

        @JvmStatic
        fun newInstance(from: String): CastDeviceHelpFragment {

            val args = Bundle()
            args.putString(FROM, from)
            val fragment = CastDeviceHelpFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var from = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if there are no arguments; a missing origin becomes an empty
        // string.
        from = requireArguments().getString(FROM, "")
    }

    /**
     * Only the "video_play" origin gets the fixed translucent color; every other origin uses the
     * themed page color.
     */
    override fun getBackgroundColor(): Int =
        if (from == "video_play") {
            Color.parseColor("#cc292929")
        } else {
            ContextCompat.getColor(requireContext(), R.color.secondPageBackgroundColor)
        }

    override val windowAnimStyleId: Int
        get() = R.style.NoEnterAnimationDialog

    override fun getHeight(): Int {
        // For example, a screen 2000 px tall gives a 1600 px dialog.
        return (Logger2.screenHeight(requireContext()) * 0.8).toInt()
    }

    override fun getLayoutId(): Int = R.layout.tvcast_frag_device_help

    override fun getWidth(): Int {
        // dpToPx converts the width, so the dialog keeps the same physical width on different
        // screen densities.
        return Logger2.dpToPx(320f)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Records one impression of the help page, tagged with the origin.
        val event = Logger2.marker("cast_action") as EventBuilder
        event.put("from", from)
        event.put("imp", "help")
        event.send()

        view!!.findViewById<AppCompatTextView>(R.id.helpDoneTv).setOnClickListener {
            dismiss()
        }
        // The color is read through the skin resources, so it follows the active skin.
        view!!.findViewById<AppCompatTextView>(R.id.helpDoneTv).setTextColor(
            SkinCompatResources.getColor(
                requireContext(),
                R.color.player_ui_colorPrimary
            )
        )

        view!!.findViewById<ConstraintLayout>(R.id.topAreaCl).apply {
            background = DrawableFactory.createRoundRectDrawable(
                Color.parseColor("#535353"),
                0
            )
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The screen height changes on rotation, so the size is worked out again and reapplied to
        // the open window.
        dialog?.window?.setLayout(getWidth(), getHeight())
    }

}
