/*
 * Waiting page shown after a hotspot is created manually. It hooks ManualCreateHotspotHelper to
 * the hotspot open and closed streams and to the username and user-profile LiveData. When the
 * helper calls onSuccess, the page stops the heartbeat, reports timing and navigates to the
 * transfer screen. A closed-hotspot report instead runs WaitHotspotNavigation once the page is
 * resumed. Back asks for confirmation before popping the stack, and destroying the page with no
 * profile data marks the helper stopped and turns Wi-Fi off.
 */
package com.elvino.transfer.receive

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.common.StatisticsReporter
import app.connectivity2.ConnectivityHelper
import app.core.lib.data.record.ReceiveModulePageRecord
import app.connectivity.HotspotController
import app.transfer.receive.WaitHotspotNavigation
import unnamed.BooleanObserver
import e.a.a.hotspot.ManualCreateHotspotHelper
import e.a.a.hotspot.UsernameObserver
import app.view.setDebouncedClick
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.receive.helper.UserProfileObserver

class WaitHotspotConnectFragment : BaseFragment(R.layout.frag_wait_hotspot_connect) {

  /**
   * Reset in onCreate, and the success handler subtracts it from the current time. For example,
   * created at 10,000 ms and succeeding at 25,500 ms gives used_time "15500".
   */
  private var startViewTime = SystemClock.elapsedRealtime()

  /**
   * Built at construction with this fragment. Its fragment reference later supplies the
   * viewLifecycleOwner for the observers attached in onViewCreated.
   */
  private val manualCreateHotspotHelper = ManualCreateHotspotHelper(this)

  companion object {
    const val TAG = "WaitHotspotConnectFragment"
  }

  override fun getNavigateId(): Int {
    return R.id.waitHotspotConnectFragment
  }

  override fun pageName(): String {
    return "wait_hotspot_connect"
  }

  private fun initData() {
    requireView().findViewById<AppCompatTextView>(com.elvino.transfer.R.id.titleTv)
      .setText(R.string.receive)
  }

  private fun initListener() {
    // Set before onViewCreated attaches the observers that are given the helper, so the callback
    // is already in place when they first receive values.
    manualCreateHotspotHelper.callback = onCreateHotspotListener
    requireView().findViewById<AppCompatImageView>(com.elvino.transfer.R.id.backIv).setDebouncedClick {
      onBackPressed()
    }
  }

  private fun initLiveData() {
    // Cleared before observing so the new observer does not navigate on a close report left over
    // from an earlier page.
    HotspotController.hotspotClosed.setValue(null)
    HotspotController.hotspotClosed.safeObserve(viewLifecycleOwner,
      Observer<Boolean?> { isConnect ->
        if (isConnect != null && isConnect) {
          lifecycleScope.launchWhenResumed {
            WaitHotspotNavigation(this, this@WaitHotspotConnectFragment)()
          }
        }
      })
  }

  private fun showExitDialog() {
    val customDialog = CustomDialog.createFromResources(R.string.exit_receive,
      R.string.exit_receive_content, R.string.submit, R.string.cancel, View.OnClickListener {
        // Confirming pops this page off the back stack. The cancel button gets NoOpClickListener,
        // whose click does nothing.
        findNavController().popBackStack()
      }, NoOpClickListener)
    customDialog.show(childFragmentManager, "WaitHotspotConnectExitDialog")
  }

  object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
    }
  }

  /**
   * The toolbar back arrow calls this too, so both routes show the exit dialog instead of leaving
   * at once.
   */
  override fun onBackPressed() = showExitDialog()

  private val onCreateHotspotListener = object : ManualCreateHotspotHelper.HotspotCallback {
    override fun onSuccess() {
      // Deferred to resume so the heartbeat stop, the reports and the navigation all run only
      // while the page is in the foreground.
      lifecycleScope.launchWhenResumed {
        HotspotController.stopHeartbeat()
        val usedTime = SystemClock.elapsedRealtime() - startViewTime
        val eventInfo = mutableMapOf<String, String>().apply {
          put("used_time", usedTime.toString())
        }
        StatisticsReporter.instance.reportEvent("trans_connect_manual_wifi", eventInfo)
        // Measures the same interval as usedTime, computed again from the startViewTime set in
        // onCreate.
        ReceiveModulePageRecord.reportSocketConnect(SystemClock.elapsedRealtime() - startViewTime, true)
        val pageInfo = mutableMapOf<String, String>().apply {
          put("page_from", "receive_hotspot_suc")
        }
        StatisticsReporter.instance.reportPageView("transfer", pageInfo)
        navigate(R.id.action_wait_hotspot_connect_to_transfer)
      }
    }

    override fun onFailure() {

    }

    override fun onReset() {

    }

    override fun onStopped() {

    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    startViewTime = SystemClock.elapsedRealtime()
    val pageInfo = mutableMapOf<String, String>().apply {
      put("page_from", "hotspotsuccess_guide")
    }
    StatisticsReporter.instance.reportPageView("", pageInfo)
  }

  override fun onDestroy() {
    // Runs after the view is destroyed, so it reads the last value the LiveData holds rather than
    // waiting for an update.
    val profileMap = manualCreateHotspotHelper.userProfileViewModel.userProfileLiveData.value
    if (profileMap == null || profileMap.isEmpty()) {//如果没有客户端连接上热点
      manualCreateHotspotHelper.markStop()
      ConnectivityHelper.setWifiEnabled(false, null)
    }
    super.onDestroy()
  }

  override fun onDestroyView() {
    // Cancels the helper's job along with the view that its observers are tied to. A null job
    // means none was started.
    manualCreateHotspotHelper.job?.cancel()
    super.onDestroyView()
  }

  override fun onResume() {
    super.onResume()
    // A zero delay makes the heartbeat run right away each time the page resumes, including on
    // return from the background.
    HotspotController.scheduleHeartbeat(0L)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initData()
    initListener()
    initLiveData()
    // The page name is set as the helper's tag before the observers that are given the helper are
    // attached.
    manualCreateHotspotHelper.hotspotTag = pageName()
    // The closed and open streams each get their own BooleanObserver, told apart only by the first
    // argument. Both observers are given the same helper.
    HotspotController.hotspotClosed.safeObserve(
      manualCreateHotspotHelper.fragment.viewLifecycleOwner,
      BooleanObserver<Boolean>(0, manualCreateHotspotHelper))
    HotspotController.hotspotOpen.safeObserve(
      manualCreateHotspotHelper.fragment.viewLifecycleOwner,
      BooleanObserver<Boolean>(1, manualCreateHotspotHelper))
    manualCreateHotspotHelper.personalInfoViewModel.usernameLiveData
      .safeObserve(manualCreateHotspotHelper.fragment.viewLifecycleOwner,
        UsernameObserver(manualCreateHotspotHelper))
    manualCreateHotspotHelper.userProfileViewModel.userProfileLiveData.safeObserve(
      manualCreateHotspotHelper.fragment.viewLifecycleOwner,
      UserProfileObserver(manualCreateHotspotHelper))
  }
}
