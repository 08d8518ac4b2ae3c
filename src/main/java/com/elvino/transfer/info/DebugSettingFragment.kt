package com.elvino.transfer.info

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.common.AppContext
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.model.DebugSetting

/** The debug page that About's menu opens: switches the sender pages' connect log window. */
class DebugSettingFragment : BaseFragment(R.layout.frag_debug_setting) {

    private fun showSendDebugWindow() {
        requireView().findViewById<ImageView>(R.id.debugSelectIv).setImageResource(
            if (DebugSetting.isSendDebugWindow) R.mipmap.bt_pop_checked else R.mipmap.bt_pop_uncheck
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.toolbar).setBackgroundColor(AppContext.getColor(R.color.colorPrimaryDark))
        view.findViewById<AppCompatTextView>(R.id.titleTv).text = "debug setting"
        view.findViewById<AppCompatImageView>(R.id.backIv).setOnClickListener { onBackPressed() }
        (view.findViewById<View>(R.id.debugTitleTv).parent as View).setOnClickListener {
            DebugSetting.isSendDebugWindow = !DebugSetting.isSendDebugWindow
            showSendDebugWindow()
        }
        showSendDebugWindow()
    }

    override fun getNavigateId(): Int {
        return R.id.debugSettingFragment
    }
}
