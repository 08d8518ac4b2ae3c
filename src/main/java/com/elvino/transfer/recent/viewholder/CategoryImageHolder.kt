/*
 * Binds one grid row of up to four images into the first four children of a ConstraintLayout and
 * shows a selection checkbox on each filled cell while edit mode is on. Each tap reads edit mode
 * at that moment. In edit mode a tap toggles the image in SenderFileSelectedViewModel. Outside
 * edit mode it reports an open event and passes a detail bundle to BaseRecentFragmentVM. A long
 * press always selects the image and turns edit mode on.
 */
package com.elvino.transfer.recent.viewholder

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.common.AppContext
import app.common.StatisticsReporter
import app.image.ImageLoaderHolder
import app.transfer.navigation.FileAnalytics
import app.transfer.permission.FileTypeChecker
import app.transfer.permission.ItemClickListener
import com.elvino.share.transfer.R
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import util.text.StringFormatter
import kotlinx.android.extensions.LayoutContainer
import java.io.File

class CategoryImageHolder(override val containerView: View, itemClickListener: ItemClickListener<MediaFile>? = null) :
    RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    private var mediaFile: MediaFile? = null

    fun bind(
        images: List<BaseFile>,
        showList: List<BaseFile>,
        editModeViewModel: EditModeViewModel,
        senderFileSelectedViewModel: SenderFileSelectedViewModel,
        baseRecentFragmentVM: BaseRecentFragmentVM
    ) {
        // The row layout holds four image cells as its first children
        for (i in 0..3) {
            containerView.apply {
                // The cast requires the row root to be a ConstraintLayout; any other root throws
                // ClassCastException on the first bind.
                val baseView = (containerView as ConstraintLayout)
                val childView = baseView.getChildAt(i)
                val imageIv = childView.findViewById<ImageView>(R.id.imageIv)
                val cb = childView.findViewById<ImageView>(R.id.selectImgItemCb)
                // Cells past the end of images become INVISIBLE rather than GONE, so they keep
                // their space and the row stays aligned; with two images, cells 2 and 3 are
                // hidden.
                if (images.size > i) {
                    childView.visibility = View.VISIBLE
                    ImageLoaderHolder.getInstance().loadUrlWithFallback(
                        imageIv,
                        images[i].filePath,
                        AppContext.getDrawable(R.color.color_video_item_default)
                    )
                    // A null edit-mode value counts as off, because only an explicit true shows
                    // the checkbox.
                    if (editModeViewModel.enterEditMode.value == true) {
                        cb.visibility = View.VISIBLE
                        if (senderFileSelectedViewModel.isSelect(images[i])) {
                            cb.setImageResource(R.mipmap.ic_box_selected)
                        } else {
                            cb.setImageResource(R.mipmap.ic_image_item_check)
                        }
                    } else {
                        cb.visibility = View.GONE
                    }
                } else {
                    childView.visibility = View.INVISIBLE
                }

                // The listener reads edit mode when the cell is tapped, not when it is bound, so a
                // switch into edit mode applies even before the row is rebound.
                childView.setOnClickListener {
                    if (editModeViewModel.enterEditMode.value == true) {
                        if (senderFileSelectedViewModel.isSelect(images[i])) {
                            senderFileSelectedViewModel.unSelectFile(images[i])
                            // After unselecting, edit mode is set to true again, so it stays on
                            // even when the selection becomes empty.
                            editModeViewModel.enterEditMode(true)
                        } else {
                            senderFileSelectedViewModel.selectFile(
                                images[i],
                                "recent"
                            )
                            editModeViewModel.enterEditMode(true)
                        }
                    } else {
                        // Outside edit mode every item in images must be a PhotoFile, or this cast
                        // throws.
                        val photoFile = (images[i] as PhotoFile)
                        // A blank stored MIME type falls back to a lookup from the file path.
                        val mimeType = if (photoFile.mimeType.isNotBlank()) {
                            photoFile.mimeType
                        } else {
                            FileTypeChecker.FileTypes.getMimeType(photoFile.path)
                        }
                        FileAnalytics.reportFileOpen(
                            "image",
                            editModeViewModel.pageName,
                            mimeType,
                            editModeViewModel.tabName
                        )
                        navigateToDetail(images[i] as PhotoFile, showList, baseRecentFragmentVM)
                    }
                }
                childView.setOnLongClickListener {
                    senderFileSelectedViewModel.selectFile(images[i], "recent")
                    val mapData = mutableMapOf<String, String>()
                    mapData["act"] = "long_click_file_edit"
                    StatisticsReporter.sendEvent("act_click", mapData)
                    editModeViewModel.enterEditMode(true)
                    // Returning true consumes the long press, so the click listener does not also
                    // run.
                    return@setOnLongClickListener true
                }
            }
        }
    }

    /**
     * Builds a MediaFolder from the tapped file's parent directory and the whole showList. If the
     * file is gone it shows a toast and stops. Otherwise it bundles the file and folder and asks
     * the view model to navigate.
     */
    private fun navigateToDetail(
        file: MediaFile,
        list: List<BaseFile>,
        vm: BaseRecentFragmentVM
    ) {
        // The non-null assertion throws if the path has no parent directory.
        val folder = MediaFolder(File(file.path).parent!!)
        // Every entry in showList must be a PhotoFile, not only the tapped one, or this cast
        // throws.
        folder.addAlbumFileAll(list.map { it as PhotoFile }.toList())
        // The existence check runs only after the folder is built, so a bad list still throws
        // before a deleted file is noticed.
        if (!File(file.path).exists()) {
            StringFormatter.showToast(R.string.toast_file_is_deleted, AppContext.getContext(), 0)
            return
        }
        val bundle = Bundle().apply {
            putParcelable("mediaFile", file)
            putParcelable("mediaFolder", folder)
            // Navigation always starts with no preselected indices.
            putIntegerArrayList("selectedIndexList", ArrayList())
            putBoolean("hide_info_icon", false)
            putBoolean("file_manager", true)
        }
        StatisticsReporter.reportPageRefer(
            "open_file",
            vm.pageName,
            mapOf()
        )
        vm.navigateToDetail(bundle)
    }

    companion object {
        val CLICK_MARK_CHECK = "check"
        val CLICK_MARK_OPEN = "open"
    }
}
