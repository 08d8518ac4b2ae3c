/*
 * Lets the user choose internal storage or a secondary storage volume as the save location, then
 * stores that choice. savePath holds the pending choice. onViewCreated seeds it from
 * SavePathHelper, the two row click handlers change it, and updateUI redraws the check icons and
 * row visibility from it. Only the positive button commits it: it writes SavePathHelper's fields
 * and the "spfile" preferences, then calls the positive callback and dismisses. The setters return
 * the dialog so calls can be chained before it is shown.
 */
package com.elvino.transfer.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.Fragment
import app.common.util.getDisplayPath
import e.a.a.sdcard.dialog.showSdcardDialogCoroutine
import app.common.AppContext
import app.base.common.transfer.storage.path.SavePathHelper
import app.kit.android.ui.view.click.ext.onClick as setClickListener
import com.elvino.share.transfer.R
import com.elvino.transfer.R as TransferR
import java.io.File

/**
 * 保存路径选择
 */
class SdcardDialog(var rateVault: Int = -1, var pageFrom: String) : AppCompatDialogFragment() {
    /**
     * Pending choice. It stays null until onViewCreated fills it, and it is compared by exact
     * string with the default path and with the secondary volume's "elviNo" folder to decide which
     * row is checked.
     */
    var savePath: String? = null
    var isOnSdcard = false
    var displayPath: String? = null
    var rateStarCallback : ((SdcardDialog, rateValue: Int, source: Int) -> Unit)? = null
    private var positiveCallback: ((SdcardDialog) -> Unit)? = null
    private var negativeCallback: ((SdcardDialog) -> Unit)? = null

    /**
     * Returns the dialog for chaining. Call it before the view is created, because onCreateView
     * copies isCancelable into the outside-touch setting only once.
     */
    fun canCancelable(canCancelable: Boolean):SdcardDialog{
        this.isCancelable = canCancelable
        return this
    }

    companion object {
        /** Lets the user pick where received files go; onSaved gets the path to show once saved. */
        fun show(context: Context, fragment: Fragment, pageFrom: String, onSaved: (String) -> Unit) {
            fragment.showSdcardDialogCoroutine(-1, pageFrom) { onSaved(getDisplayPath()) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The dialog and its window already exist when the view is inflated, so the window
        // background and animation can be set here.
        dialog?.let {
            it.window?.let {
                it.setBackgroundDrawableResource(android.R.color.transparent)
                it.setWindowAnimations(R.style.animate_dialog)
                dialog?.setCanceledOnTouchOutside(isCancelable)
            }
        }
        return inflater.inflate(R.layout.dialog_sdcard, container)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null or empty path means the caller preset none, so the stored save path is used; a
        // path set before showing is kept.
        if (TextUtils.isEmpty(savePath)) {
            savePath = SavePathHelper.getSavePath()
        }

        updateUI()
        requireView().findViewById<TextView>(TransferR.id.button_positive).setOnClickListener {
            // With an empty path nothing is written, but the callback still runs and the dialog
            // still closes.
            if (!TextUtils.isEmpty(savePath)) {
                var file = File(savePath!!)
                if (!file.exists()) {
                    file.mkdirs()
                }
                // Each commit writes synchronously, so the stored values are in place before
                // positiveCallback runs.
                SavePathHelper.currentSavePath = savePath!!
                AppContext.getContext().getSharedPreferences("spfile", Context.MODE_PRIVATE)
                    .edit().putString("save_path", savePath).commit()
                // Any path other than the default counts as the SD card. For example, the
                // secondary "elviNo" folder gives saveOnSdcard 1 and a display path from
                // toSdcardPath, while the default path gives 0 and the internal display path.
                if (savePath == SavePathHelper.getDefaultSavePath()) {
                    SavePathHelper.displaySavePath = SavePathHelper.getInternalDisplayPath()
                    AppContext.getContext()
                        .getSharedPreferences("spfile", Context.MODE_PRIVATE)
                        .edit()
                        .putString("display_save_path", SavePathHelper.displaySavePath)
                        .commit()
                    SavePathHelper.saveOnSdcard = 0
                } else {
                    SavePathHelper.displaySavePath = SavePathHelper.toSdcardPath(savePath!!)
                    AppContext.getContext()
                        .getSharedPreferences("spfile", Context.MODE_PRIVATE)
                        .edit()
                        .putString("display_save_path", SavePathHelper.displaySavePath)
                        .commit()
                    SavePathHelper.saveOnSdcard = 1
                }
                AppContext.getContext().getSharedPreferences("spfile", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("save_on_sdcard", SavePathHelper.saveOnSdcard)
                    .commit()
            }
            // The callback receives this dialog, so it can read the confirmed savePath before
            // dismissal.
            positiveCallback?.invoke(this)
            dismissAllowingStateLoss()
        }

        val internalLl = requireView().findViewById<LinearLayout>(TransferR.id.internalLl)
        internalLl.setClickListener {
            requireView().findViewById<ImageView>(TransferR.id.internalSelectIv)
                .setImageResource(R.mipmap.bt_pop_checked)
            requireView().findViewById<ImageView>(TransferR.id.sdcardSelectIv)
                .setImageResource(R.mipmap.bt_pop_uncheck)
            // Only savePath and the icons change here; nothing is stored until the positive button
            // is pressed.
            savePath = SavePathHelper.getDefaultSavePath()
        }

        val sdcardLl = requireView().findViewById<LinearLayout>(TransferR.id.sdcardLl)
        sdcardLl.setClickListener {
            // Index 0 is the primary external storage and index 1 the first secondary volume; only
            // index 1 is used.
            val filesArray = requireContext().getExternalFilesDirs(null)
            // An unavailable storage device shows up as a null entry
            if (filesArray.size <= 1 || filesArray[1] == null) {
                // If the card is gone, the dialog falls back to internal storage, hides the SD row
                // and tells the user, so a card path that no longer exists cannot be confirmed.
                requireView().findViewById<ImageView>(TransferR.id.internalSelectIv)
                    .setImageResource(R.mipmap.bt_pop_checked)
                requireView().findViewById<ImageView>(TransferR.id.sdcardSelectIv)
                    .setImageResource(R.mipmap.bt_pop_uncheck)
                requireView().findViewById<LinearLayout>(TransferR.id.sdcardLl).visibility = View.GONE
                Toast.makeText(
                    requireContext(),

                    AppContext.getString2(
                        R.string.sdcard_be_removed
                    ), Toast.LENGTH_SHORT
                ).show()
                savePath = SavePathHelper.getDefaultSavePath()
                updateUI()
                return@setClickListener
            }
            // Must build the same string as updateUI, for example "<card files dir>/elviNo", or
            // the SD card check icon will not match.
            var tempPath = filesArray[1].absolutePath + File.separator + "elviNo"
            requireView().findViewById<ImageView>(TransferR.id.internalSelectIv)
                .setImageResource(R.mipmap.bt_pop_uncheck)
            requireView().findViewById<ImageView>(TransferR.id.sdcardSelectIv)
                .setImageResource(R.mipmap.bt_pop_checked)
            savePath = tempPath
            updateUI()
        }
    }



    fun setPositiveCallback(positiveCallback: ((SdcardDialog) -> Unit)?): SdcardDialog {
        this.positiveCallback = positiveCallback
        return this
    }

    fun setNegativeCallback(negativeCallback: ((SdcardDialog) -> Unit)?): SdcardDialog {
        this.negativeCallback = negativeCallback
        return this
    }

    /**
     * Internal is checked only when savePath equals the default path. The SD card row is shown and
     * checked only when a secondary volume exists and savePath equals its "elviNo" folder.
     */
    fun updateUI() {
        // Every call sets the icons and visibility from savePath and the current volumes, so it
        // can be run after any change to either.
        requireView().findViewById<TextView>(TransferR.id.internalStoragePathTv)
            .setText(SavePathHelper.getInternalDisplayPath())
        if (savePath == SavePathHelper.getDefaultSavePath()) {
            requireView().findViewById<ImageView>(TransferR.id.internalSelectIv)
                .setImageResource(R.mipmap.bt_pop_checked)
            requireView().findViewById<ImageView>(TransferR.id.sdcardSelectIv)
                .setImageResource(R.mipmap.bt_pop_uncheck)
        } else {
            requireView().findViewById<ImageView>(TransferR.id.internalSelectIv)
                .setImageResource(R.mipmap.bt_pop_uncheck)
        }
        // Size 1, or a null second entry, means there is no usable secondary volume, so the row is
        // hidden and only internal storage can be picked.
        val filesArray = requireContext().getExternalFilesDirs(null)
        var tempPath = ""
        if (filesArray.size > 1 && filesArray[1] != null) {
            requireView().findViewById<LinearLayout>(TransferR.id.sdcardLl).visibility = View.VISIBLE
            tempPath = filesArray[1].absolutePath + File.separator + "elviNo"
            // The label shows toSdcardPath of the folder, while the raw path is what savePath is
            // compared with.
            requireView().findViewById<TextView>(TransferR.id.sdcardStoragePathTv)
                .setText(SavePathHelper.toSdcardPath(filesArray[1].absolutePath + File.separator + "elviNo"))
            if (savePath == tempPath) {
                requireView().findViewById<ImageView>(TransferR.id.internalSelectIv)
                    .setImageResource(R.mipmap.bt_pop_uncheck)
                requireView().findViewById<ImageView>(TransferR.id.sdcardSelectIv)
                    .setImageResource(R.mipmap.bt_pop_checked)
            } else {
                requireView().findViewById<ImageView>(TransferR.id.sdcardSelectIv)
                    .setImageResource(R.mipmap.bt_pop_uncheck)
            }
        } else {
            requireView().findViewById<LinearLayout>(TransferR.id.sdcardLl).visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
