/*
 * Shows the personal screen: a brand avatar, the user name, running totals of bytes received and
 * sent by this device, and rows that lead to settings, rating, feedback, update checks, about and
 * the main navigation. onViewCreated runs initData, initListener and initLiveData in that order,
 * and each reads views through requireView, so none may run before the view exists. The byte
 * totals come from two Room sum queries over the transferobject table, wrapped in LiveData that
 * re-runs when that table changes and feeds two SizeObserver instances, which write the formatted
 * numbers back into this fragment's views. The user name comes from a view model shared with the
 * activity, and the back key asks for confirmation before finishing the activity.
 */
package com.elvino.transfer.mine

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.ActionOnlyNavDirections
import androidx.room.RoomSQLiteQuery
import app.common.DeviceBrandIcons
import app.common.StatisticsReporter
import app.common.util.ApplicationUtils
import app.common.view.bindClick
import app.config.Preconditions
import app.config.RemoteConfigManager
import app.data.dao.TransferRecordCleaner
import app.feedback.FeedbackNavigator
import app.feedback.FeedbackPage
import app.navigation.MineFragmentDirections
import app.transfer.dao.SendReceiveSizeQuery
import app.transfer.dao.SendSizeQuery
import app.transfer.dao.TransferObjectDaoImpl
import app.update.manager.UpdateManager
import com.elvino.share.transfer.R as AppR
import com.elvino.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.dialog.RateDialog
import de.hdodenhof.circleimageview.CircleImageView
import com.elvino.transfer.info.viewmodel.PersonalInfoViewModel
import com.elvino.transfer.main.viewmodel.ClickSendOrReceiveVM

class MineFragment : BaseFragment(AppR.layout.frag_mine) {

    /**
     * Scoped to this fragment, so the click flag and elapsed time read in onBackPressed belong to
     * this fragment's own view model instance.
     */
    private val clickSendOrReceiveVM by lazy { ViewModelProvider(this).get(ClickSendOrReceiveVM::class.java) }

    override fun getNavigateId(): Int
        = AppR.id.mineFragment

    /**
     * Scoped to the activity, so every fragment of the same activity that asks for this view model
     * shares one usernameLiveData.
     */
    private val personalInfoViewModel by lazy {
        ViewModelProvider(requireActivity()).get(PersonalInfoViewModel::class.java)
    }

    override fun pageName() = "mine"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListener()
        initLiveData()
    }

    private fun initData() {
        requireView().findViewById<CircleImageView>(R.id.avatarImage)
            .setImageResource(DeviceBrandIcons.getBrandIconRes())
    }

    private fun initListener() {
        // The avatar, the name row and the edit icon all log the same main_personal_info event and
        // then open the settings navigation through editAvatar.
        requireView().findViewById<RelativeLayout>(R.id.avatarLayout).bindClick(
            onClick = {
                StatisticsReporter.instance.sendEvent(
                    "act_click",
                    linkedMapOf("act" to "main_personal_info")
                )
                editAvatar(it)
            }
        )
        requireView().findViewById<RelativeLayout>(R.id.nameLayout).bindClick(
            onClick = {
                StatisticsReporter.instance.sendEvent(
                    "act_click",
                    linkedMapOf("act" to "main_personal_info")
                )
                editAvatar(it)
            }
        )
        requireView().findViewById<ImageView>(R.id.editNameIv).bindClick(
            onClick = {
                StatisticsReporter.instance.sendEvent(
                    "act_click",
                    linkedMapOf("act" to "main_personal_info")
                )
                editAvatar(it)
            }
        )
        // Like the settings row, this one navigates without logging a click event.
        requireView().findViewById<RelativeLayout>(R.id.shareIv).bindClick(
            onClick = {
                navigate(MineFragmentDirections.MainNavigation("main"))
            }
        )

        requireView().findViewById<RelativeLayout>(R.id.settingRelativeLayout).bindClick(
            onClick = {
                navigate(ActionOnlyNavDirections(AppR.id.action_mine_to_setting))
            }
        )

        // Passes this fragment and the "menu" tag, the same tag the feedback row sends to its
        // page.
        requireView().findViewById<RelativeLayout>(R.id.rateRelativeLayout).bindClick(
            onClick = {
                StatisticsReporter.instance.sendEvent("act_click", linkedMapOf("act" to "main_rate"))
                RateDialog.showRateDialog(
                    requireContext(),
                    this,
                    -1,
                    "menu"
                )
            }
        )
        // RemoteConfigManager.instance goes through Preconditions.checkNotNull, with the message
        // "please call init method first", before the feedback page is opened.
        requireView().findViewById<RelativeLayout>(R.id.feedbackRelativeLayout).bindClick(
            onClick = {
                StatisticsReporter.instance.sendEvent(
                    "act_click",
                    linkedMapOf("act" to "main_feedback")
                )
                val activity = requireActivity()
                Preconditions.checkNotNull(RemoteConfigManager.instance, "please call init method first")
                // The value is read but not used
                RemoteConfigManager.getFunctionConfig("app_ui", "feedback").getInt("show_faq_rate", 3)
                FeedbackNavigator.of(FeedbackPage::class.java).navigate(activity, "menu", extras = null)
            }
        )

        requireView().findViewById<RelativeLayout>(R.id.updateRelativeLayout).bindClick(
            onClick = {
                StatisticsReporter.instance.sendEvent(
                    "act_click",
                    linkedMapOf("act" to "main_update")
                )
                val isNeedUpdate = UpdateManager.checkAndShow(this)
                if (!isNeedUpdate) {
                    // Only a false result from UpdateManager.checkAndShow gives feedback here; a
                    // true result shows nothing from this fragment.
                    Toast.makeText(
                        context,
                        context?.getString(AppR.string.current_version_is_latest),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        )

        requireView().findViewById<RelativeLayout>(R.id.aboutRelativeLayout).bindClick(
            onClick = {
                StatisticsReporter.instance.sendEvent(
                    "act_click",
                    linkedMapOf("act" to "main_about")
                )
                navigate(ActionOnlyNavDirections(AppR.id.action_mine_to_about))
            }
        )
    }

    /**
     * Index 0 routes values to the received-size views and index 1 to the sent-size views. Because
     * these are fields, the same observer instances outlive view re-creation and are reused by
     * each initLiveData call.
     */
    val receiveSizeObserver: Observer<Long?> = SizeObserver<Long>(0, this)
    val sendSizeObserver: Observer<Long?> = SizeObserver<Long>(1, this)

    private fun initLiveData() {
        // Both queries cast the DAO to TransferObjectDaoImpl to reach its db, then build LiveData
        // straight from the invalidation tracker, so any write to transferobject re-runs the sum.
        val transferObjectDao = TransferRecordCleaner.transferObjectDao

        // Total size received by this device
        val receiveSid = ApplicationUtils.getSid()
        val receiveDao = transferObjectDao as TransferObjectDaoImpl
        // acquire takes the SQL and its argument count, and the single ? is bound at index 1,
        // which is 1-based. When no row matches, sum() returns SQL NULL, which is why the
        // observers take Long? and treat null as 0.
        val receiveQuery = RoomSQLiteQuery.acquire("SELECT sum(currentSize) FROM transferobject where toSid = ?", 1)
        receiveQuery.bindString(1, receiveSid)
        val receiveSizeLiveData = receiveDao.db.invalidationTracker
            .createLiveData(arrayOf("transferobject"), false, SendReceiveSizeQuery(receiveDao, receiveQuery))
        // Removing the observer first keeps receiveSizeObserver from being registered on this
        // LiveData under two owners, which LiveData rejects.
        if (receiveSizeLiveData.hasObservers()) {
            receiveSizeLiveData.removeObserver(receiveSizeObserver)
        }
        // Bound to viewLifecycleOwner so updates stop when the view is destroyed; SizeObserver
        // calls requireView, which throws when there is no view.
        receiveSizeLiveData.observe(viewLifecycleOwner, receiveSizeObserver)

        // Total size sent from this device
        val sendSid = ApplicationUtils.getSid()
        val sendDao = transferObjectDao as TransferObjectDaoImpl
        // The same sid filters by fromSid here and by toSid above. For example, a device that sent
        // 300 bytes and received 500 shows 300 in the sent total and 500 in the received total.
        val sendQuery = RoomSQLiteQuery.acquire("SELECT sum(currentSize) FROM transferobject where fromSid = ?", 1)
        sendQuery.bindString(1, sendSid)
        val sendSizeLiveData = sendDao.db.invalidationTracker
            .createLiveData(arrayOf("transferobject"), false, SendSizeQuery(sendDao, sendQuery))
        if (sendSizeLiveData.hasObservers()) {
            sendSizeLiveData.removeObserver(sendSizeObserver)
        }
        sendSizeLiveData.observe(viewLifecycleOwner, sendSizeObserver)

        // Refreshes the name label each time the shared name changes, for as long as this view
        // lives.
        personalInfoViewModel.usernameLiveData.safeObserve(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.nameTv).setText(it)
        })
    }

    /**
     * Every profile row ends here and opens the settings navigation with the argument false.
     */
    fun editAvatar(view: View) {
        navigate(MineFragmentDirections.SettingNavigation(false))
    }

    /**
     * Back does not leave at once: it shows the exit dialog through showWhenResumed, and only the
     * listener passed here logs the exit and finishes the activity.
     */
    override fun onBackPressed() {
        CustomDialog.showWhenResumed(
            this,
            getString(AppR.string.dialog_exit_confirm),
            getString(AppR.string.dialog_want_exit_elvino_content),
            getString(AppR.string.dialog_exit_elvino_positive),
            getString(AppR.string.dialog_exit_elvino_negative),
            View.OnClickListener {
                // The main_exit event, carrying the elapsed time as a string, is logged only while
                // sorClicked is false; in either case the activity finishes.
                if (!clickSendOrReceiveVM.sorClicked) {
                    val elapsedTime = clickSendOrReceiveVM.getElapsedTime()
                    StatisticsReporter.instance.sendEvent(
                        "act_click",
                        linkedMapOf(
                            "act" to "main_exit",
                            "used_time" to elapsedTime.toString()
                        )
                    )
                }
                requireActivity().finish()
            }
        )
    }
}
