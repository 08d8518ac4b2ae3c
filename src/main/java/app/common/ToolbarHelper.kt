/*
 * Makes the toolbar the support action bar when the activity is an AppCompatActivity, enabling the
 * up button if asked. It sets the toolbar's title in every case.
 */
package app.common

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity

fun setupToolbar(
  toolbar: Toolbar,
  activity: FragmentActivity,
  title: String,
  showHomeAsUp: Boolean,
) {
  if (activity is AppCompatActivity) {
    val appCompatActivity: AppCompatActivity = activity
    appCompatActivity.setSupportActionBar(toolbar)
    appCompatActivity.supportActionBar?.run {
      if (showHomeAsUp) {
        setDisplayHomeAsUpEnabled(true)
        setHomeButtonEnabled(true)
      }
    }
  }
  toolbar.title = title
}
