/*
 * Implements FeedbackNavigator with almost every feature turned off: the flags are false, the
 * texts empty, the icon null, and the callbacks do nothing. Only navigateToFeedback and
 * createUploadParams do work. The first opens the feedback screen with its arguments. The second
 * builds upload settings and, on first use, sets the shared LogFileHolder.logFile that later calls
 * reuse.
 */
package app.feedback.nav

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import app.common.CommonEnv
import app.feedback.FeedbackNavigator
import app.transfer.log.LogFileHolder
import com.elvino.share.transfer.BuildConfig
import com.elvino.share.transfer.R
import com.elvino.transfer.feature.feedback.network.UploadParams
import java.io.File

class FeedbackNavigatorImpl : FeedbackNavigator {
  override val isSupported: Boolean
    get() = false
  override val title: String
    get() = ""
  override val subtitle: String
    get() = ""

  override val description: String
    get() = ""

  override val icon: Drawable?
    get() = null


  override val isVisible: Boolean
    get() = false

  override fun onFragmentAttached(activity: Activity, fragment: Fragment) {

  }

  override fun onFragmentDetached(activity: Activity, fragment: Fragment) {

  }

  override fun onReset() {
  }

  override fun onSelectImage() {
  }

  override fun navigateToFeedback(
      activity: Activity,
      from: String,
      filePath: String?,
      isSlideFile: Boolean?,
      errorCode: Int?,
      source: String?
  ) {
      // Looks up the NavController hosted by bottomContainerFcv; the call throws if that view has
      // no controller.
      activity.findNavController(R.id.bottomContainerFcv)
          .navigate(
              R.id.action_to_feedbackFragment,
              Bundle().apply {
                  putString("from", from)
                  // filePath is stored even when null, while the three optional arguments below
                  // are added only when present, so the destination sees them as missing rather
                  // than as a default.
                  putString("file_path", filePath)
                  isSlideFile?.let {
                      putBoolean("is_slide_file", it)
                  }
                  errorCode?.let {
                      putInt("error_code", it)
                  }
                  source?.let {
                      putString("source", source)
                  }
              }
          )
  }

  override fun openUrl(url: String, title: String) {
    }

  override fun createUploadParams(): UploadParams {
      return UploadParams.Builder()
          .api("/api/feedback/feedback/add_feedback")
          .host("https://api.filedrop.example")
          .path(
              CommonEnv.getContext().let { context ->
                  if (LogFileHolder.logFile == null) {
                      // Debug builds keep logs in app-specific external storage, which can be
                      // unavailable and yield null; other builds use internal filesDir.
                      val plogDir = if (BuildConfig.BUILD_TYPE == "debug") {
                          context.getExternalFilesDir(null)
                      } else {
                          context.filesDir
                      }?.let {
                          File(
                              it,
                              "plog"
                          ).apply {
                              if (!exists()) {
                                  mkdir()
                              } else if (!isDirectory) {
                                  // A plain file named plog would block the directory, so it is
                                  // deleted and replaced by one.
                                  Log.e("Env", "plog path is not dir")
                                  delete()
                                  mkdir()
                              }
                          }
                      }
                      // Set only when a directory was found; otherwise logFile stays null and the
                      // next call tries again.
                      plogDir?.let {
                          LogFileHolder.logFile = File(it, "plog.txt")
                      }
                  }
                  // The upload path is the log file's folder, or an empty string when none could
                  // be set up.
                  return@let LogFileHolder.logFile?.parent ?: ""
              }
          )
          .upLoadFileApi("/sapi/media/mw/upload_tmp")
          .build()
  }
}
