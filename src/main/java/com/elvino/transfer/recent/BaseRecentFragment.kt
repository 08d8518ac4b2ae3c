/*
 * Base for recent-file fragments, sharing the current file selection with other apps. The
 * selection view model and the T view model come from the activity, so fragments in one activity
 * share those instances, while ClickSendOrReceiveVM belongs to each fragment. onStart records the
 * page name in the T view model, and shareFile turns the selection into Uris, clears it and opens
 * a chooser.
 */
package com.elvino.transfer.recent

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModelProvider
import app.common.FileUtils
import app.common.StatisticsReporter
import app.connectivity.NormalPermissionHelper
import app.sender.nav.SenderSettingLauncher
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.main.viewmodel.ClickSendOrReceiveVM
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM

open class BaseRecentFragment<T : BaseRecentFragmentVM>(
    @LayoutRes layoutRes: Int,
    vmClass: Class<T>
) : BaseFragment(layoutRes) {

    val senderFileSelectedViewModel : SenderFileSelectedViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SenderFileSelectedViewModel::class.java)
    }

    val clickSendOrReceiveVM: ClickSendOrReceiveVM by lazy {
        ViewModelProvider(this).get(ClickSendOrReceiveVM::class.java)
    }

    val senderSettingLauncher = SenderSettingLauncher(this)

    /** 权限 */
    val normalPermissionHelper: NormalPermissionHelper = NormalPermissionHelper(this)

    val permissionArray: Array<String> by lazy {
        arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    /** VM */
    val baseRecentFragmentVM : T by lazy { ViewModelProvider(requireActivity()).get(vmClass) }

    override fun onStart() {
        // Set before super.onStart() on every start; since the view model is activity-scoped, it
        // holds the name of the last fragment started.
        baseRecentFragmentVM.pageName = pageName()
        super.onStart()
    }

    /**
     * 分享
     */
    fun shareFile(): Boolean {
        if (senderFileSelectedViewModel.fileCount > 0) {
            // Each selected file goes to EXTRA_STREAM as a content Uri of the app's file provider.
            val uriList = senderFileSelectedViewModel.selectFileList.map {
                FileUtils.getFileUri(requireContext(), it.filePath)
            }.toMutableList() as ArrayList<Uri>
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND_MULTIPLE
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
            // A wildcard type lets the chooser offer targets for any mix of file kinds.
            sendIntent.type = "*/*"
            StatisticsReporter.reportClick("edit_more_shareon", pageName(), null)
            // The selection is cleared before the chooser opens; the intent already holds the Uri
            // list built above.
            senderFileSelectedViewModel.clearSelectFileList()
            startActivity(Intent.createChooser(sendIntent, null))
            return true
        } else {
            Toast.makeText(requireActivity(),getString(R.string.text_please_select_file), Toast.LENGTH_SHORT).show()
            return false
        }
    }
}
