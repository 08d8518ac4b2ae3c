/*
 * Handles clicks on the personal info screen, picking the action by index. Index 0 focuses the
 * name field, moves the cursor to its end and shows the keyboard. Indexes 1 (close) and 2 (save)
 * both hide the keyboard and go back, and when the fragment's "needOpenReceive" argument is true
 * they also post an event on the "open_receiver_fragment" channel. Saving rejects an empty name
 * with a toast and otherwise hands it to the view model, and statistics are reported only for
 * saves.
 */
package com.elvino.transfer.info

import android.view.View
import android.widget.EditText
import android.widget.Toast
import app.common.StatisticsReporter
import app.events.ViewClickHelper
import e.a.a.media.MediaConstants
import com.elvino.share.transfer.R

class PersonalInfoClickListener(private val index: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> {
                (target as PersonalInfoFragment).requireView().findViewById<EditText>(R.id.nameEditText).requestFocus()
                // Setting the selection at length() puts the cursor after the last character;
                // empty text is skipped.
                if (target.requireView().findViewById<EditText>(R.id.nameEditText).length() > 0) {
                    target.requireView().findViewById<EditText>(R.id.nameEditText).setSelection(target.requireView().findViewById<EditText>(R.id.nameEditText).length())
                }
                target.showKeyboard()
            }

            1, 2 -> {
                if (index == 2) {
                    // Only a completely empty field is rejected, so a name made only of spaces is
                    // passed on.
                    if ((target as PersonalInfoFragment).requireView().findViewById<EditText>(R.id.nameEditText).text.isEmpty()) {
                        Toast.makeText(target.requireContext(), target.getString(R.string.toast_nickname_cannot_be_empty), Toast.LENGTH_LONG).show()
                        // Returning here keeps the screen open, skipping the hide, back and
                        // statistics steps.
                        return
                    } else {
                        target.personalInfoViewModel.setUsername(target.requireView().findViewById<EditText>(R.id.nameEditText).text.toString())
                    }
                }
                (target as PersonalInfoFragment).hideInput()
                target.onBackPressed()

                // The "== true" comparison treats missing arguments or a missing key as false, so
                // the else branch runs.
                if (target.arguments?.getBoolean("needOpenReceive") == true) {
                    /*important/statistics*/
                    if (index == 2) {
                        // The statistics event name depends on whether the screen was opened with
                        // needOpenReceive: "change_name" if so, otherwise "menu_change_name".
                        StatisticsReporter.reportReceivePage("change_name", null)
                    }

                    // Posts a new MediaConstants instance on the channel once this screen has been
                    // asked to go back.
                    ViewClickHelper.channel("open_receiver_fragment").post(MediaConstants())
                } else {
                    /*important/statistics*/
                    if (index == 2) {
                        StatisticsReporter.reportReceivePage("menu_change_name", null)
                    }
                }
            }

            else -> throw NullPointerException()
        }

    }
}
