/*
 * Binds a group header row in a music list and reports taps on it to an optional listener. The
 * click handlers set up in init tag the tapped view as "open" or "check", then pass the adapter
 * position and the model last given to bind. Because of this, bind must run before the row can be
 * clicked. bind shows the title and item count and reads selection, edit mode and expansion from
 * the view model. It then arranges the icon, the arrow and the title margin from the static
 * currentMode of whichever fragment type it receives.
 */
package com.elvino.transfer.music.adapter.holder

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.activation.state.Logger2
import app.image.ImageLoaderHolder
import app.transfer.permission.ItemClickListener
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.model.HeaderMainModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.music.FileManMusicFragment
import com.elvino.transfer.music.MusicFragment
import com.elvino.transfer.music.entity.MusicTabType
import com.elvino.transfer.music.viewmodel.MusicViewModel
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_music_header.*

class MusicHeaderHolder(itemView: View, listener: ItemClickListener<HeaderMainModel<MediaFile>>?) :
    RecyclerView.ViewHolder(itemView),
    LayoutContainer {

    // Returning itemView scopes the synthetic lookups of titleTv, selectIv and the other views to
    // this row.
    override val containerView: View?
        get() = itemView

    // Computed once at construction. It is the title's left margin when the icon and arrow are
    // visible, and the margin resets to 0 in MUSIC_TYPE mode.
    private val dp8 = Logger2.dipToPx(titleTv.context, 8f)

    // The click lambdas read this property, so a tap before the first bind would throw
    // UninitializedPropertyAccessException.
    private lateinit var headerMainModel: HeaderMainModel<MediaFile>

    // Listeners are attached only when one is supplied, so a holder built with null never reacts
    // to taps.
    init {
        if (listener != null) {
            // The header row and the title share the open tag, so the listener can tell open from
            // check by the view's tag.
            mediaHeadLl.setOnClickListener {
                it.tag = CLICK_MARK_OPEN
                listener.onItemClick(it, adapterPosition, headerMainModel)
            }
            selectIv.setOnClickListener {
                it.tag = CLICK_MARK_CHECK
                listener.onItemClick(it, adapterPosition, headerMainModel)
            }
            titleTv.setOnClickListener {
                it.tag = CLICK_MARK_OPEN
                listener.onItemClick(it, adapterPosition, headerMainModel)
            }
        }
    }

    fun bind(bean: HeaderMainModel<MediaFile>, viewModel: MusicViewModel, fragment: BaseFragment) {
        headerMainModel = bean
        var headTitle = bean.title
        // Folder titles drop everything up to and including the first FOLDER_TYPE_KEY. For a title
        // of "x", then the key, then "Rock", the index of the key plus its length leaves "Rock".
        if (fragment is MusicFragment && MusicTabType.FOLDER_TYPE == MusicFragment.currentMode && headTitle.contains(MusicViewModel.FOLDER_TYPE_KEY)) {
            headTitle = headTitle.substring(headTitle.indexOf(MusicViewModel.FOLDER_TYPE_KEY) + MusicViewModel.FOLDER_TYPE_KEY.length)
        } else if (fragment is FileManMusicFragment && MusicTabType.FOLDER_TYPE == FileManMusicFragment.currentMode && headTitle.contains(MusicViewModel.FOLDER_TYPE_KEY)) {
            headTitle = headTitle.substring(headTitle.indexOf(MusicViewModel.FOLDER_TYPE_KEY) + MusicViewModel.FOLDER_TYPE_KEY.length)
        }
        // Only the displayed text is trimmed. The selection and expansion lookups below still use
        // the untrimmed bean.title.
        titleTv.text = headTitle
        var size = bean.number
        // A number of 12 is shown as "(12)".
        numberTv.text = "($size)"

        // Comparing with true makes a null result count as unselected.
        if (viewModel.isSelectGroup(bean.title) == true) {
            selectIv.setImageResource(R.mipmap.ic_box_selected)
        } else {
            selectIv.setImageResource(R.mipmap.ic_box_select)
        }

        // A null LiveData value hides the checkbox, just as false does.
        if (viewModel.isEditable().value == true) {
            selectIv.visibility = View.VISIBLE
        } else {
            selectIv.visibility = View.GONE
        }

        if (viewModel.isExpandedGroup(bean.title) == true) {
            arrowIv.setImageResource(R.mipmap.ic_fold_down)
        } else {
            arrowIv.setImageResource(R.mipmap.ic_fold_right)
        }
        // Only these two fragment types get styling. For any other fragment, the recycled view
        // keeps the icon, arrow and margin it had before.
        if (fragment is MusicFragment) {
            if (MusicFragment.currentMode == MusicTabType.MUSIC_TYPE) {
                imageIconIv.visibility = View.GONE
                arrowIv.visibility = View.GONE

                // The cast requires the title's parent to be a LinearLayout. Reassigning the
                // params applies the changed margin.
                var layoutParams = titleTv.layoutParams as LinearLayout.LayoutParams
                layoutParams.leftMargin = 0
                titleTv.layoutParams = layoutParams
            } else {
                imageIconIv.visibility = View.VISIBLE
                arrowIv.visibility = View.VISIBLE

                var layoutParams = titleTv.layoutParams as LinearLayout.LayoutParams
                layoutParams.leftMargin = dp8
                titleTv.layoutParams = layoutParams

                // Modes outside the three listed ones load no icon, so a recycled row keeps
                // whichever icon it showed last.
                when (MusicFragment.currentMode) {
                    MusicTabType.ALBUM_TYPE -> {
                        ImageLoaderHolder.getInstance().loadResource(
                            imageIconIv,
                            R.mipmap.ic_music_album_24
                        )
                    }
                    MusicTabType.SINGER_TYPE -> {
                        ImageLoaderHolder.getInstance().loadResource(
                            imageIconIv,
                            R.mipmap.ic_music_singer_24
                        )
                    }
                    MusicTabType.FOLDER_TYPE -> {
                        ImageLoaderHolder.getInstance().loadResource(
                            imageIconIv,
                            R.mipmap.ic_music_folder_24
                        )
                    }
                    else -> {}
                }
            }
        } else if (fragment is FileManMusicFragment) {
            // Mirrors the MusicFragment branch, but reads FileManMusicFragment's own mode.
            if (FileManMusicFragment.currentMode == MusicTabType.MUSIC_TYPE) {
                imageIconIv.visibility = View.GONE
                arrowIv.visibility = View.GONE

                var layoutParams = titleTv.layoutParams as LinearLayout.LayoutParams
                layoutParams.leftMargin = 0
                titleTv.layoutParams = layoutParams
            } else {
                imageIconIv.visibility = View.VISIBLE
                arrowIv.visibility = View.VISIBLE

                var layoutParams = titleTv.layoutParams as LinearLayout.LayoutParams
                layoutParams.leftMargin = dp8
                titleTv.layoutParams = layoutParams

                when (FileManMusicFragment.currentMode) {
                    MusicTabType.ALBUM_TYPE -> {
                        ImageLoaderHolder.getInstance().loadResource(
                            imageIconIv,
                            R.mipmap.ic_music_album_24
                        )
                    }
                    MusicTabType.SINGER_TYPE -> {
                        ImageLoaderHolder.getInstance().loadResource(
                            imageIconIv,
                            R.mipmap.ic_music_singer_24
                        )
                    }
                    MusicTabType.FOLDER_TYPE -> {
                        ImageLoaderHolder.getInstance().loadResource(
                            imageIconIv,
                            R.mipmap.ic_music_folder_24
                        )
                    }
                    else -> {}
                }
            }
        }
    }

    // These strings are written to the tapped view's tag just before onItemClick is called.
    companion object {
        val CLICK_MARK_OPEN = "open"
        val CLICK_MARK_CHECK = "check"
    }
}
