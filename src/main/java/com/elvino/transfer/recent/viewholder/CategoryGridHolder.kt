/*
 * Builds the category shortcut grid at the top of the recent list. Each tile reports a click
 * statistic under "group_recent" and then asks the supplied view model to navigate to the matching
 * file-manager screen. bind sets up all the listeners first and then shows or hides the other01
 * and WhatsApp tiles. The other01 tile remembers its last visibility in isShowOther01, so repeated
 * binds with the same flag skip the view work. The WhatsApp tile has no such memory and is
 * reapplied on every bind.
 */
package com.elvino.transfer.recent.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.ActionOnlyNavDirections
import androidx.recyclerview.widget.RecyclerView
import app.activation.state.Logger2
import app.common.AppContext
import app.common.StatisticsReporter
import app.events.ViewClickHelper
import com.elvino.transfer.R
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import kotlinx.android.extensions.LayoutContainer
import com.elvino.share.transfer.R as ShareR

class CategoryGridHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    /**
     * Resolved once per holder, the first time the other01 tile is shown, and reused on later
     * binds of the same holder.
     */
    private val other01Name: String by lazy {
        Logger2.convert(AppContext.getString(ShareR.string.category_other01))
    }

    /**
     * Holds the visibility last applied to the other01 tile. It starts false, so a first bind with
     * showOther01 false leaves that tile as the layout inflated it.
     */
    private var isShowOther01: Boolean = false

    fun bind(
        recentFragmentVM: BaseRecentFragmentVM,
        showOther01: Boolean,
        showWhatsApp: Boolean
    ) {

        // Listeners are set again on each bind, replacing earlier ones, so every click handler
        // uses the view model passed in this time.
        initListener(recentFragmentVM)

        updateOther01(showOther01)

        updateWhatsApp(showWhatsApp)
    }

    private fun initListener(vM: BaseRecentFragmentVM) {

        // Every tile follows the same pattern: report the click, then navigate with an action-only
        // direction, which carries no arguments to the destination.
        ViewClickHelper.setOnClick(containerView.findViewById<ConstraintLayout>(R.id.imageCl)) {
            StatisticsReporter.instance.reportClick("file_manager_classify_image", "group_recent", null)
            vM.navigate(ActionOnlyNavDirections(ShareR.id.action_files_to_file_man_image))
        }

        ViewClickHelper.setOnClick(containerView.findViewById<ConstraintLayout>(R.id.videoCl)) {
            StatisticsReporter.instance.reportClick("file_manager_classify_video", "group_recent", null)
            vM.navigate(ActionOnlyNavDirections(ShareR.id.action_files_to_file_man_video))
        }

        ViewClickHelper.setOnClick(containerView.findViewById<ConstraintLayout>(R.id.musicCl)) {
            StatisticsReporter.instance.reportClick("file_manager_classify_music", "group_recent", null)
            vM.navigate(ActionOnlyNavDirections(ShareR.id.action_files_to_file_man_music))
        }

        ViewClickHelper.setOnClick(containerView.findViewById<ConstraintLayout>(R.id.appCl)) {
            StatisticsReporter.instance.reportClick("file_manager_classify_app", "group_recent", null)
            vM.navigate(ActionOnlyNavDirections(ShareR.id.action_files_to_file_man_apk))
        }

        ViewClickHelper.setOnClick(containerView.findViewById<ConstraintLayout>(R.id.docsCl)) {
            StatisticsReporter.instance.reportClick("file_manager_classify_doc", "group_recent", null)

            vM.navigate(ActionOnlyNavDirections(ShareR.id.action_files_to_file_man_doc))
        }

        ViewClickHelper.setOnClick(containerView.findViewById<ConstraintLayout>(R.id.receivedCl)) {
            // The received tile reports two events: the usual category click, plus a second event
            // keyed by group_recent with the value receive_record.
            StatisticsReporter.instance.reportClick("file_manager_classify_receive_record", "group_recent", null)
            StatisticsReporter.instance.reportClick("group_recent", "receive_record", null)

            vM.navigate(ActionOnlyNavDirections(ShareR.id.action_files_to_file_man_receive_record))
        }

        ViewClickHelper.setOnClick(containerView.findViewById<ConstraintLayout>(R.id.other01Cl)) {
            StatisticsReporter.instance.reportClick("file_manager_classify_other01", "group_recent", null)
            vM.navigate(ActionOnlyNavDirections(ShareR.id.action_files_to_file_man_other01))
        }

        // The other02 tile is the WhatsApp entry. It opens the WhatsApp file screen, and
        // updateWhatsApp controls whether it is visible.
        ViewClickHelper.setOnClick(containerView.findViewById<ConstraintLayout>(R.id.other02Cl)) {
            StatisticsReporter.instance.reportClick("file_manager_classify_other02", "group_recent", null)
            vM.navigate(ActionOnlyNavDirections(ShareR.id.action_files_to_file_man_whatsapp))
        }
    }

    private fun updateOther01(showOther01: Boolean) {

        // Returns early when the flag is unchanged. For example, two binds in a row with true set
        // the visibility and text only once.
        if (isShowOther01 == showOther01) {
            return
        }

        isShowOther01 = showOther01

        containerView.findViewById<ConstraintLayout>(R.id.other01Cl).apply {
            visibility = if (showOther01) View.VISIBLE else View.GONE
        }

        // The label is written only when the tile is shown, so a hidden tile keeps whatever text
        // it had before.
        if (showOther01) {
            containerView.findViewById<AppCompatTextView>(R.id.other01Tv).apply {
                text = other01Name
            }
        }
    }

    /**
     * There is no cached flag here, so visibility and the label string are applied again on every
     * bind.
     */
    private fun updateWhatsApp(showWhatsApp: Boolean) {

        containerView.findViewById<ConstraintLayout>(R.id.other02Cl).apply {
            visibility = if (showWhatsApp) View.VISIBLE else View.GONE
        }

        if (showWhatsApp) {
            containerView.findViewById<AppCompatTextView>(R.id.other02Tv).apply {
                text = AppContext.getString(ShareR.string.category_whatsapp)
            }
        }
    }
}
