/*
 * Turns a list of FileGroup objects into a flat list of row models and binds each row to a typed
 * RecyclerView holder. notifyDataSetChanged(dataList) stores the groups, and notifyDataChanged()
 * rebuilds from the stored ones; both run the subclass's convertToAdapterModel before refreshing.
 * getItemViewType maps each row model's class to a view type, onCreateViewHolder inflates a layout
 * for that type, and onBindViewHolder casts the model back and hands it to the holder along with
 * the view models. Adapter positions are offset by headerCount, which each subclass defines.
 */
package com.elvino.transfer.recent

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.transfer.file.LocalFile
import com.elvino.share.transfer.R
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.model.VideoFile
import com.elvino.transfer.recent.viewholder.CategoryApkHolder
import com.elvino.transfer.recent.viewholder.CategoryDividerHolder
import com.elvino.transfer.recent.viewholder.CategoryDocsHolder
import com.elvino.transfer.recent.viewholder.CategoryGroupHolder
import com.elvino.transfer.recent.viewholder.CategoryImageHolder
import com.elvino.transfer.recent.viewholder.CategoryImagePaddingHolder
import com.elvino.transfer.recent.viewholder.CategoryMusicHolder
import com.elvino.transfer.recent.viewholder.CategoryVideoHolder
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import com.elvino.transfer.recent.viewmodel.EditModeViewModel

abstract class BaseRecentAdapter(
    context: Context,
    editModeViewModel: EditModeViewModel,
    senderFileSelectedViewModel: SenderFileSelectedViewModel,
    baseRecentFragmentVM: BaseRecentFragmentVM
) : BaseAdapter(context) {
    /**
     * View Type：分类
     */
    var VIEW_TYPE_CATEGORY = 0
        /**
         * Only this class can reassign it; getItemViewType returns it when no model class matches.
         */
        private set
    val VIEW_TYPE_RECENT = 1
    val VIEW_TYPE_GROUP = 2
    val VIEW_TYPE_MUSIC = 3
    val VIEW_TYPE_VIDEO = 4
    val VIEW_TYPE_IMAGE = 5
    val VIEW_TYPE_APP = 6
    val VIEW_TYPE_DOCS = 7
    val VIEW_TYPE_DIVIDER = 8 // 分隔符
    val VIEW_TYPE_IMAGE_PADDING = 9 // Image 占行

    /**
     * VM
     */
    var editModeViewModel: EditModeViewModel = editModeViewModel
    var senderFileSelectedViewModel: SenderFileSelectedViewModel = senderFileSelectedViewModel

    /**
     * Passed to group, video and image holders only; music, APK and docs holders get just the
     * first two view models.
     */
    var baseRecentFragmentVM: BaseRecentFragmentVM = baseRecentFragmentVM

    /**
     * List
     */
    var fileGroupList: List<FileGroup>? = ArrayList()
    /**
     * Flattened row models rebuilt from fileGroupList by convertToAdapterModel; entries may be
     * FileGroup headers, file objects, or the ImageItem, ImagePaddingItem and DividerItem classes
     * below, and index i here is adapter position i + headerCount.
     */
    var adapterModelList: List<Any> = ArrayList()

    /**
     * 页头个数，根据不同的Fragment有所不同
     *
     * @return 个数
     */
    abstract val headerCount: Int

    /**
     * 重写该方法 ItemViewType 比给值
     */
    override fun getItemViewType(position: Int): Int {
        // Checks run in order and the first match wins; a model matching none keeps
        // VIEW_TYPE_CATEGORY, which onCreateViewHolder inflates as a group row. With headerCount
        // 2, position 5 reads adapterModelList[3].
        var viewType = VIEW_TYPE_CATEGORY
        if (adapterModelList[position - headerCount] is FileGroup) { // 小标题分组
            viewType = VIEW_TYPE_GROUP
        } else if (adapterModelList[position - headerCount] is AudioFile) {
            viewType = VIEW_TYPE_MUSIC
        } else if (adapterModelList[position - headerCount] is VideoFile) {
            viewType = VIEW_TYPE_VIDEO
        } else if (adapterModelList[position - headerCount] is ImageItem) { // 图片
            viewType = VIEW_TYPE_IMAGE
        } else if (adapterModelList[position - headerCount] is ApkFile) { // Apk
            viewType = VIEW_TYPE_APP
        } else if (adapterModelList[position - headerCount] is LocalFile) {
            viewType = VIEW_TYPE_DOCS
        } else if (adapterModelList[position - headerCount] is ImagePaddingItem) {
            viewType = VIEW_TYPE_IMAGE_PADDING
        } else if (adapterModelList[position - headerCount] is DividerItem) {
            viewType = VIEW_TYPE_DIVIDER
        }
        return viewType
    }

    /**
     * 显示状态改变的时候需要调这个方法
     */
    fun notifyDataChanged() {
        // Reuses the stored groups, so state changes redraw without new data; throws if
        // fileGroupList has been set to null.
        adapterModelList = convertToAdapterModel(fileGroupList!!)
        super.notifyDataSetChanged()
    }

    /**
     * 将真实数据集转换成 AdapterModel 集
     */
    abstract fun convertToAdapterModel(fileGroups: List<FileGroup>): List<Any>

    override fun notifyDataSetChanged(dataList: List<FileGroup>) {
        // Kept so a later notifyDataChanged() can rebuild rows from the same groups.
        fileGroupList = dataList
        adapterModelList = convertToAdapterModel(dataList)
        // The no-argument refresh makes RecyclerView rebind every row.
        super.notifyDataSetChanged()
    }

    /**
     * OnBindViewHolder
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each check is independent and casts the row model at the same shifted index; divider and
        // image-padding holders match no branch and get no data bound.
        if (holder is CategoryGroupHolder) {
            holder.bind(
                adapterModelList[position - headerCount] as FileGroup,
                editModeViewModel,
                senderFileSelectedViewModel,
                baseRecentFragmentVM
            )
        }
        if (holder is CategoryMusicHolder) {
            // Music rows also receive their index within adapterModelList, not the adapter
            // position.
            holder.bind(
                adapterModelList[position - headerCount] as AudioFile,
                position - headerCount,
                editModeViewModel,
                senderFileSelectedViewModel
            )
        }
        if (holder is CategoryVideoHolder) {
            holder.bind(
                adapterModelList[position - headerCount] as VideoFile,
                editModeViewModel,
                senderFileSelectedViewModel,
                baseRecentFragmentVM
            )
        }
        if (holder is CategoryImageHolder) {
            // An image row carries two lists of files, both taken from the ImageItem and passed to
            // the holder.
            holder.bind(
                (adapterModelList[position - headerCount] as ImageItem).images,
                (adapterModelList[position - headerCount] as ImageItem).showList,
                editModeViewModel,
                senderFileSelectedViewModel,
                baseRecentFragmentVM
            )
        }
        if (holder is CategoryApkHolder) {
            holder.bind(adapterModelList[position - headerCount] as ApkFile, editModeViewModel, senderFileSelectedViewModel)
        }
        if (holder is CategoryDocsHolder) {
            holder.bind(adapterModelList[position - headerCount] as LocalFile, editModeViewModel, senderFileSelectedViewModel)
        }
    }

    /**
     * CreateViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // Each view type picks its own layout; the group type and any unmatched type both inflate
        // item_menu_main into a CategoryGroupHolder.
        if (viewType == VIEW_TYPE_GROUP) {
            val layout = inflater.inflate(R.layout.item_menu_main, parent, false)
            holder = CategoryGroupHolder(layout)
        } else if (viewType == VIEW_TYPE_MUSIC) {
            val layout = inflater.inflate(R.layout.category_item_media, parent, false)
            holder = CategoryMusicHolder(layout)
        } else if (viewType == VIEW_TYPE_VIDEO) {
            val layout = inflater.inflate(R.layout.category_item_video, parent, false)
            holder = CategoryVideoHolder(layout)
        } else if (viewType == VIEW_TYPE_IMAGE) {
            val layout = inflater.inflate(R.layout.category_item_images, parent, false)
            holder = CategoryImageHolder(layout)
        } else if (viewType == VIEW_TYPE_APP) {
            val layout = inflater.inflate(R.layout.category_item_apk, parent, false)
            holder = CategoryApkHolder(layout)
        } else if (viewType == VIEW_TYPE_DOCS) {
            val layout = inflater.inflate(R.layout.category_item_docs, parent, false)
            holder = CategoryDocsHolder(layout)
        } else if (viewType == VIEW_TYPE_DIVIDER) {
            val layout = inflater.inflate(R.layout.category_item_divider, parent, false)
            holder = CategoryDividerHolder(layout)
        } else if (viewType == VIEW_TYPE_IMAGE_PADDING) {
            val layout = inflater.inflate(R.layout.category_item_image_padding, parent, false)
            holder = CategoryImagePaddingHolder(layout)
        } else {
            val layout = inflater.inflate(R.layout.item_menu_main, parent, false)
            holder = CategoryGroupHolder(layout)
        }
        return holder
    }

    /**
     * Marker classes with no state: getItemViewType reads only their class, to place an
     * image-padding row or a divider.
     */
    class ImagePaddingItem {}
    class DividerItem {}
    /**
     * Groups image files for one row; both lists are stored as given and read back in
     * onBindViewHolder.
     */
    class ImageItem(images: List<BaseFile>, showList: List<BaseFile>) {
        var images: List<BaseFile>
        var showList: List<BaseFile>

        init {
            this.images = images
            this.showList = showList
        }
    }
}
