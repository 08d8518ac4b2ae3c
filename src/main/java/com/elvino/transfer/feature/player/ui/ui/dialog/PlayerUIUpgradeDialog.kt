/*
 * Shows an upgrade prompt whose close and upgrade buttons are handled by UpgradeClickListener, and
 * logs an encrypt_play_guide impression. The upgrade path calls launchApp with a link and an
 * optional package taken from remote config, falling back to shareLine for the link. launchApp
 * opens an ACTION_VIEW intent only when some activity resolves it. closeListener runs on any
 * dismissal once show has been called.
 */
package com.elvino.transfer.feature.player.ui.ui.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import app.stats.event.EventBuilder
import app.activation.state.Logger2
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseDialog

class PlayerUIUpgradeDialog(context: Context, var closeListener: () -> Unit) :
    BaseDialog(context) {

    private fun isExistIntent(context: Context, intent: Intent): Boolean {
        // Checks for at least one matching activity, so launchApp does not call startActivity for
        // an intent that nothing can handle.
        var resolveAppList = context.packageManager.queryIntentActivities(intent, 0x00000001)
        return resolveAppList != null && resolveAppList.size > 0
    }

    fun launchApp(context: Context, packageName: String?, url: String?) {
        // A null or empty url returns without doing anything; an empty package leaves the intent
        // open to any matching app.
        if (TextUtils.isEmpty(url)) return
        val intent = Intent(Intent.ACTION_VIEW)
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName)
        }
        intent.data = Uri.parse(url)
        // Exceptions from resolving or starting the activity are printed and swallowed, so a
        // failed launch leaves the dialog as it was.
        try {
            if (isExistIntent(context, intent)) {
                context.startActivity(intent)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.ivClose)!!.setOnClickListener(UpgradeClickListener(0, this))
        findViewById<Button>(R.id.btnUpgrade)!!.setOnClickListener(UpgradeClickListener(1, this))
        Logger2.analytics<EventBuilder>("encrypt_play_guide").apply {
            param("act", "imp")
        }.send()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_player_ui_dialog_upgrade
    }

    override fun show() {
        super.show()
        // Registered in show rather than initView, so it is set again on each show and fires for
        // button and other dismissals alike.
        setOnDismissListener {
            closeListener.invoke()
        }
    }

    /**
     * 手动拼接分享链接
     */
    fun shareLine(): String {
        // Store page link built from the host app's package name, used as the default deeplink.
        return "https://play.google.com/store/apps/details?id=${context.packageName}"
    }
}
