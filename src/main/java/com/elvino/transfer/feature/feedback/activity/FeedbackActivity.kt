/*
 * Hosts the feedback screen the same way as the FAQ screen: it shares the feedback_ui_activity
 * layout, sets a transparent status bar, then adds a FeedbackFragment to flParent and gives it the
 * intent's extras.
 */
package com.elvino.transfer.feature.feedback.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.elvino.transfer.feature.feedback.R
import com.elvino.transfer.feature.feedback.fragment.FeedbackFragment

import core.app.common.util.ui.window.setTransparentStatusBar

/**
 * 问题反馈 起始页
 */
class FeedbackActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feedback_ui_activity)
        window.setTransparentStatusBar()
        // A non-null saved state means the fragment manager has already restored the
        // FeedbackFragment, so adding another would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.flParent, FeedbackFragment().apply {
                    // Null when the intent carries no extras, so the fragment may get no
                    // arguments.
                    arguments = intent.extras
                }).commit()
        }
    }
}
