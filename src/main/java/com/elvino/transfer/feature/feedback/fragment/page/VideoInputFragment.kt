/*
 * Extends the image feedback page so the user can attach one video alongside images. The user taps
 * the add tile, goSelectVideo checks the storage permission and opens a picker, and
 * onActivityResult turns the picked URI into a file path and checks it against the size limit. The
 * path can also be supplied beforehand through filePreparedPath, which onViewCreated applies under
 * the same limit. Every change to videoPath is followed by updateVideo, which redraws the tile,
 * and by feedbackFragment.updateSubimtStatus, which refreshes the parent's submit state. onSubmit
 * sends the text, images and video through FeedbackNetworkManager.commitFeedback.
 */
package com.elvino.transfer.feature.feedback.fragment.page

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.elvino.transfer.feature.feedback.R
import com.elvino.transfer.feature.feedback.network.FeedbackNetworkManager

import app.config.RemoteConfigManager as ConfigCenter
import app.util.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import common.core.base.lib.config.Checks
import ext.ui.res.util.ResourceUtils

import java.io.File

class VideoInputFragment : ImageInputFragment() {

  /**
   * The selected video. Null or empty means no video is attached, which isCanSubmit and onSubmit
   * both rely on.
   */
  private var videoPath: String? = null
  /**
   * Set from outside before the view is created, and applied once in onViewCreated.
   */
  var filePreparedPath: String? = null
  var from: String = ""

  companion object {
    /**
     * Lives in the companion, so all instances share it, and each new instance's init block
     * overwrites it. It is compared with the value that getFileSize returns.
     */
    private var VIDEO_MAX_SIZE = 30
  }

  init {
    // The size limit is read from the remote config of the feedback section
    VIDEO_MAX_SIZE = if ("" == "playback_error") {
      Checks.check(ConfigCenter.instance, "please call init method first")
      ConfigCenter.getFunctionConfig("app_ui", "feedback").getInt("dialog_video_size", VIDEO_MAX_SIZE)
    } else {
      Checks.check(ConfigCenter.instance, "please call init method first")
      // If the key is missing, getInt keeps the current value, which starts at 30.
      ConfigCenter.getFunctionConfig("app_ui", "feedback").getInt("video_size", VIDEO_MAX_SIZE)
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.feedback_video_input, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Fills the size limit into the hint text, e.g. 30 when the config gives no other value.
    requireView().findViewById<TextView>(R.id.tvMaxSize).text = String.format(requireContext().resources.getString(R.string.feedback_playback_video_max_size), VIDEO_MAX_SIZE)

    val videoParent = requireView().findViewById<LinearLayout>(R.id.llVideoParent)
    val dividerColor = ResourceUtils.getColor(context, R.color.divider)
    val radius = AppUtils.dp2px(context, 4.0f)
    val background = GradientDrawable()
    background.setColor(dividerColor)
    background.shape = GradientDrawable.RECTANGLE
    // A zero radius from dp2px leaves the rectangle with square corners.
    if (radius != 0) {
      background.cornerRadius = radius.toFloat()
    }
    videoParent.setBackgroundDrawable(background)


    // The block is posted so it runs after the current layout pass instead of during view
    // creation.
    requireView().findViewById<LinearLayout>(R.id.llImage).post {
      requireView().findViewById<FrameLayout>(R.id.flAddVideoParent).layoutParams.apply {
        this.width = imageSize
        this.height = imageSize
      }
      (requireView().findViewById<FrameLayout>(R.id.flDeleteVideo).layoutParams as FrameLayout.LayoutParams).also {
        // A start margin equal to the tile width places the delete button at the tile's trailing
        // edge.
        it.marginStart = this@VideoInputFragment.imageSize
      }.let {
        // The params are assigned back so the margin change is applied.
        requireView().findViewById<FrameLayout>(R.id.flDeleteVideo).layoutParams = it
      }

      // The params were changed in place, so a layout has to be requested explicitly.
      requireView().findViewById<FrameLayout>(R.id.flAddVideoParent).requestLayout()
    }


    updateVideo()

    requireView().findViewById<FrameLayout>(R.id.flAddVideoParent).setOnClickListener {
      goSelectVideo()
    }
    // filePreparedPath is cleared too, so a later onViewCreated does not attach the removed video
    // again.
    requireView().findViewById<FrameLayout>(R.id.flDeleteVideo).setOnClickListener {
      videoPath = null
      filePreparedPath = null
      updateVideo()
      feedbackFragment.updateSubimtStatus()
    }


    // The prepared video is ignored without any message if the path is empty, the file is missing
    // or it is over the limit. With a limit of 30, a value of 30 is accepted and 31 is not.
    filePreparedPath?.let { preparedPath ->
      if (preparedPath.isNotEmpty()) {
        val file = File(preparedPath)
        if (file.exists()) {
          val fileSizeMb = getFileSize(file.length())
          if (fileSizeMb <= VIDEO_MAX_SIZE) {
            videoPath = preparedPath
            updateVideo()
            feedbackFragment.updateSubimtStatus()
          }
        }
      }
    }
  }

  fun updateVideo() {
    // This uses plain let rather than ?.let, so a null path also reaches the else branch and
    // resets the tile.
    videoPath.let {
      if (it != null && it.isNotEmpty()) {
        Glide.with(context!!)
                .load(videoPath)
                .apply(
                        RequestOptions()
                                .transform(CenterCrop(), RoundedCorners(resources.getDimensionPixelOffset(R.dimen.dp_4))).apply {
                                  // The placeholder shows while the thumbnail loads, and the same
                                  // drawable shows if loading fails.
                                  placeholder(ResourceUtils.getDrawable(context, R.drawable.ic_placeholder))
                                  error(ResourceUtils.getDrawable(context, R.drawable.ic_placeholder))
                                }
                )
                .into(requireView().findViewById<ImageView>(R.id.ivAddVideo))

        requireView().findViewById<FrameLayout>(R.id.flDeleteVideo).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivAdd).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivAddVideo).visibility = View.VISIBLE
      } else {
        (requireView().findViewById<ImageView>(R.id.ivAddVideo)).setImageDrawable(BitmapDrawable())

        requireView().findViewById<FrameLayout>(R.id.flDeleteVideo).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivAdd).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivAddVideo).visibility = View.GONE
      }
    }
  }

  fun goSelectVideo() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ContextCompat.checkSelfPermission(
                      activity!!,
                      Manifest.permission.WRITE_EXTERNAL_STORAGE
              ) != PackageManager.PERMISSION_GRANTED) {
        // Uses request code 1 and returns without opening the picker, so the user has to tap again
        // once permission is granted.
        requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1
        )

        return
      }
    }

    try {
      val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
      intent.type = "video/*"
      // The result comes back through onActivityResult under REQUEST_CODE_VIDEO.
      startActivityForResult(intent, REQUEST_CODE_VIDEO)
    } catch (e: Exception) {
      // A failure to launch the picker is only logged, and the user is not told.
      AppUtils.logError(VideoInputFragment::class.java.simpleName, e.message, e)
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Other request codes and cancelled picks fall through to the super call below, which runs in
    // every case.
    if (requestCode == REQUEST_CODE_VIDEO && resultCode == Activity.RESULT_OK) {

      data?.let {
        it.data?.let { videoUri ->
          val projection = arrayOf(MediaStore.Images.Media.DATA)
          activity!!
                  .contentResolver
                  .query(videoUri, projection, null, null, null)
                  ?.apply {

                    try {
                      // If the cursor is empty, the getString call throws and the catch below
                      // handles it, leaving the state unchanged.
                      moveToFirst()
                      val path = getString(getColumnIndex(projection[0]))
                      val file = File(path)
                      if (file.exists()) {
                        // The path is stored before the size check. A file that is too large, e.g.
                        // 45 against a limit of 30, sets it back to null, so a rejected pick also
                        // removes any video that was attached earlier.
                        videoPath = path
                        val fileSizeMb = getFileSize(file.length())

                        if (fileSizeMb > VIDEO_MAX_SIZE) {
                          videoPath = null
                          Toast.makeText(context, R.string.feedback_playback_video_to_big, Toast.LENGTH_LONG).show()
                        }

                        feedbackFragment.updateSubimtStatus()
                        updateVideo()
                      }

                    } catch (e: Exception) {
                      e.printStackTrace()
                    } finally {
                      // The cursor is closed on both success and failure.
                      close()
                    }
          }
        }
      }
    }
    super.onActivityResult(requestCode, resultCode, data)
  }

  override fun isCanSubmit(): Boolean {

    // Submitting is allowed if the image part already allows it, even when no video is attached.
    if (super.isCanSubmit()) {
      return true
    }

    return (videoPath != null && videoPath!!.isNotEmpty())
  }

  override fun onSubmit(from: String) {
    var playbackFrom = "commit for playback video from $from "

    // The error code and the path are added only when a video is attached.
    if (videoPath != null && videoPath!!.isNotEmpty()) {
      if (feedbackFragment.errorCode != null) {
        playbackFrom += " errorCode = ${feedbackFragment.errorCode}"
      }

      playbackFrom += " $videoPath"
    }


    if (requireView().findViewById<EditText>(R.id.etDes).text?.isNotEmpty() == true) {
      playbackFrom += " link "
    }

    // Example: with from "menu", error code 5, video "/x.mp4" and text "hi", the message is
    // "commit for playback video from menu  errorCode = 5 /x.mp4 link hi".
    FeedbackNetworkManager.commitFeedback(
            playbackFrom + requireView().findViewById<EditText>(R.id.etDes).text,
            requireView().findViewById<EditText>(R.id.etContactInfo).text.toString(),
            buildUploadImageList(),
            videoPath?.let {
              // An empty path sends no video file.
              if (it.isNotEmpty()) {
                File(videoPath!!)
              } else {
                null
              }
            },
            feedbackFragment.source
    )
  }
}
