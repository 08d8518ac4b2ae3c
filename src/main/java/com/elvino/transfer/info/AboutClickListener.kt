/*
 * Routes clicks from the About screen's views to AboutFragment actions, picking the action by the
 * index given at construction. Index 0 goes back, 1 opens the policy URL, 2 counts logo taps and
 * on reaching the limit saves a preference flag and shows the menu icon, and 3 navigates to the
 * debug setting destination. The target is cast to AboutFragment on every use, so it must be one.
 */
package com.elvino.transfer.info

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.navigation.ActionOnlyNavDirections
import app.common.AppContext
import com.elvino.share.transfer.R

class AboutClickListener(private val index: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> (target as AboutFragment).onBackPressed()
            1 -> {
                val uri: Uri = Uri.parse((target as AboutFragment).getString(R.string.policy_url))
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // Starts the activity only when something can handle the VIEW intent, which avoids
                // an ActivityNotFoundException on devices without a browser.
                if (intent.resolveActivity(target.requireContext().packageManager) != null) {
                    target.startActivity(intent)
                }
            }
            2 -> {
                // Repeated taps on the logo reveal the debug setting entry
                ++(target as AboutFragment).debugCount

                // With MAX_DEBUG_COUNT at 10, the tenth tap makes debugCount 10, which passes the
                // check and resets the count to 0, so ten more taps would run this block again.
                if ((target as AboutFragment).debugCount >= AboutFragment.MAX_DEBUG_COUNT) {
                    (target as AboutFragment).debugCount = 0

                    // commit writes synchronously under the same "spfile" key that
                    // AboutFragment.initData reads, so the icon stays visible on later visits.
                    AppContext.getContext().getSharedPreferences("spfile", Context.MODE_PRIVATE).edit().putBoolean(AboutFragment.DEBUG_SETTING, true).commit()
                    Toast.makeText((target as AboutFragment).requireActivity(), "debug setting show", Toast.LENGTH_SHORT).show()
                    // Shows the icon right away instead of waiting for initData to run on the next
                    // view creation.
                    target.requireView().findViewById<ImageView>(R.id.menuIv).visibility = View.VISIBLE
                }
            }
            3 -> (target as AboutFragment).navigate(ActionOnlyNavDirections(R.id.action_about_to_debug_setting))
            else -> throw NullPointerException()
        }
    }
}
