/*
 * Shows the device's videos in a RecyclerView, either as a flat video list or grouped by album,
 * switched by two tab buttons. After the view exists it builds the adapter and sticky-header
 * layout manager, checks storage permission and asks VideoViewModel to load videos. The loaded
 * folders come back through videosLiveDataAlbum into videosObserver, which hands them to the
 * adapter. Setup runs only while isFirst is true, and currentMode lives in the companion, so every
 * instance shares it. A scroll listener saves the top item's position and offset per tab, so
 * switching tabs can restore the earlier scroll place.
 */
package com.elvino.transfer.video

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.video.adapter.VideoAdapter
import com.elvino.transfer.video.entity.VideoTabType
import com.elvino.transfer.video.viewmodel.VideoViewModel
import com.elvino.transfer.widget.StickyHeadersLinearLayoutManager
import app.analytics.ClickTracker
import app.activation.state.Logger2
import app.common.AppContext
import app.connectivity.NormalPermissionHelper
import kotlinx.android.synthetic.main.frag_video.*
import kotlinx.coroutines.launch

class VideoFragment : BaseFragment(R.layout.frag_video) {
	private val mainViewModel by lazy {
		ViewModelProvider(requireActivity())[MainViewModel::class.java]
	}
	private val viewModel by lazy {
		ViewModelProvider(this)[VideoViewModel::class.java]
	}
	private val senderFileSelectedViewModel by lazy {
		ViewModelProvider(requireActivity())[SenderFileSelectedViewModel::class.java]
	}

	var rootView: View? = null

	/**
	 * Per-tab scroll memory, keyed by VideoTabType: getPositionAndOffset writes it and
	 * scrollToPosition reads it.
	 */
	private val lastPositionMap = ArrayMap<VideoTabType, Int>()
	private val lastOffsetMap = ArrayMap<VideoTabType, Int>()
	/**
	 * The listener and the RecyclerView it was added to are kept together so onDestroy can detach
	 * it from that exact view.
	 */
	private var scrollListener: RecyclerView.OnScrollListener? = null
	private var scrollListenerRv: RecyclerView? = null

	companion object {
		const val ITEM_SPACE = 4

		@JvmStatic
		fun newInstance(): VideoFragment {
			return VideoFragment()
		}

		/**
		 * Shared by all instances of this fragment; onDestroy resets it to VIDEO_TYPE.
		 */
		var currentMode = VideoTabType.VIDEO_TYPE
	}

	var videosAdapter: VideoAdapter? = null

	/**
	 * A granted result loads the videos; any other result asks for the permissions again. The
	 * context check keeps requireContext from throwing after detach.
	 */
	private val permissionObserver = Observer<Boolean> {
		if (it == true) {
			if (context != null) {
				viewModel.getVideos(requireContext(), this@VideoFragment)
			}
		} else {
			normalPermissionHelper.checkPermission(permissionArray)
		}
	}

	/**
	 * The isFirst value is passed on as the adapter's flag, and an empty list switches to the
	 * empty layout.
	 */
	private val videosObserver = Observer<List<MediaFolder>> {
		it?.run {
			if (viewModel.isFirst.value == true) {
				videosAdapter?.setHeadData(this, true)
			} else {
				videosAdapter?.setHeadData(this, false)
			}
			showEmptyLayout(this.isEmpty())
			hideLoading()
		}
	}
	private val normalPermissionHelper = NormalPermissionHelper(this)
	private val permissionArray: Array<String> by lazy {
		arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
	}

	override fun onBackPressed() {
	}


	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// The view is obtained from the activity-scoped MainViewModel instead of being inflated
		// here.
		return mainViewModel.getVideoFragmentView(inflater, container, savedInstanceState)
	}


	override fun onDestroy() {
		super.onDestroy()
		// Puts isFirst and the shared currentMode back to their start values, then detaches the
		// scroll listener and drops both references.
		viewModel.isFirst.value = true
		currentMode = VideoTabType.VIDEO_TYPE
		scrollListener?.let { scrollListenerRv?.removeOnScrollListener(it) }
		scrollListener = null
		scrollListenerRv = null
	}


	override fun onDestroyView() {
		super.onDestroyView()
		removeLiveData()
		videosAdapter?.removeLiveData()
	}


	override fun onPause() {
		super.onPause()
	}

	override fun onResume() {
		super.onResume()
		val hasPermission = normalPermissionHelper.hasPermissions(permissionArray)
		// The load starts at once only on the first pass with permission granted; in every other
		// case it runs 1000 ms later on this thread's Handler. The context check is repeated
		// inside because the fragment may have detached during the delay.
		if (viewModel.isFirst.value == true && hasPermission) {
			if (context != null) {
				viewModel.getVideos(requireContext(), this@VideoFragment)
			}
		} else {
			// Reload the videos after a short delay
			Handler().postDelayed({
				if (context != null) {
					viewModel.getVideos(requireContext(), this@VideoFragment)
				}
			}, 1000)
		}
	}

	private fun hideLoading() {
		progressBar.hide()
	}

	private fun initListener() {
		videoTv.setOnClickListener {
			ClickTracker.trackClick("file_manager_video_level2", "video")
			showLoading()
			currentMode = VideoTabType.VIDEO_TYPE
			updateBottomView(VideoTabType.VIDEO_TYPE)
			// The video list is rebuilt inside lifecycleScope, and the scroll is restored only
			// after the new list has been set.
			lifecycleScope.launch {
				viewModel.videosLiveDataAlbum.value =
					viewModel.getVideo(viewModel.allVideos)
				scrollToPosition()
			}
		}
		albumTv.setOnClickListener {
			ClickTracker.trackClick("file_manager_video_level2", "album")
			showLoading()
			currentMode = VideoTabType.ALBUM_TYPE
			updateBottomView(VideoTabType.ALBUM_TYPE)
			// The album list is built and set directly, without a coroutine.
			viewModel.videosLiveDataAlbum.value = viewModel.getAlbum()
			scrollToPosition()
		}

		// Fires on every scroll state change, including settling to idle, and saves where the list
		// stands under the current tab.
		val listener = object : RecyclerView.OnScrollListener() {
			override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
				super.onScrollStateChanged(recyclerView, newState)
				getPositionAndOffset(recyclerView)
			}
		}
		videoRv.addOnScrollListener(listener)
		scrollListener = listener
		scrollListenerRv = videoRv
	}

	/**
	 * Every item gets the same space on its right and bottom edges, none on the left or top.
	 */
	class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
		override fun getItemOffsets(
			outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
		) {
			outRect.right = space
			outRect.bottom = space
		}
	}

	private fun updateBottomView(type: VideoTabType) {
		when (type) {
			VideoTabType.VIDEO_TYPE -> {
				videoTv.setTextColor(AppContext.getColor(R.color.color_white))
				videoTv.background = AppContext.getDrawable(R.drawable.shape_blue_button_bg)
				albumTv.setTextColor(AppContext.getColor(R.color.color_white_alpha61))
				albumTv.background = null
			}
			VideoTabType.ALBUM_TYPE -> {
				albumTv.setTextColor(AppContext.getColor(R.color.color_white))
				albumTv.background = AppContext.getDrawable(R.drawable.shape_blue_button_bg)
				videoTv.setTextColor(AppContext.getColor(R.color.color_white_alpha61))
				videoTv.background = null
			}
		}
	}

	private fun getPositionAndOffset(view: RecyclerView) {
		val topView = view.layoutManager?.getChildAt(0)
		if (topView != null) {
			var offsetY = topView.top

			// The top edge is shifted up by 46 dp before it is saved; on a screen where 46 dp is
			// 138 px, a child at top 0 stores offset -138.
			offsetY -= Logger2.dpToPx(view.context, 46f)

			lastOffsetMap[currentMode] = offsetY
			val position = view.layoutManager?.getPosition(topView)
			// A non-null child came from this layout manager, so it is non-null here as well.
			lastPositionMap[currentMode] = position!!
		}
	}

	private fun showLoading() {
		progressBar.show()
	}

	private fun removeLiveData() {
		if (viewModel.videosLiveDataAlbum.hasObservers()) {
			viewModel.videosLiveDataAlbum.removeObserver(videosObserver)
		}
		if (normalPermissionHelper.permissionLiveData.hasObservers()) {
			normalPermissionHelper.permissionLiveData.removeObserver(permissionObserver)
		}
	}

	private fun initLiveData() {
		// Both observers are bound to viewLifecycleOwner and are also removed by hand in
		// removeLiveData.
		normalPermissionHelper.permissionLiveData.safeObserve(viewLifecycleOwner, permissionObserver)
		viewModel.videosLiveDataAlbum.safeObserve(viewLifecycleOwner, videosObserver)
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// View setup and listeners run only on the first pass. When checkPermission returns true
		// the load starts here; otherwise the result arrives later through permissionObserver.
		if (viewModel.isFirst.value == true) {
			initView()
			initListener()
			if (normalPermissionHelper.checkPermission(permissionArray)) {
				if (context != null) {
					viewModel.getVideos(requireContext(), this@VideoFragment)
				}
			}
		}

		initLiveData()
		videosAdapter?.initLiveData()
	}


	private fun scrollToPosition() {
		// A saved position above 0 is restored with its offset, so position 12 with offset -138
		// calls scrollToPositionWithOffset(12, -138); a missing or zero position scrolls to the
		// top.
		val position = lastPositionMap.getOrDefault(currentMode, 0)
		val offset = lastOffsetMap.getOrDefault(currentMode, 0)
		if (videoRv.layoutManager != null && position > 0) {
			(videoRv.layoutManager as StickyHeadersLinearLayoutManager<VideoAdapter>).scrollToPositionWithOffset(
				position,
				offset
			)
		} else {
			(videoRv.layoutManager as StickyHeadersLinearLayoutManager<VideoAdapter>).scrollToPosition(
				0
			)
		}
	}

	private fun showEmptyLayout(boolean: Boolean) {
		if (boolean) {
			hideLoading()
		}
		emptyView.visibility = if (boolean) View.VISIBLE else View.GONE
		// INVISIBLE hides the list but keeps the space it takes up in the layout.
		videoRv.visibility = if (boolean) View.INVISIBLE else View.VISIBLE
		if (boolean) {
			emptyContentTv.text = AppContext.getString2(R.string.no_video)
		}
	}

	fun initView() {
		viewModel.isEditable.value = true
		// The adapter is created once and reused when the view is rebuilt.
		if (videosAdapter == null) {
			videosAdapter = VideoAdapter(
				viewModel,
				senderFileSelectedViewModel,
				this
			)
		}
		val layoutManager = StickyHeadersLinearLayoutManager<VideoAdapter>(requireContext())
		layoutManager.initialPrefetchItemCount = 4
		videoRv.layoutManager = layoutManager
		videoRv.adapter = videosAdapter
		// The spacing decoration is added only if none exists, so repeated calls do not stack the
		// gaps.
		if (videoRv.itemDecorationCount == 0) {
			videoRv.addItemDecoration(
				SpacesItemDecoration(
					Logger2.dpToPx(
						this.context,
						ITEM_SPACE.toFloat()
					)
				)
			)
		}
		updateBottomView(currentMode)
		videoRv.setHasFixedSize(true)
		// Keeps up to 16 off-screen item views ready for reuse without rebinding.
		videoRv.setItemViewCacheSize(16)
	}

	override fun getNavigateId(): Int {
		return R.id.mainFragment
	}
}
