/*
 * Shows a device's images in a three-column sticky-header grid, with two tabs that switch between
 * a flat photo list and an album grouping, both fed through the view model's imagesLiveDataAlbum.
 * The tab clicks fill that LiveData, and imageObserver pushes each list into ImagesAdapter or
 * shows the empty view. Image loading starts only after the storage permissions are granted;
 * permissionObserver starts the load when the grant arrives later. Each tab keeps its own scroll
 * position, which is saved on every scroll-state change and restored on a tab switch. The
 * observers are registered in onActivityCreated and removed in onDestroyView, so each view
 * lifetime registers them once.
 */
package com.elvino.transfer.image

import android.Manifest
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.collection.ArrayMap
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.image.adapter.ImagesAdapter
import com.elvino.transfer.image.entity.ImageTabType
import com.elvino.transfer.image.viewmodel.ImageViewModel
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.widget.StickyHeadersGridLayoutManager

import app.analytics.ClickTracker
import app.common.core.lib.util.ext.dpToPx
import app.shared.core.common.util.helper.log
import app.connectivity.NormalPermissionHelper
import app.shared.core.res.getResColor
import app.shared.core.res.getResDrawable
import app.shared.core.res.getResString

import kotlinx.android.synthetic.main.frag_image.*
import kotlinx.coroutines.launch

class ImageFragment : BaseFragment(R.layout.frag_image) {

    companion object {
        private const val TAG = "ImageFragment"
        /**
         * Shared by every instance because it lives in the companion object, and it survives view
         * recreation; onDestroy resets it to PHOTO_TYPE.
         */
        var currentMode = ImageTabType.PHOTO_TYPE
        private const val SPAN_COUNT = 3
        private const val ITEM_SPACE = 4

        @JvmStatic
        fun newInstance() = ImageFragment()
    }

    private val normalPermissionHelper = NormalPermissionHelper(this)
    private var imagesAdapter: ImagesAdapter? = null
    /**
     * Kept in a field so that removeLiveData can detach exactly the instance that initLiveData
     * registered.
     */
    private var imageObserver: Observer<List<MediaFolder>>? = null
    private var permissionObserver: Observer<Boolean>? = null
    private val permissionArray by lazy {
        arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }
    private val imageViewModel: ImageViewModel by lazy {
        ViewModelProvider(this).get(ImageViewModel::class.java)
    }

    private val senderFileSelectedViewModel: SenderFileSelectedViewModel by lazy {
        ViewModelProvider(requireActivity()).get(
            SenderFileSelectedViewModel::class.java
        )
    }

    private val mainViewModel: MainViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
    }

    /**
     * Keyed by tab so that switching tabs restores each tab's own scroll position; a tab with no
     * entry is read as position 0.
     */
    private var lastPositionMap = ArrayMap<ImageTabType, Int>()
    private var lastOffsetMap = ArrayMap<ImageTabType, Int>()

    /**
     * Records the adapter position of the first attached child and its top edge minus 46 dp. For
     * example, a child at top 130 px with 46 dp equal to 138 px stores an offset of -8 for the
     * current tab.
     */
    private fun getPositionAndOffset(view: RecyclerView) {
        val layoutManager = view.layoutManager
        layoutManager?.getChildAt(0)?.let { topView ->
            val offset = topView.top - dpToPx(
                view.context,
                46f
            )
            lastOffsetMap[currentMode] = offset
            lastPositionMap[currentMode] =
                view.layoutManager?.getPosition(topView)!!

        }
    }

    private fun hideLoading() {
        progressBar.hide()
    }

    private fun initListener() {
        // Both tabs show the loading bar before swapping the data; the observer hides it once a
        // non-empty list arrives.
        photoTv.setOnClickListener {
            ClickTracker.trackClick("file_manager_image_level2", "image")
            showLoading()
            currentMode = ImageTabType.PHOTO_TYPE
            updateBottomView(currentMode)
            // The scroll restore runs after the photo list has been assigned, so it targets the
            // new contents.
            lifecycleScope.launch {
                imageViewModel.imagesLiveDataAlbum.value = imageViewModel.getPhoto(imageViewModel.allImages)
                scrollToPosition()
            }
        }

        albumTv.setOnClickListener {
            ClickTracker.trackClick("file_manager_image_level2", "image")
            showLoading()
            currentMode = ImageTabType.ALBUM_TYPE
            updateBottomView(currentMode)
            // Unlike the photo tab, the album list is assigned directly, with no coroutine.
            imageViewModel.imagesLiveDataAlbum.value = imageViewModel.getAlbum()
            scrollToPosition()
        }

        // Saving on every scroll-state change keeps the stored position current for the next tab
        // switch.
        imagesRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                getPositionAndOffset(recyclerView)
            }
        })
    }

    private fun initLiveData() {
        // On a grant, the images load; on a denial, checkPermission is called again with the same
        // two permissions.
        permissionObserver = Observer<Boolean> {
                if (it == true) {
                    context?.let { t ->
                        imageViewModel.getImages(t, this@ImageFragment)
                    }
                } else {
                    normalPermissionHelper.checkPermission(permissionArray)
                }
            }.also { normalPermissionHelper.permissionLiveData.safeObserve(viewLifecycleOwner, it) }
        imageObserver = Observer<List<MediaFolder>> { t ->
                if (t.isNullOrEmpty().not()) {
                    log(TAG, "image:${t.size}")
                    // The flag passed to setHeadData is true only while the view model still marks
                    // this as the first load.
                    if (imageViewModel.isFirst.value == true) {
                        imagesAdapter?.setHeadData(t, true)
                    } else {
                        imagesAdapter?.setHeadData(t, false)
                    }
                    showEmptyLayout(false)
                    hideLoading()
                }

                // A null or empty list shows the empty view, which also hides the loading bar.
                if (t.isNullOrEmpty()) {
                    showEmptyLayout(true)
                }
            }.also { imageViewModel.imagesLiveDataAlbum.safeObserve(viewLifecycleOwner, it) }

    }

    /**
     * The hasObservers checks skip the removal when nothing is registered, for example if the view
     * is destroyed before initLiveData runs.
     */
    private fun removeLiveData() {
        if (imageViewModel.imagesLiveDataAlbum.hasObservers()) {
            imageObserver?.let {
                imageViewModel.imagesLiveDataAlbum.removeObserver(it)
            }
        }
        if (normalPermissionHelper.permissionLiveData.hasObservers()) {
            permissionObserver?.let {
                normalPermissionHelper.permissionLiveData.removeObserver(it)
            }
        }
    }

    private fun scrollToPosition() {
        val lastPosition = lastPositionMap.getOrDefault(currentMode, 0)
        val lastOffset = lastOffsetMap.getOrDefault(currentMode, 0)
        // A saved position of 0 or less, or no saved entry, scrolls to the top; any other value
        // scrolls to that item, shifted by the saved offset.
        if (imagesRv.layoutManager == null || lastPosition <= 0) {
            (imagesRv.layoutManager as StickyHeadersGridLayoutManager<ImagesAdapter>).scrollToPosition(0)
        } else {
            val target = lastPosition
            (imagesRv.layoutManager as StickyHeadersGridLayoutManager<ImagesAdapter>).scrollToPositionWithOffset(
                target,
                lastOffset
            )
        }
    }

    private fun showEmptyLayout(show: Boolean) {
        if (show) {
            hideLoading()
        }
        emptyView.isVisible = show
        // isInvisible keeps the list's layout space while it is hidden, so the empty view replaces
        // it without a relayout.
        imagesRv.isInvisible = show
        if (show) {
            emptyContentTv.text = getResString(R.string.no_photo)
        }
    }

    private fun showLoading() {
        progressBar.show()
    }

    /**
     * The selected tab gets white text and the blue button background, while the other tab gets
     * dimmed text and no background; other tab types change nothing.
     */
    private fun updateBottomView(type: ImageTabType) {
        when (type) {
            ImageTabType.PHOTO_TYPE -> {
                photoTv.setTextColor(getResColor(R.color.color_white))
                photoTv.background = getResDrawable(R.drawable.shape_blue_button_bg)
                albumTv.setTextColor(getResColor(R.color.color_white_alpha61))
                albumTv.background = null
            }
            ImageTabType.ALBUM_TYPE -> {
                albumTv.setTextColor(getResColor(R.color.color_white))
                albumTv.background = getResDrawable(R.drawable.shape_blue_button_bg)
                photoTv.setTextColor(getResColor(R.color.color_white_alpha61))
                photoTv.background = null
            }
            else -> {
            }
        }
    }


    /**
     * The adapter is built once per fragment and reused, so a recreated view keeps the adapter's
     * existing data.
     */
    fun initView() {
        imageViewModel.isEditable.value = true
        if (imagesAdapter == null) {
            imagesAdapter = ImagesAdapter(
                imageViewModel,
                senderFileSelectedViewModel,
                this
            )
        }
        val stick = StickyHeadersGridLayoutManager<ImagesAdapter>(
            requireContext(),
            SPAN_COUNT
        )
        stick.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

            // With 30 loaded items, position 30 returns span 0 and asks for more images, while
            // position 29 takes the adapter's own span size. A size of 0 never triggers a load
            // here.
            override fun getSpanSize(position: Int): Int {
                val size = imagesAdapter?.dataList?.size ?: 0
                // A position past the loaded data triggers loading more images
                return if (size > 0 && position > size - 1) {
                    imageViewModel.getImages(requireContext(), this@ImageFragment)
                    0
                } else imagesAdapter!!.getSpanSize(position)
            }
        }
        stick.initialPrefetchItemCount = 4
        imagesRv.apply {
            layoutManager = stick
            adapter = imagesAdapter
        }
        // The decoration is added only when none exists, so calling initView again does not stack
        // extra spacing.
        if (imagesRv.itemDecorationCount == 0) {
            imagesRv.addItemDecoration(
                SpacesItemDecoration(
                    space = dpToPx(
                        context,
                        ITEM_SPACE.toFloat()
                    )
                )
            )
        }
        updateBottomView(currentMode)
        imagesRv.setHasFixedSize(true)
        imagesRv.setItemViewCacheSize(16)
    }

    /**
     * Resetting isFirst and the mode means the next instance rebuilds its view and starts on the
     * photo tab.
     */
    override fun onDestroy() {
        super.onDestroy()
        log(TAG, "onDestroy")
        imageViewModel.isFirst.value = true
        currentMode = ImageTabType.PHOTO_TYPE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log(TAG, "onCreate")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        log(TAG, "onViewCreated")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        log(TAG, "onCreateView")
        // The view comes from MainViewModel instead of being inflated here, so the layout passed
        // to BaseFragment is not inflated by this method.
        return mainViewModel.getImageFragmentView(inflater, container, savedInstanceState)
    }

    /**
     * initView, initListener and the first permission-gated load run only while isFirst is true.
     * The LiveData observers are registered on every call, because onDestroyView removes them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        log(TAG, "onActivityCreated")
        if (imageViewModel.isFirst.value == true) {
            initView()
            initListener()
            if (normalPermissionHelper.checkPermission(permissionArray)) {
                log("image permission", "success")
                context?.let { imageViewModel.getImages(it, this) }
            }
        }
        initLiveData()
        imagesAdapter?.initLiveData()
    }

    override fun onResume() {
        log(TAG, "onResume")
        super.onResume()
        val hasPermission = normalPermissionHelper.hasPermissions(permissionArray)
        // A first visit with the permissions granted loads at once; every other case reloads after
        // 1000 ms.
        if (imageViewModel.isFirst.value == true && hasPermission) {
            context?.let {
                imageViewModel.getImages(it, this)
            }
        } else {
            // Reload the images after a short delay
            Handler().postDelayed({
                // If the fragment has been detached when the delayed load fires, context is null
                // and the load is skipped.
                context?.let {
                    imageViewModel.getImages(it, this)
                }
            }, 1000)
        }
    }

    override fun onPause() {
        log(TAG, "onPause")
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        log(TAG, "onDestroyView")
        removeLiveData()
        imagesAdapter?.removeLiveData()
    }

    /**
     * Returns the main fragment's destination id to BaseFragment.
     */
    override fun getNavigateId(): Int {
        return R.id.mainFragment
    }

    /**
     * Adds the spacing only on each cell's right and bottom edges, so neighbouring cells are
     * separated by a single gap of that size.
     */
    class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {
            outRect.right = space
            outRect.bottom = space
        }
    }
}
