/*
 * Shows a details panel for one media file passed in the navigation arguments. onCreateView makes
 * sure the root is an AnimConstraintLayout, wrapping the inflated layout when it is not.
 * onViewCreated fills the labels from the file, showing a resolution for photos and a duration for
 * videos. Tapping the panel or pressing back removes the fragment through the parent fragment
 * manager.
 */
package com.elvino.transfer.media

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.NavArgsLazy
import app.common.TimeFormatter
import app.player.util.text.formatSize
import app.player.util.text.formatTime
import com.lib.mvvm.vm.AndroidViewModel
import com.valvatec.base.BaseFragment
import com.elvino.transfer.R
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile
import com.elvino.transfer.widget.AnimConstraintLayout
import java.util.concurrent.TimeUnit

class MediaInfoFragment : BaseFragment<AndroidViewModel>() {

    override fun pageName(): String {
        return "media_info"
    }

    override fun getNavigateId(): Int {
        return com.elvino.share.transfer.R.id.mediaInfoFragment
    }

    /**
     * Parsed lazily from the fragment's arguments; reading it throws if the arguments are null or
     * lack the media file.
     */
    private val args: MediaInfoFragmentArgs by NavArgsLazy(MediaInfoFragmentArgs::class, ArgumentsProvider(this))

    override fun layoutId(): Int = com.elvino.share.transfer.R.layout.fragment_media_info

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(layoutId(), container, false)
        // Any other root type is placed inside a new AnimConstraintLayout, so callers always get
        // that type back.
        if (view !is AnimConstraintLayout) {
            val constraintLayout = AnimConstraintLayout(requireContext())
            constraintLayout.addView(view)
            return constraintLayout
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener {
            parentFragmentManager.beginTransaction().remove(this).commit()
        }

        val media = args.mediaFile
        // The add-time rows are hidden for every media type.
        requireView().findViewById<TextView>(R.id.info_add_time_key).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.info_add_time_value).visibility = View.GONE
        if (media is PhotoFile) {
            requireView().findViewById<TextView>(R.id.info_duration_key).setText(com.elvino.share.transfer.R.string.dimension_)
            // A zero width is treated as unknown, and the value keeps whatever the layout shows.
            if (media.width != 0) {
                requireView().findViewById<TextView>(R.id.info_duration_value).setText(
                    getString(com.elvino.share.transfer.R.string.resolution, media.width, media.height)
                )
            }
        } else if (media is VideoFile) {
            requireView().findViewById<TextView>(R.id.info_duration_key).setText(com.elvino.share.transfer.R.string.duration_)
            // A zero duration is likewise left unset.
            if (media.duration != 0L) {
                requireView().findViewById<TextView>(R.id.info_duration_value).setText(
                    TimeFormatter.formatDuration(media.duration, TimeUnit.MILLISECONDS)
                )
            }
        }

        // A zero creation time leaves the value unset.
        if (media.createDate != 0L) {
            requireView().findViewById<TextView>(R.id.info_create_time_value).setText(
                media.createDate.formatTime("yyyy-MM-dd HH:mm")
            )
        }
        requireView().findViewById<TextView>(R.id.info_size_value).setText(
            media.size.formatSize()
        )
        // The position after the last slash splits the path: for "/sdcard/DCIM/a.jpg" the slash is
        // at 12, giving 13, so the name is "a.jpg" and the folder is "/sdcard/DCIM/"; with no
        // slash the index is 0, the whole path becomes the name and the folder is empty.
        val dir2FileSeparatorIndex = media.path.lastIndexOf("/") + 1
        requireView().findViewById<TextView>(R.id.info_name_value).setText(
            media.path.substring(
                dir2FileSeparatorIndex
            )
        )
        requireView().findViewById<TextView>(R.id.info_path_value).setText(
            media.path.substring(0, dir2FileSeparatorIndex)
        )
    }

    /**
     * Back closes the panel the same way a tap does.
     */
    override fun onBackPressed() {
        parentFragmentManager.beginTransaction().remove(this).commit()
    }
}
