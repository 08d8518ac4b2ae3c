/*
 * Shows a manual hotspot tutorial page. Tapping the invite area reports a click and shows a toast,
 * then after a one-second delay it opens the system tethering settings, once the page is resumed.
 * While the page is resumed, HotspotController is kept alive and its heartbeat is rescheduled.
 * hotspotOpen is cleared and then observed, so only an open report that arrives after the settings
 * were launched runs ManualHotspotNavigation. The delayed task is posted to a main-thread handler
 * and removed when the view is destroyed.
 */
package com.elvino.transfer.receive

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.activation.state.Logger2
import app.common.AppContext
import app.common.StatisticsReporter
import app.connectivity2.ConnectivityHelper
import app.connectivity.HotspotController
import app.transfer.receive.ManualHotspotNavigation
import app.view.setDebouncedClick
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment

class ManualCreateHotspotFragment : BaseFragment(R.layout.frag_manual_create_hotspot) {

  /**
   * Becomes true only when the settings screen is launched. The hotspotOpen observer ignores open
   * reports until then, so reports that arrive before the tap never navigate.
   */
  var isOpenHotspotSettings = false
  private var startViewTime = SystemClock.elapsedRealtime()

  /**
   * Registered as a field initializer because result launchers must be registered before the
   * fragment reaches STARTED. The returned result is only logged.
   */
  private val hotspotLauncher: ActivityResultLauncher<Intent> =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
      Logger2.log(TAG, "hotspotLauncher called...")
    }

  private val mainHandler = Handler(Looper.getMainLooper())
  private val hotspotTask = OpenHotspotSettingsTask()

  companion object {
    const val TAG = "ManualCreateHotspotFragment"
  }

  // Sends the user to the hotspot settings once the page is resumed
  private inner class OpenHotspotSettingsTask : Runnable {
    override fun run() {
      // launchWhenResumed holds the launch until the page is resumed, so settings are not opened
      // while this page is in the background.
      lifecycleScope.launchWhenResumed {
        isOpenHotspotSettings = true
        ConnectivityHelper.instance.openTetheringSettings(hotspotLauncher)
      }
    }
  }

  override fun getNavigateId(): Int {
    return R.id.manualCreateHotspotFragment
  }

  override fun pageName(): String {
    return "manual_create_hotspot"
  }

  private fun initData() {
    requireView().findViewById<View>(com.elvino.transfer.R.id.toolbar)
      .setBackgroundColor(AppContext.getColor(R.color.colorPrimary))
    requireView().findViewById<AppCompatTextView>(com.elvino.transfer.R.id.titleTv)
      .setText(R.string.manual_create_tutorial)
  }

  private fun initListener() {
    requireView().findViewById<AppCompatImageView>(com.elvino.transfer.R.id.backIv).setDebouncedClick {
      onBackPressed()
    }
    requireView().findViewById<ConstraintLayout>(com.elvino.transfer.R.id.inviteCl)
      .setDebouncedClick {
        StatisticsReporter.instance.reportClick("hotspot_guide_menu", pageName(), null)
        Toast.makeText(requireContext().applicationContext,
          R.string.manual_settings_hotspot_switch_toast, Toast.LENGTH_LONG).show()
        // Removing the task first stops repeated taps from queuing several launches. Only the
        // timer from the last tap survives.
        mainHandler.removeCallbacks(hotspotTask)
        mainHandler.postDelayed(hotspotTask, 1000)
      }
  }

  private fun initLiveData() {
    // LiveData delivers its current value to a new observer, so clearing it first stops a stale
    // true from an earlier page from triggering navigation.
    HotspotController.hotspotOpen.setValue(null)
    HotspotController.hotspotOpen.observe(viewLifecycleOwner,
      Observer<Boolean?> { isOpen ->
        if (isOpen != null && isOpen && isOpenHotspotSettings) {
          // Navigation waits for resume because the open report may arrive while the settings
          // screen still covers this page.
          lifecycleScope.launchWhenResumed {
            ManualHotspotNavigation(this, this@ManualCreateHotspotFragment)()
          }
        }
      })
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    startViewTime = SystemClock.elapsedRealtime()
    val pageInfo = mutableMapOf<String, String>().apply {
      put("page_from", "hotspot_guide")
    }
    StatisticsReporter.instance.reportPageView("", pageInfo)
  }

  override fun onDestroy() {
    // This undoes the keepAlive set in onResume. onPause does not clear it, so it stays true while
    // the user is away in the settings screen.
    HotspotController.keepAlive = false
    super.onDestroy()
  }

  override fun onDestroyView() {
    // The task holds this fragment, so removing it here stops a pending settings launch once the
    // view is gone.
    mainHandler.removeCallbacks(hotspotTask)
    super.onDestroyView()
  }

  override fun onResume() {
    super.onResume()
    // Set before the heartbeat starts: its thread reads them at once.
    HotspotController.keepAlive = true
    // Resets the heartbeat's remembered hotspot state to off before the zero-delay run scheduled
    // on the next line.
    HotspotController.heartbeatTask.lastWifiApState = false
    HotspotController.scheduleHeartbeat(0L)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initData()
    initListener()
    initLiveData()
  }
}
