package app.feedback

import android.app.Activity
import android.os.Bundle

/** The feedback page: opened with where the user came from and the page's extras. */
open class FeedbackPage(private val navigator: FeedbackNavigator) {

    fun navigate(activity: Activity, from: String, extras: Bundle?) {
        navigator.navigateToFeedback(
            activity, from,
            extras?.getString("file_path"),
            if (extras?.containsKey("is_slide_file") == true) extras.getBoolean("is_slide_file") else null,
            if (extras?.containsKey("error_code") == true) extras.getInt("error_code") else null,
            extras?.getString("source")
        )
    }
}
