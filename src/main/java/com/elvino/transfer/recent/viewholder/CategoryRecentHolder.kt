/*
 * Binds the header row of the recent list, whose edit icon switches edit mode on and off and is
 * hidden while editing or when the list is empty.
 */
package com.elvino.transfer.recent.viewholder

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.common.StatisticsReporter
import com.elvino.transfer.R
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import kotlinx.android.extensions.LayoutContainer

class CategoryRecentHolder(override val containerView: View) :
    RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    fun bind(editModeViewModel: EditModeViewModel, emptyList: Boolean) {
        if (editModeViewModel.enterEditMode.value == true) {
            containerView.findViewById<ImageView>(R.id.editIv).visibility = View.GONE
        } else {
            containerView.findViewById<ImageView>(R.id.editIv).visibility = View.VISIBLE
        }
        // The click handler reads edit mode when tapped and sets the opposite value, so a null
        // value is treated as off and turns edit mode on.
        containerView.findViewById<AppCompatImageView>(R.id.editIv).setOnClickListener {
            val map = mutableMapOf<String, String>()
            // The click event is sent with an empty parameter map.
            StatisticsReporter.sendEvent("act_click", map)
            if (editModeViewModel.enterEditMode.value == true) {
                editModeViewModel.enterEditMode(false)
            } else {
                editModeViewModel.enterEditMode(true)
            }
        }
        // This assignment decides the final visibility. For example, with edit mode off and
        // emptyList true, the icon ends up GONE.
        if (editModeViewModel.enterEditMode.value == true || emptyList) {
            containerView.findViewById<ImageView>(R.id.editIv).visibility = View.GONE
        } else {
            containerView.findViewById<ImageView>(R.id.editIv).visibility = View.VISIBLE
        }
    }
}
