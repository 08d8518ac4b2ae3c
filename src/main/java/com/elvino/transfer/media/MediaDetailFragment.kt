package com.elvino.transfer.media

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.player.config.PlayerVideoInfo
import app.player.controller.VideoPlayerPresenter
import app.player.model.MediaShare
import app.player.model.PlayerParams
import app.image.ImageLoaderHolder
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.VideoFile
import java.io.File
import java.lang.ref.WeakReference

/**
 * Full-screen swipe viewer of the images and videos of one folder, opened from any file list with
 * the bundle mediaFile, mediaFolder, selectedIndexList, fileSelector (a FileSelector ordinal),
 * file_manager and hide_info_icon. The shown file can be selected for sending and sent, a video is
 * played, and the info icon lays MediaInfoFragment over the page.
 */
class MediaDetailFragment : BaseFragment(R.layout.fragment_media_detail) {

    /** Who keeps the selection that this viewer changes. */
    enum class FileSelector {
        SenderFileSelector
    }

    val mediaDetailVM by lazy { MediaDetailVM(requireContext()) }

    private val senderFileSelectedViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SenderFileSelectedViewModel::class.java)
    }

    override fun getNavigateId(): Int = R.id.mediaDetailFragment

    override fun pageName(): String = "media_detail"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        val mediaFile = args.getParcelable<MediaFile>("mediaFile") ?: return onBackPressed()
        val mediaFolder = args.getParcelable<MediaFolder>("mediaFolder")
            ?: MediaFolder(File(mediaFile.path).parent ?: "").apply { addAlbumFile(mediaFile) }
        if (args.containsKey("fileSelector")) {
            mediaDetailVM.fileSelector = FileSelector.values()[args.getInt("fileSelector")]
        }
        mediaDetailVM.initData(mediaFile, mediaFolder, args.getIntegerArrayList("selectedIndexList") ?: emptyList())
        if (mediaDetailVM.mCurrentPosition < 0) {
            mediaDetailVM.mCurrentPosition = 0
        }

        val viewPager = view.findViewById<ViewPager2>(R.id.viewPager)
        viewPager.adapter = PageAdapter()
        viewPager.setCurrentItem(mediaDetailVM.mCurrentPosition, false)
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                mediaDetailVM.mCurrentPosition = position
                updatePage()
            }
        })
        view.findViewById<View>(R.id.centerBackIv).setOnClickListener { onBackPressed() }
        view.findViewById<View>(R.id.info).apply {
            visibility = if (args.getBoolean("hide_info_icon", false)) View.GONE else View.VISIBLE
            setOnClickListener {
                childFragmentManager.beginTransaction().add(R.id.info_show, MediaInfoFragment().apply {
                    arguments = MediaInfoFragmentArgs(currentFile()).toBundle()
                }).commit()
            }
        }
        view.findViewById<View>(R.id.select_img).setOnClickListener { toggleSelect() }
        view.findViewById<View>(R.id.sendIv).setOnClickListener { send() }
        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(viewLifecycleOwner) { updatePage() }
        updatePage()
    }

    fun currentFile(): MediaFile = mediaDetailVM.dataList[mediaDetailVM.mCurrentPosition]

    /** Selects the shown file for sending, or unselects it when it is selected already. */
    fun toggleSelect() {
        val file = currentFile()
        if (senderFileSelectedViewModel.isSelect(file)) {
            senderFileSelectedViewModel.unSelectFile(file)
        } else {
            senderFileSelectedViewModel.selectFile(file, pageName())
        }
    }

    /** Sends the selected files (the shown one when none is selected) through the permission page. */
    fun send() {
        if (!File(currentFile().path).exists()) {
            Toast.makeText(requireContext(), R.string.toast_file_deleted, Toast.LENGTH_SHORT).show()
            return
        }
        if (senderFileSelectedViewModel.getFileCount() == 0) {
            senderFileSelectedViewModel.selectFile(currentFile(), pageName())
        }
        navigate(R.id.action_media_detail_to_permission, Bundle().apply {
            putString("type", "TYPE_MEDIA_DETAIL_SENDER")
            putString("state", "STATE_NORMAL")
        })
    }

    private fun updatePage() {
        val view = view ?: return
        val file = currentFile()
        view.findViewById<TextView>(R.id.fileInfoTv).text =
            "${mediaDetailVM.mCurrentPosition + 1}/${mediaDetailVM.dataList.size}  ${file.name ?: ""}"
        view.findViewById<ImageView>(R.id.select_img).setImageResource(
            if (senderFileSelectedViewModel.isSelect(file)) R.mipmap.ic_box_selected else R.mipmap.ic_box_select
        )
        view.findViewById<TextView>(R.id.selectAreaTv).text = getString(
            R.string.selected_item, senderFileSelectedViewModel.getFileCount()
        )
    }

    /** Plays the videos of this folder in the app's player, from the one tapped. */
    private fun playVideo(file: MediaFile) {
        val videos = mediaDetailVM.dataList.filterIsInstance<VideoFile>()
        MediaShare.instance.shareList.apply {
            clear()
            videos.forEach { video ->
                add(PlayerVideoInfo().also {
                    it.path = video.path
                    it.audioPath = video.path
                    it.title = File(video.path).nameWithoutExtension
                })
            }
        }
        val params = PlayerParams.ResolvedPlayerParams(PlayerParams.PlayerParamsBuilder().apply {
            videoListIndex = videos.indexOf(file).coerceAtLeast(0)
            from = "file_manager"
            mediaSource = File(file.path).parentFile?.name
            showVideoList = true
            showSubtitle = true
            showMusic = true
            continuousPlay = true
        })
        navigate(R.id.action_to_playerFragment, Bundle().apply {
            putSerializable(PlayerFragment.MEDIA_DATA_KEY, params)
        })
        // The float window's full screen: the player page opens again on the float's session (flag 3)
        val navRef = WeakReference(findNavController())
        val hostRef = WeakReference(requireActivity())
        VideoPlayerPresenter.exitFloatCallback = { from, tag ->
            val navController = navRef.get()
            if (navController != null && hostRef.get()?.isDestroyed == false) navController.navigate(R.id.action_to_playerFragment, Bundle().apply {
                putSerializable(PlayerFragment.MEDIA_DATA_KEY, PlayerParams.ResolvedPlayerParams(
                    PlayerParams.PlayerParamsBuilder().also { it.from = from; it.tag = tag; it.playEnterFlag = 3 }))
            })
        }
        // The background-play notification's tap: the app comes to the front on the session's player page,
        // which opens again on that session where it is gone
        val app = requireContext().applicationContext
        VideoPlayerPresenter.closeFloatCallback = { from, tag ->
            app.startActivity(Intent(app, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            val host = hostRef.get()?.takeIf { !it.isDestroyed }
            val navController = navRef.get()
            if (host != null && navController != null) {
                host.lifecycleScope.launchWhenResumed {
                    if (navController.currentDestination?.id != R.id.playerFragment) navController.navigate(R.id.action_to_playerFragment, Bundle().apply {
                        putSerializable(PlayerFragment.MEDIA_DATA_KEY, PlayerParams.ResolvedPlayerParams(
                            PlayerParams.PlayerParamsBuilder().also { it.from = from; it.tag = tag }).also { it.isBackgroundRecreate = true })
                    })
                }
            }
        }
    }

    private inner class PageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = mediaDetailVM.dataList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_media_detail, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val file = mediaDetailVM.dataList[position]
            ImageLoaderHolder.getInstance().loadUrlWithFallback(
                holder.itemView.findViewById(R.id.image_play_bg), file.path, null
            )
            holder.itemView.findViewById<View>(R.id.image_play).apply {
                visibility = if (file is VideoFile) View.VISIBLE else View.GONE
                setOnClickListener { playVideo(file) }
            }
        }
    }
}
