/*
 * Binds one group header row in the search result list. The row shows the child count, an expand
 * arrow, a category title and icon taken from the group's first child, and a checkbox that is
 * ticked only when every child is selected. The click listeners are attached once in init and
 * reused across rebinds. Each click tags the view as a check or open click and forwards it with
 * the holder's current position and the model from the last bind, so bind must run before any
 * click can be handled.
 */
package com.elvino.transfer.search.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elvino.share.transfer.R
import com.elvino.transfer.R as TransferR
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.HeaderMainModel
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile
import com.elvino.transfer.search.viewmodel.SearchViewModel

import app.transfer.permission.ItemClickListener
import app.common.AppContext
import app.activation.state.Logger2
import app.image.ImageLoaderHolder
import app.transfer.file.LocalFile
import util.text.StringFormatter

import kotlinx.android.extensions.LayoutContainer

class SearchHeaderHolder  constructor(itemView: View,
                                      itemClickListener: ItemClickListener<HeaderMainModel<BaseFile>>?
) : RecyclerView.ViewHolder(itemView), LayoutContainer {
    override val containerView: View?
        get() = itemView

    /**
     * Written by bind and read by ClickListener at click time. Reading it before the first bind
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var headerMainModel:HeaderMainModel<BaseFile>


    init {
        // Listeners are attached only when a listener is supplied. They hold the holder rather
        // than a model, so after recycling they report whichever model was bound last.
        itemClickListener?.let {
            // Only index 1, the select box, changes behaviour. Indexes 0 and 2 both produce an
            // open click.
            containerView!!.findViewById<LinearLayout>(TransferR.id.mediaHeadLl).setOnClickListener(ClickListener(0,this, it))
            containerView!!.findViewById<ImageView>(TransferR.id.selectIv).setOnClickListener(ClickListener(1,this, it))
            containerView!!.findViewById<TextView>(TransferR.id.titleTv).setOnClickListener(ClickListener(2,this, it))
        }
    }

    fun bind(bean:HeaderMainModel<BaseFile>,
             viewModel: SearchViewModel,
             senderFileSelectedViewModel:SenderFileSelectedViewModel){
        headerMainModel = bean
        val number = bean.number
        containerView!!.findViewById<TextView>(TransferR.id.numberTv).text ="($number)"
        val expandedGroup = viewModel.isExpandedGroup(bean.title)
        // Only a true result shows the down arrow. Any other result shows the right arrow.
        if (expandedGroup==true){
            containerView!!.findViewById<ImageView>(TransferR.id.arrowIv).setImageResource(R.mipmap.ic_fold_down)
        }else{
            containerView!!.findViewById<ImageView>(TransferR.id.arrowIv).setImageResource(R.mipmap.ic_fold_right)
        }

        // Throws if childList is empty, so every header needs at least one child. Only the first
        // child picks the category, so a group is treated as a single type.
        val f = bean.childList[0]

        // There is no final else branch. If no type matches, the title and icon keep whatever a
        // previous bind put on this recycled view.
        if (f is PhotoFile) {
            containerView!!.findViewById<TextView>(TransferR.id.titleTv).text = AppContext.getString(R.string.images)
            ImageLoaderHolder.getInstance().loadFile(containerView!!.findViewById<ImageView>(TransferR.id.imageIconIv), f.filePath)
        } else if (f is VideoFile) {
            containerView!!.findViewById<TextView>(TransferR.id.titleTv).text = AppContext.getString(R.string.videos)
            ImageLoaderHolder.getInstance().loadFile(containerView!!.findViewById<ImageView>(TransferR.id.imageIconIv), f.filePath)
        } else if (f is AudioFile) {
            containerView!!.findViewById<TextView>(TransferR.id.titleTv).text = AppContext.getString(R.string.audios)
            ImageLoaderHolder.getInstance().loadResource(containerView!!.findViewById<ImageView>(TransferR.id.imageIconIv),R.mipmap.ic_music_folder_24)
        } else if (f is ApkFile) {
            StringFormatter.setTextWithResource(containerView!!.findViewById<TextView>(TransferR.id.titleTv), "titleTv", R.string.apks)
            // The app icon is read from the APK at filePath. A null result falls back to the
            // default app icon.
            val loadApkBitmap = Logger2.loadApkBitmap(containerView!!.findViewById<ImageView>(TransferR.id.imageIconIv).context, f.filePath)

            if (loadApkBitmap!=null){
                ImageLoaderHolder.getInstance().loadBitmap(containerView!!.findViewById<ImageView>(TransferR.id.imageIconIv),loadApkBitmap)
            }else{
                ImageLoaderHolder.getInstance().loadResource(containerView!!.findViewById<ImageView>(TransferR.id.imageIconIv),R.mipmap.ic_default_app)
            }
        } else if (f is LocalFile) {
            containerView!!.findViewById<TextView>(TransferR.id.titleTv).text = AppContext.getString(R.string.files)
            ImageLoaderHolder.getInstance().loadResource(containerView!!.findViewById<ImageView>(TransferR.id.imageIconIv),R.mipmap.ic_folder)
        }

        // The box is ticked only if every child is selected. For example, 3 of 4 selected shows
        // the empty box.
        val allSelected = bean.childList.all { senderFileSelectedViewModel.isSelect(it) }

        if (allSelected){
            containerView!!.findViewById<ImageView>(TransferR.id.selectIv).setImageResource(R.mipmap.ic_box_selected)
        }else{
            containerView!!.findViewById<ImageView>(TransferR.id.selectIv).setImageResource(R.mipmap.ic_box_select)
        }
    }

    class ClickListener  constructor(
        private val index: Int,
        private val holder: SearchHeaderHolder,
        private val listener: ItemClickListener<HeaderMainModel<BaseFile>>
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The select box marks a check click, header and title mark an open click
            if (index == 1) {
                // The tag is rewritten on every click, so the receiving listener tells the click
                // kind from v.tag.
                v!!.tag = CLICK_MARK_CHECK
            } else {
                v!!.tag = CLICK_MARK_OPEN
            }
            // adapterPosition is RecyclerView.NO_POSITION (-1) while the holder is detached from a
            // layout pass, so the receiver may see -1.
            listener.onItemClick(v, holder.adapterPosition,holder.headerMainModel)
        }

    }

    /**
     * Values put in the clicked view's tag for ItemClickListener to compare against.
     */
    companion object {
        const val CLICK_MARK_CHECK = "check"
        const val CLICK_MARK_OPEN = "open"
    }
}
