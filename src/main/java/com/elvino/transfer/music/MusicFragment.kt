/*
 * Shows the device's audio as a sticky-header list that can be grouped by music, album, singer or
 * folder tab. Storage permissions go through NormalPermissionHelper, and once they are granted
 * MusicViewModel loads the music. Its musicsLiveDataAlbum then delivers folder lists, which
 * musicObserver hands to MusicAdapter while switching between the list, the empty view and the
 * loading bar. TabClickListener changes the companion's currentMode, restyles the tab bar, posts a
 * list for that tab and calls scrollToPosition. The scroll listener saves the first visible
 * position and offset per tab, so each tab reopens where it was left.
 */
package com.elvino.transfer.music

import android.Manifest
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.collection.ArrayMap
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.transfer.core.callback.FirstLoadCallback
import app.transfer.core.callback.ReloadCallback
import app.common.util.lazyValue
import app.connectivity.NormalPermissionHelper
import app.activation.state.Logger2.dpToPx
import app.common.AppContext
import com.elvino.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.music.adapter.MusicAdapter
import com.elvino.transfer.music.entity.MusicTabType
import com.elvino.transfer.music.viewmodel.MusicViewModel
import com.elvino.transfer.widget.FuckViewPager2RecyclerView
import com.elvino.transfer.widget.StickyHeadersLinearLayoutManager

/**
 * The layout id is passed to BaseFragment, but onCreateView below returns the view built by
 * MainViewModel.
 */
class MusicFragment : BaseFragment(com.elvino.share.transfer.R.layout.frag_music) {

    /**
     * Created with the fragment itself; its permissionLiveData drives permissionObserver.
     */
    private val normalPermissionHelper = NormalPermissionHelper(this)
    /**
     * Read and write storage permissions are always checked together, in onResume and in
     * onActivityCreated.
     */
    private val permissionArray by lazyValue { arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,)}

    /**
     * Scoped to the activity; this fragment uses it only to obtain its view in onCreateView.
     */
    private val mainViewModel by lazyValue {
        ViewModelProvider(requireActivity())[MainViewModel::class.java]
    }

    /**
     * Scoped to this fragment and internal so TabClickListener can post lists to it and read
     * allMusics.
     */
    internal val viewModel by lazyValue {
        ViewModelProvider(this)[MusicViewModel::class.java]
    }

    /**
     * Activity-scoped, so selections in the adapter are shared with whatever else observes it in
     * the same activity.
     */
    private val senderFileSelectedViewModel by lazyValue {
        ViewModelProvider(requireActivity())[SenderFileSelectedViewModel::class.java]
    }
    /**
     * Adapter position of the first visible child per tab; a tab with no entry reads as 0, which
     * scrollToPosition treats as the top.
     */
    private val lastPositionMap = ArrayMap<MusicTabType, Int>()
    /**
     * Top edge of that child in pixels, minus 46dp, saved per tab and handed back as the scroll
     * offset.
     */
    private val lastOffsetMap = ArrayMap<MusicTabType, Int>()

    var rootView: View? = null

    var musicsAdapter: MusicAdapter? = null

    /**
     * Adds space pixels to the right and bottom of every item, and nothing to the left or top.
     */
    class SpacesItemDecoration(
        val space: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.right = space
            outRect.bottom = space
        }
    }


    companion object {

        /**
         * Lives in the companion, so the selected tab outlives view and fragment recreation until
         * onDestroy resets it.
         */
        var currentMode = MusicTabType.MUSIC_TYPE

        internal fun setCurrentMode(musicType: MusicTabType) {
            currentMode = musicType
        }

        /**
         * In dp; initView converts it to pixels for SpacesItemDecoration.
         */
        const val ITEM_SPACE = 4

        @JvmStatic
        fun newInstance(): MusicFragment {
            return MusicFragment()
        }

    }

    // Remembers the first visible item's position and offset for the current tab
    private fun getPositionAndOffset(recyclerView: RecyclerView) {

        // The first child the layout manager holds; if nothing is laid out, nothing is saved and
        // the previous values stay.
        val topView = recyclerView.layoutManager?.getChildAt(0)
        if (topView != null) {
            // Example: a child whose top is at 100px, with 46dp converting to 92px, saves an
            // offset of 8.
            val offsetY = topView.top - dpToPx(recyclerView.context, 46f)
            lastOffsetMap[currentMode] = offsetY
            // (adapter position)
            val position = recyclerView.layoutManager?.getPosition(topView) ?: throw NullPointerException()
            // Saved under the current tab, so each tab keeps its own last position.
            lastPositionMap[currentMode] = position
        }
    }

    //#region Listener
    private fun initListener() {
        // The indexes must match TabClickListener: 0 music, 1 album, 2 singer, 3 folder.
        requireView().findViewById<AppCompatTextView>(R.id.musicTv).setOnClickListener(TabClickListener(0,this))
        requireView().findViewById<AppCompatTextView>(R.id.albumTv).setOnClickListener(TabClickListener(1,this))
        requireView().findViewById<AppCompatTextView>(R.id.singerTv).setOnClickListener(TabClickListener(2,this))
        requireView().findViewById<AppCompatTextView>(R.id.folderTv).setOnClickListener(TabClickListener(3,this))

        // Saves position and offset on every scroll state change, so the last save reflects where
        // the list stopped.
        requireView().findViewById<FuckViewPager2RecyclerView>(R.id.musicRv).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                getPositionAndOffset(recyclerView)
            }
        })
    }
    //#endregion Listener

    //#region View
    internal fun updateBottomView(musicType: MusicTabType) {
        // Each branch resets all four tabs first, so exactly one tab ends up white on the blue
        // background.
        when (musicType) {
            MusicTabType.MUSIC_TYPE -> {
                resetBottomView()
                requireView().findViewById<AppCompatTextView>(R.id.musicTv).setTextColor(AppContext.getColor(com.elvino.share.transfer.R.color.color_white))
                requireView().findViewById<TextView>(R.id.musicTv).background = AppContext.getDrawable(com.elvino.share.transfer.R.drawable.shape_blue_button_bg)
            }
            MusicTabType.ALBUM_TYPE -> {
                resetBottomView()
                requireView().findViewById<AppCompatTextView>(R.id.albumTv).setTextColor(AppContext.getColor(com.elvino.share.transfer.R.color.color_white))
                requireView().findViewById<TextView>(R.id.albumTv).background = AppContext.getDrawable(com.elvino.share.transfer.R.drawable.shape_blue_button_bg)
            }
            MusicTabType.FOLDER_TYPE -> {
                resetBottomView()
                requireView().findViewById<AppCompatTextView>(R.id.folderTv).setTextColor(AppContext.getColor(com.elvino.share.transfer.R.color.color_white))
                requireView().findViewById<TextView>(R.id.folderTv).background = AppContext.getDrawable(com.elvino.share.transfer.R.drawable.shape_blue_button_bg)
            }
            MusicTabType.SINGER_TYPE -> {
                resetBottomView()
                requireView().findViewById<AppCompatTextView>(R.id.singerTv).setTextColor(AppContext.getColor(com.elvino.share.transfer.R.color.color_white))
                requireView().findViewById<TextView>(R.id.singerTv).background = AppContext.getDrawable(com.elvino.share.transfer.R.drawable.shape_blue_button_bg)
            }
        }
    }

    /**
     * Dims every tab to the alpha61 white and removes its background; updateBottomView then
     * highlights one.
     */
    private fun resetBottomView() {
        requireView().findViewById<AppCompatTextView>(R.id.musicTv).setTextColor(AppContext.getColor(com.elvino.share.transfer.R.color.color_white_alpha61))
        requireView().findViewById<TextView>(R.id.musicTv).background = null
        requireView().findViewById<AppCompatTextView>(R.id.albumTv).setTextColor(AppContext.getColor(com.elvino.share.transfer.R.color.color_white_alpha61))
        requireView().findViewById<TextView>(R.id.albumTv).background = null
        requireView().findViewById<AppCompatTextView>(R.id.folderTv).setTextColor(AppContext.getColor(com.elvino.share.transfer.R.color.color_white_alpha61))
        requireView().findViewById<TextView>(R.id.folderTv).background = null
        requireView().findViewById<AppCompatTextView>(R.id.singerTv).setTextColor(AppContext.getColor(com.elvino.share.transfer.R.color.color_white_alpha61))
        requireView().findViewById<TextView>(R.id.singerTv).background = null
    }

    private fun hideLoading() {
        // ContentLoadingProgressBar may delay hiding so a bar that was shown stays up for a
        // minimum time.
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
    }

    internal fun showLoading() {
        // ContentLoadingProgressBar may delay the actual appearance, so very short loads might
        // never show it.
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()
    }

    /**
     * Only the empty case hides loading here; when the list has items, the caller hides it
     * afterwards.
     */
    private fun showEmptyLayout(show: Boolean) {
        if (show) {
            hideLoading()
        }
        requireView().findViewById<View>(R.id.emptyView).visibility = if (show) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE, so the RecyclerView keeps its layout while the empty view is
        // shown.
        requireView().findViewById<ViewGroup>(R.id.musicRv).visibility = if (show) View.INVISIBLE else View.VISIBLE
        if (show) {
            requireView().findViewById<TextView>(R.id.emptyContentTv).text = AppContext.getString2(com.elvino.share.transfer.R.string.no_audio)
        }
    }

    //#endregion View

    //#region LiveData

    private val musicObserver = Observer<List<MediaFolder>> { folders ->
        if (folders != null) {
            // While isFirst is true the adapter gets a FirstLoadCallback; otherwise a
            // ReloadCallback, for example after a tab switch.
            if (viewModel.isFirst().value == true) {
                musicsAdapter?.setHeadData(folders, true, FirstLoadCallback())
            } else {
                musicsAdapter?.setHeadData(folders, false, ReloadCallback())
            }
            // An empty list shows the no_audio message; in both cases the loading bar is then
            // hidden.
            showEmptyLayout(folders.isEmpty())
            hideLoading()
        }
    }

    private val permissionObserver = Observer<Boolean> {
        // Comparing with true also treats a null value as not granted, which leads to checking the
        // permissions again.
        if (it == true) {
            context?.let { ctx ->
                viewModel.getMusics(ctx,this@MusicFragment)
            }
        } else {
            normalPermissionHelper.checkPermission(permissionArray)
        }
    }

    private fun initLiveData() {
        // Both observers are bound to the view lifecycle, so they stop receiving updates once the
        // view is destroyed.
        normalPermissionHelper.permissionLiveData.safeObserve(viewLifecycleOwner, permissionObserver)
        viewModel.musicsLiveDataAlbum.safeObserve(this@MusicFragment.viewLifecycleOwner, musicObserver)
    }

    /**
     * Also removes both observers explicitly in onDestroyView; the hasObservers checks skip the
     * removal when nothing is attached.
     */
    private fun removeLiveData() {
        if (normalPermissionHelper.permissionLiveData.hasObservers()) {
            normalPermissionHelper.permissionLiveData.removeObserver(permissionObserver)
        }
        if (viewModel.musicsLiveDataAlbum.hasObservers()) {
            viewModel.musicsLiveDataAlbum.removeObserver(musicObserver)
        }
    }

    //#endregion LiveData

    @Suppress("UNCHECKED_CAST")
    internal fun scrollToPosition() {

        // A tab that was never scrolled gets position 0 and offset 0.
        val previousPosition = lastPositionMap.getOrDefault(currentMode,0)
        val previousOffset = lastOffsetMap.getOrDefault(currentMode, 0)
        val musicRv = requireView().findViewById<FuckViewPager2RecyclerView>(R.id.musicRv)

        // The offset is only used when the position is above 0; position 0 with an offset of 8
        // still scrolls to the plain top.
        if (musicRv.layoutManager != null && previousPosition > 0) {
            (musicRv.layoutManager as StickyHeadersLinearLayoutManager<MusicAdapter>).scrollToPositionWithOffset(previousPosition, previousOffset)
        } else {
            (musicRv.layoutManager as StickyHeadersLinearLayoutManager<MusicAdapter>).scrollToPosition(0)
        }
    }


    fun initView() {
        // Marks the list as editable every time the view is set up.
        this.viewModel.isEditable().value = true
        // The adapter is created once and reused on later calls, keeping its state.
        if (musicsAdapter == null) {
            musicsAdapter = MusicAdapter(this.viewModel, senderFileSelectedViewModel, this@MusicFragment)
        }
        // A new sticky-header layout manager is attached on each call.
        val stickyLayoutManager = StickyHeadersLinearLayoutManager<MusicAdapter>(requireContext())
        requireView().findViewById<FuckViewPager2RecyclerView>(R.id.musicRv).layoutManager = stickyLayoutManager
        requireView().findViewById<FuckViewPager2RecyclerView>(R.id.musicRv).adapter = musicsAdapter
        // Adding the decoration only when none exists keeps the spacing from stacking if initView
        // runs again on the same RecyclerView.
        if (requireView().findViewById<FuckViewPager2RecyclerView>(R.id.musicRv).itemDecorationCount == 0) {
            requireView().findViewById<FuckViewPager2RecyclerView>(R.id.musicRv).addItemDecoration(
                SpacesItemDecoration(dpToPx(context, ITEM_SPACE.toFloat()))
            )
        }
        // Restores the highlight for currentMode, which may be a tab other than music if it
        // survived in the companion.
        updateBottomView(currentMode)
    }


    //#region Fragment
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view comes from MainViewModel instead of being inflated from the layout here.
        return mainViewModel.getMusicFragmentView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        val hasPermission: Boolean = normalPermissionHelper.hasPermissions(permissionArray)
        // Loads again only while isFirst is true and the permissions are already held, for example
        // when they were missing in onActivityCreated but granted before resume.
        if (viewModel.isFirst().value == true && hasPermission) {
            context?.let { ctx ->
                viewModel.getMusics(ctx,this@MusicFragment)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Shown every time; musicObserver or showEmptyLayout hides it once a list arrives.
        showLoading()
        // View setup, listeners and the permission check run only while isFirst is true.
        if (viewModel.isFirst().value == true) {
            initView()
            initListener()
            // If checkPermission reports the permissions as held, loading starts at once;
            // otherwise it is left to permissionObserver.
            var hasPermission = normalPermissionHelper.checkPermission(permissionArray)
            if (hasPermission) {
                context?.let { ctx ->
                    viewModel.getMusics(ctx,this@MusicFragment)
                }
            }
        }
        // Observers are attached on every call, whether or not this is the first load.
        initLiveData()
        musicsAdapter?.initLiveData()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        removeLiveData()
        musicsAdapter?.removeLiveData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFirst is reset and currentMode goes back to music, so the next instance starts from
        // the first load and the music tab.
        viewModel.isFirst().value = true
        currentMode = MusicTabType.MUSIC_TYPE
    }
    //#endregion Fragment
}
