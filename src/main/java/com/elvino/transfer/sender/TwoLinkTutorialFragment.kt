/*
 * Second page of the Wi-Fi tutorial. It shows another system Wi-Fi image, and back returns to the
 * first page. The settings area reports a click, then opens the system Wi-Fi settings through an
 * activity-result launcher.
 */
package com.elvino.transfer.sender

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.StatisticsReporter
import app.image.ImageLoaderHolder
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment

class TwoLinkTutorialFragment : BaseFragment(R.layout.frag_two_link_tutorial) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Same loader call as on the first page, with the second tutorial image.
        ImageLoaderHolder.getInstance().loadImageInFragment(this,
            requireView().findViewById<AppCompatImageView>(com.elvino.transfer.R.id.contentIv), R.mipmap.ic_open_system_wifi2)

        requireView().findViewById<AppCompatTextView>(com.elvino.transfer.R.id.titleTv)
            .setText(R.string.link_tutorial)

        requireView().findViewById<AppCompatImageView>(com.elvino.transfer.R.id.backIv)
            .setOnClickListener {
                onBackPressed()
            }

        requireView().findViewById<ConstraintLayout>(com.elvino.transfer.R.id.settingCl)
            .setOnClickListener {
                //上报
                StatisticsReporter.instance.reportSenderPage("click_manual_setting", null)

                val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                // If no activity on the device handles ACTION_WIFI_SETTINGS, resolveActivity
                // returns null and nothing launches, which avoids ActivityNotFoundException.
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    wifiLauncher.launch(intent)
                }
            }
    }

    /**
     * Registered as a field initializer, so it exists before the fragment is created; the returned
     * result is ignored.
     */
    private val wifiLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        }

    /**
     * Returns this page's destination id for BaseFragment.
     */
    override fun getNavigateId(): Int {
        return R.id.twoLinkTutorialFragment
    }
}
