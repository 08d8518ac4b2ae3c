/*
 * Shows a permission explanation page for either the sender or the receiver transfer mode, chosen
 * by passing the pageType navigation argument through PermissionGroups.getPageType. onCreate
 * stores that argument in currentPage, saves a per-mode "shown" flag and reports a page view.
 * onViewCreated then hides the rows for items whose map value is true, sets the title, wires the
 * buttons and fades the page in. The next button hands off to PermissionHelper or
 * ReceiveSettingOptHelper, and this page moves on only when that helper calls onSettingReady.
 * Leaving the page, by the back icon or by system back, posts currentPage to the activity-scoped
 * SenderViewModel, sets a fragment result and navigates up.
 */
package com.elvino.transfer.setting

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.kit.android.ui.view.click.ext.onClick as antiShake
import app.common.AppContext
import app.common.StatisticsReporter
import app.connectivity2.ConnectivityHelper
import app.nav.permission.ActionPermissionDescToPermission
import app.nav.permission.TransferMode
import app.connectivity.PermissionGroups
import app.connectivity.PermissionHelper
import app.connectivity.ReceiveSettingOptHelper
import com.elvino.share.transfer.R as ShareR
import com.elvino.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.sender.viewmodel.SenderViewModel
import com.elvino.transfer.widget.AnimConstraintLayout

class PermissionDescFragment : BaseFragment(ShareR.layout.frag_permission_desc) {

  /**
   * The helper is created as a field initializer, but its ready listener is attached only in
   * initListener, which runs from onViewCreated.
   */
  private val senderSettingOptHelper = PermissionHelper(this)

  /**
   * Both ready listeners call handleSettingLaunchSuccess, so the sender and receiver flows end at
   * the same navigation.
   */
  private val senderSettingOptListener = object : PermissionHelper.OnSettingReadyListener {
    override fun onSettingReady() {
      handleSettingLaunchSuccess()
    }
  }

  private val receiveSettingOptHelper = ReceiveSettingOptHelper(this)
  private val receiveSettingOptListener = object : ReceiveSettingOptHelper.OnSettingReadyListener {
    override fun onSettingReady() {
      handleSettingLaunchSuccess()
    }
  }

  /**
   * Empty until onCreate copies the pageType argument into it. Every mode decision passes it to
   * PermissionGroups.getPageType, and it is also forwarded to the next destination and to the view
   * model on exit.
   */
  var currentPage = ""

  /**
   * Scoped to the activity, so the value set in handleExitPage is visible to other fragments of
   * the same activity.
   */
  private val senderViewModel: SenderViewModel by lazy {
    ViewModelProvider(requireActivity()).get(SenderViewModel::class.java)
  }

  override fun getNavigateId() = ShareR.id.permissionDescFragment

  private fun initData() {
    requireView().findViewById<AppCompatTextView>(R.id.titleTv).setText(ShareR.string.permission_granted)

    // Starting the root at alpha 0 and making it visible lets the launchWhenResumed animation in
    // onViewCreated fade it from transparent to opaque.
    requireView().findViewById<AnimConstraintLayout>(R.id.permissionDescRootCl).alpha = 0f
    requireView().findViewById<AnimConstraintLayout>(R.id.permissionDescRootCl).visibility = View.VISIBLE

    handlePermissionGuideMap()
    updateTitleContent()
  }

  private fun initListener() {
    senderSettingOptHelper.settingReadyListener = senderSettingOptListener
    receiveSettingOptHelper.callback = receiveSettingOptListener
    requireView().findViewById<AppCompatImageView>(R.id.backIv).antiShake {
      handleExitPage()
    }

    requireView().findViewById<AppCompatTextView>(R.id.nextTv).antiShake {
      handleNextOpt()
    }
  }

  /**
   * For a page type that is neither SENDER nor RECEIVE, the else branch leaves the title text as
   * the layout defines it.
   */
  private fun updateTitleContent() {
    when (PermissionGroups.getPageType(currentPage)) {
      TransferMode.SENDER -> {
        requireView().findViewById<AppCompatTextView>(R.id.topTitleTv).setText(ShareR.string.permission_granted_title_sender)
      }
      TransferMode.RECEIVE -> {
        requireView().findViewById<AppCompatTextView>(R.id.topTitleTv).setText(ShareR.string.permission_granted_title)
      }
      else -> {
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // fromBundle throws IllegalArgumentException when pageType is missing or null, so this
    // fragment cannot be created without it.
    val args = requireArguments().let { PermissionDescFragmentArgs.fromBundle(it) }
    currentPage = args.pageType

    // commit writes the flag synchronously. Only SENDER and RECEIVE record a flag and a page view;
    // any other type does neither.
    when (PermissionGroups.getPageType(currentPage)) {
      TransferMode.SENDER -> {
        AppContext.context.getSharedPreferences("spfile", Context.MODE_PRIVATE).edit()
                .putBoolean("PERMISSION_DESC_SENDER_SHOW", true)
                .commit()
        StatisticsReporter.instance.reportPageView("", mutableMapOf("page_from" to "permission_trans","" to "sender"))
      }
      TransferMode.RECEIVE -> {
        AppContext.context.getSharedPreferences("spfile", Context.MODE_PRIVATE).edit()
                .putBoolean("PERMISSION_DESC_RECEIVE_SHOW", true)
                .commit()
        StatisticsReporter.instance.reportPageView("", mutableMapOf("page_from" to "permission_trans","" to "receive"))
      }
      else -> {
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    initData()
    initListener()

    // The block waits until the fragment is resumed and then animates alpha from 0 to 1 over 500
    // ms.
    lifecycleScope.launchWhenResumed {
      requireView().findViewById<AnimConstraintLayout>(R.id.permissionDescRootCl).animate()
              .alpha(1f)
              .setDuration(500)
              .start()
    }

  }

  /**
   * Reports the click and starts the mode's helper flow. No navigation happens here, because it
   * waits for the helper's onSettingReady callback.
   */
  private fun handleNextOpt() {
    when (PermissionGroups.getPageType(currentPage)) {
      TransferMode.SENDER -> {
        StatisticsReporter.instance.reportActClick("permission_trans_next", linkedMapOf("" to "sender"))
        // 启动设置页面
        senderSettingOptHelper.launchSetting()
      }
      TransferMode.RECEIVE -> {
        StatisticsReporter.instance.reportActClick("permission_trans_next", linkedMapOf("" to "receive"))
        receiveSettingOptHelper.checkBluetoothAndWriteSetting()
      }
      else -> {
      }
    }
  }

  /**
   * launchWhenResumed holds the navigation back if the helper's callback arrives while the
   * fragment is not resumed. The permission page receives currentPage and the state
   * "STATE_NORMAL".
   */
  private fun handleSettingLaunchSuccess() {
    lifecycleScope.launchWhenResumed {
      navigate(ActionPermissionDescToPermission(currentPage, "STATE_NORMAL"))
    }
  }

  /**
   * Each map entry pairs a key with a Boolean, and a true value hides the matching row. Keys that
   * the mode's handler does not list are ignored, and rows whose key is absent keep their layout
   * visibility.
   */
  private fun handlePermissionGuideMap() {
    val permissionGuideMap = PermissionGroups.getPermissionStatusMap(currentPage)

    when (PermissionGroups.getPageType(currentPage)) {
      TransferMode.SENDER -> {
        handlePermissionGuideMapSender(permissionGuideMap.entries)
      }
      TransferMode.RECEIVE -> {
        handlePermissionGuideMapReceive(permissionGuideMap.entries)
      }
      else -> {
      }
    }
  }

  /**
   *@discription: 接收端引导书页面处理
   */
  private fun handlePermissionGuideMapReceive(map: Set<Map.Entry<String, Boolean>>) {
    // 展现蓝牙选项
    requireView().findViewById<ConstraintLayout>(R.id.bluetoothCl).isGone = ConnectivityHelper.instance.isBluetoothEnabled()
    // The location row is hidden when the receiver does not need location or the entry is true.
    // For example, if location is required and the entry is false, the row is shown. The Bluetooth
    // row above is hidden whenever Bluetooth is already enabled.
    map.forEach {
      when (it.key) {
        "LOCATION" -> {
          // 展现位置信息选项
          requireView().findViewById<ConstraintLayout>(R.id.locationCl).isGone = !ConnectivityHelper.instance.isReceiveLocationRequired() || it.value
        }
        "SYSTEM_SETTING" -> {
          // 展现允许修改系统配置选项
          requireView().findViewById<ConstraintLayout>(R.id.writeSettingCl).isGone = it.value
        }
      }
    }
  }

  /**
   *@discription: 发送端引导书页面处理
   */
  private fun handlePermissionGuideMapSender(map: Set<Map.Entry<String, Boolean>>) {
    // 展现蓝牙选项
    requireView().findViewById<ConstraintLayout>(R.id.bluetoothCl).isGone = ConnectivityHelper.instance.isBluetoothEnabled()
    // The sender uses the same rules, but it checks isSendLocationRequired and adds rows for WLAN
    // and camera.
    map.forEach {
      when (it.key) {
        "WLAN" -> {
          // 展现wifi选项
          requireView().findViewById<ConstraintLayout>(R.id.wlanCl).isGone = it.value
        }
        "LOCATION" -> {
          // 展现位置信息选项
          requireView().findViewById<ConstraintLayout>(R.id.locationCl).isGone = !ConnectivityHelper.instance.isSendLocationRequired() || it.value
        }
        "CAMERA_PERMISSION" -> {
          // 展现camera选项
          requireView().findViewById<ConstraintLayout>(R.id.openCameraPermissionCl).isGone = it.value
        }
      }
    }
  }

  override fun onBackPressed() {
    handleExitPage()
  }

  /**
   * The steps run in this order: publish currentPage to the shared view model, deliver an empty
   * result under RESULT_PERMISSION_DESC, then pop this destination. Listeners learn only that the
   * page was left.
   */
  private fun handleExitPage() {
    senderViewModel.closeSenderScanLiveData.value=currentPage
    setFragmentResult(RESULT_PERMISSION_DESC, Bundle().apply {  })
    findNavController().navigateUp()
  }


  /**
   * The animation is cancelled before super.onDestroyView, while requireView can still return the
   * view.
   */
  override fun onDestroyView() {
    requireView().findViewById<AnimConstraintLayout>(R.id.permissionDescRootCl).animate().cancel()
    super.onDestroyView()
  }

  /**
   * RESULT_PERMISSION_DESC is the request key that handleExitPage passes to setFragmentResult.
   */
  companion object {
    const val RESULT_PERMISSION_DESC = "RESULT_PERMISSION_DESC"
    const val TAG = "PermissionDescFragment"
  }
}
