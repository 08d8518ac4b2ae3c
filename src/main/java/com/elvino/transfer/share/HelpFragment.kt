package com.elvino.transfer.share

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.kit.android.ui.view.click.ext.onClick
import app.nav.help.ActionHelpToInviteInstall
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment

/**
 * How to install the app on a friend's phone and connect to it (helpFragment). Arguments:
 * isHasInviteButton shows the way on to the invite page, from is handed on to it.
 */
class HelpFragment : BaseFragment(R.layout.frag_help) {

    override fun getNavigateId(): Int = R.id.helpFragment

    override fun pageName() = "help"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        view.findViewById<AppCompatTextView>(R.id.titleTv).setText(R.string.help_title)
        view.findViewById<AppCompatImageView>(R.id.backIv).onClick { onBackPressed() }
        val invite = view.findViewById<AppCompatTextView>(R.id.inviteInstallTv)
        invite.visibility = if (args.getBoolean("isHasInviteButton")) View.VISIBLE else View.GONE
        invite.onClick { navigate(ActionHelpToInviteInstall(args.getString("from") ?: "")) }
    }
}
