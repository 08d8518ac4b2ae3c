package app.feedback

import android.app.Activity
import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment
import app.activation.state.Logger2
import com.elvino.transfer.feature.feedback.network.UploadParams

/**
 * The app's way into the feedback pages (service app.feedback.nav.FeedbackNavigatorImpl): where
 * they are shown, how the feedback entry looks and where the upload goes.
 */
interface FeedbackNavigator {
    val isSupported: Boolean
    val title: String
    val subtitle: String
    val description: String
    val icon: Drawable?
    val isVisible: Boolean

    fun onFragmentAttached(activity: Activity, fragment: Fragment)
    fun onFragmentDetached(activity: Activity, fragment: Fragment)
    fun onReset()

    fun navigateToFeedback(
        activity: Activity,
        from: String,
        filePath: String?,
        isSlideFile: Boolean?,
        errorCode: Int?,
        source: String?
    )

    fun openUrl(url: String, title: String)

    /** Told before the feedback page opens the gallery to pick a picture. */
    fun onSelectImage()

    fun createUploadParams(): UploadParams

    /** Opens the feedback page, telling it where the user came from. */
    fun navigate(activity: Activity, from: String) =
        navigateToFeedback(activity, from, null, null, null, null)

    companion object {
        /** The feedback page of the given kind, opened through the app's navigator. */
        @JvmStatic
        fun <T : FeedbackPage> of(page: Class<T>): T =
            page.getConstructor(FeedbackNavigator::class.java)
                .newInstance(Logger2.getService(FeedbackNavigator::class.java))
    }
}
