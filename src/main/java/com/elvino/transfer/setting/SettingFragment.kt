/*
 * Settings screen that shows the current storage location path and lets the user pick another one
 * through SdcardDialog. onViewCreated colours the toolbar, sets the title, attaches the click
 * handlers and then fills in the path text, in that order. A path chosen in the dialog is written
 * straight into the same text view.
 */
package com.elvino.transfer.setting

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.kit.android.ui.view.click.ext.onClick as antiShake
import app.common.AppContext
import app.common.ExternalStorage
import app.common.StatisticsReporter
import app.common.util.getDisplayPath
import com.elvino.share.transfer.R as ShareR
import com.elvino.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.dialog.SdcardDialog

class SettingFragment : BaseFragment(ShareR.layout.frag_setting) {
  fun hideInput() {

  }


  override fun getNavigateId() = ShareR.id.settingFragment

  private fun initView() {
    requireView().findViewById<View>(R.id.toolbar).setBackgroundColor(AppContext.getColor(ShareR.color.colorPrimaryDark))
  }

  private fun initData() {
    requireView().findViewById<AppCompatTextView>(R.id.titleTv).setText(ShareR.string.setting)
  }

  private fun initListener() {
    // The back icon calls onBackPressed, so the icon and system back share the same handling.
    requireView().findViewById<AppCompatImageView>(R.id.backIv).setOnClickListener {
      onBackPressed()
    }
    // Before the dialog opens, a click event is reported with "true" or "false" for whether more
    // than one external storage directory exists. The dialog callback replaces the shown path with
    // the chosen one.
    requireView().findViewById<RelativeLayout>(R.id.sdcardRl).antiShake {
      StatisticsReporter.instance.reportClick("open_storage_dialog", "setting", mapOf("" to ExternalStorage.hasMultipleExternalDirs(requireContext()).toString()))
      SdcardDialog.show(requireContext(), this, "setting") { path ->
        requireView().findViewById<TextView>(R.id.locationPathTv).text = path
      }
    }
  }

  private fun initLiveData() {
    // Sets the initial text from getDisplayPath. Only the dialog callback updates this text
    // afterwards.
    requireView().findViewById<TextView>(R.id.locationPathTv).text = getDisplayPath()
  }

  override fun onDestroy() {
    super.onDestroy()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initView()
    initData()
    initListener()
    initLiveData()
  }

}
