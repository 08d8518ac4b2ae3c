/*
 * Binds one received APK row in a RecyclerView: it loads the package icon, fills in name and size,
 * and picks an install, upgrade or open action by comparing the archive with the device. A missing
 * name, package name or version code is derived from the file and written back onto the ApkFile,
 * so later binds reuse it. Edit mode, read from ReceiveRecordViewModel, swaps the action button
 * for a checkbox whose state comes from SenderFileSelectedViewModel. Every selection change calls
 * fragment.refresh() so the list redraws with the new state.
 */
package com.elvino.transfer.record.adapter.holder

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import app.analytics.ClickTracker
import app.analytics.ReceiveRecordTracker
import app.common.ApkInstaller
import app.common.AppContext
import app.common.FileUtils
import app.common.PackageHelper
import app.common.StatisticsReporter
import app.share.core.transfer.analytics.AnalyticsConfig
import app.image.ImageLoaderHolder

import com.elvino.share.transfer.R
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.record.ReceiveRecordAllFragment
import com.elvino.transfer.record.ReceiveRecordFragment
import com.elvino.transfer.record.viewmodel.ReceiveRecordViewModel

import kotlinx.android.extensions.LayoutContainer

import java.io.File

class ReceiveRecordApkHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    /**
     * Loaded once per holder and reused as the icon fallback for every bind.
     */
    val placeholder: Drawable? = AppContext.getDrawable(R.mipmap.ic_default_app)

    fun bind(
        bean: ApkFile,
        editModeViewModel: ReceiveRecordViewModel,
        senderFileSelectedViewModel: SenderFileSelectedViewModel,
        fragment: ReceiveRecordAllFragment
    ) {
        val imageLoader = ImageLoaderHolder.getInstance()
        imageLoader.loadApkWithFallback(
            containerView.findViewById(R.id.iconIv),
            bean.path,
            placeholder
        )
        containerView.findViewById<AppCompatTextView>(R.id.nameTv).text = bean.name
        // A blank name falls back to the file's last path segment and is stored on the bean, so
        // /sdcard/x/app.apk shows app.apk.
        if (TextUtils.isEmpty(bean.name)) {
            containerView.findViewById<AppCompatTextView>(R.id.nameTv).text = File(bean.filePath).name
            bean.name = File(bean.filePath).name
        }
        // When formatPathSize returns null, the size line shows an empty string.
        val descTv = FileUtils.formatPathSize(bean.path) ?: ""
        containerView.findViewById<TextView>(R.id.descTv).text = descTv

        // The package name is read from the archive only when it is missing, and an unreadable
        // archive leaves an empty string.
        if (bean.packageName.isNullOrEmpty()) {
            bean.packageName =
                PackageHelper.getArchiveInfo(bean.path)?.packageName ?: ""
        }
        // Install is offered when getApkSourceDir gives null or empty for the package name;
        // otherwise the branch below compares version codes.
        val isInstalled = PackageHelper.getApkSourceDir(bean.packageName).isNullOrEmpty()
        if (isInstalled) {
            containerView.findViewById<TextView>(R.id.operationButton)
                .setText(R.string.text_install)
            containerView.findViewById<TextView>(R.id.operationButton).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(view: View) {
                    // LinkedHashMap keeps the report's keys in insertion order.
                    val map: HashMap<String, String> = LinkedHashMap()
                    map["act"] = "transfer_install"
                    map["orderid"] = AnalyticsConfig.orderId
                    map["source_path"] = AnalyticsConfig.sourcePath.toString()
                    StatisticsReporter.reportEvent("act_click", map)
                    // The file may be deleted after the row was bound, so its existence is checked
                    // at click time rather than at bind time.
                    if (!File(bean.path).exists()) {
                        Toast.makeText(
                            AppContext.getContext(),
                            AppContext.getString(R.string.toast_file_deleted),
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    } else {
                        ClickTracker.trackFileRecordOpen(bean, "receive_record")
                        // 安装 APK
                        ApkInstaller.installApkFromUri(
                            itemView.context,
                            FileUtils.getFileUri(itemView.context, bean.path)
                        )
                    }
                }
            })
        } else {
            // Version code of the copy on the device, compared below with the archive's own.
            val localVersionCode = PackageHelper.getVersionCode(bean.packageName)!!
            // Zero marks an unknown version code, which is then read from the archive and cached
            // on the bean.
            if (bean.versionCode == 0L) {
                bean.versionCode = PackageHelper.getArchiveVersionCode(bean.path)
            }
            // Only a strictly newer archive offers upgrade: local 40 against archive 42 shows
            // upgrade, while 42 against 42, or 45 against 42, shows open.
            if (localVersionCode < bean.versionCode) {
                containerView.findViewById<TextView>(R.id.operationButton)
                    .setText(R.string.text_upgrade)
                containerView.findViewById<TextView>(R.id.operationButton).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(view: View) {
                        if (!File(bean.path).exists()) {
                            Toast.makeText(
                                AppContext.getContext(),
                                AppContext.getString(R.string.toast_file_deleted),
                                Toast.LENGTH_SHORT
                            ).show()
                            return
                        } else {
                            ClickTracker.trackFileRecordOpen(bean, "receive_record")
                            // 安装 APK
                            ApkInstaller.installApkFromUri(
                                itemView.context,
                                FileUtils.getFileUri(itemView.context, bean.path)
                            )
                        }
                    }
                })
            } else {
                containerView.findViewById<TextView>(R.id.operationButton)
                    .setText(R.string.text_open)
                containerView.findViewById<TextView>(R.id.operationButton).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(view: View) {
                        if (!File(bean.path).exists()) {
                            Toast.makeText(
                                AppContext.getContext(),
                                AppContext.getString(R.string.toast_file_deleted),
                                Toast.LENGTH_SHORT
                            ).show()
                            return
                        } else {
                            ClickTracker.trackFileRecordOpen(bean, "receive_record")
                            // Launches the installed app by its package name rather than opening
                            // the archive.
                            ApkInstaller.openApp(itemView.context, bean.packageName)
                        }
                    }
                })
            }
        }

        // Both branches set visibility on every bind because holders are recycled, and a null
        // LiveData value counts as not editable.
        if (editModeViewModel.isEditable().value == true) {
            containerView.findViewById<ImageView>(R.id.selectIv).visibility = View.VISIBLE
            // INVISIBLE keeps the button's space so the row layout does not shift when edit mode
            // toggles.
            containerView.findViewById<TextView>(R.id.operationButton).visibility = View.INVISIBLE

            if (senderFileSelectedViewModel.isSelect(bean)) {
                containerView.findViewById<AppCompatImageView>(R.id.selectIv)
                    .setImageResource(R.mipmap.ic_box_selected)
            } else {
                containerView.findViewById<AppCompatImageView>(R.id.selectIv)
                    .setImageResource(R.mipmap.ic_box_select)
            }
        } else {
            containerView.findViewById<ImageView>(R.id.selectIv).visibility = View.GONE
            containerView.findViewById<TextView>(R.id.operationButton).visibility = View.VISIBLE
        }
        // 设置长按事件
        containerView.setOnLongClickListener(object : View.OnLongClickListener {
            // A long press selects this file, asks the parent fragment to enter edit mode when
            // that parent is a ReceiveRecordFragment, then refreshes. Returning true consumes the
            // press so no click follows.
            override fun onLongClick(view: View): Boolean {
                ReceiveRecordTracker.trackReceiveRecordLongClick()
                senderFileSelectedViewModel.selectFile(bean, "receive_record_source")
                (fragment.getParentFragment() as? ReceiveRecordFragment)?.enterEdit()
                fragment.refresh()
                return true
            }
        })
        // 设置点击事件
        containerView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // In edit mode a tap toggles this file's selection and redraws; outside edit mode
                // a tap only shows a toast when the file no longer exists.
                if (editModeViewModel.isEditable().value == true) {
                    if (senderFileSelectedViewModel.isSelect(bean)) {
                        senderFileSelectedViewModel.unSelectFile(bean)
                    } else {
                        senderFileSelectedViewModel.selectFile(bean, "receive_record_source")
                    }
                    fragment.refresh()
                } else {
                    if (!File(bean.filePath).exists()) {
                        Toast.makeText(AppContext.getContext(), R.string.toast_file_deleted, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }
}
