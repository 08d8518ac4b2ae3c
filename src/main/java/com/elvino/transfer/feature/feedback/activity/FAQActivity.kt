/*
 * Hosts the FAQ screen: the activity sets its layout and a transparent status bar, then places an
 * FAQFragment in the flParent container and passes it the launching intent's extras as arguments.
 */
package com.elvino.transfer.feature.feedback.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.elvino.transfer.feature.feedback.R
import com.elvino.transfer.feature.feedback.fragment.FAQFragment

import core.app.common.util.ui.window.setTransparentStatusBar

/**
 * FAQ 起始页
 */
class FAQActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feedback_ui_activity)
        window.setTransparentStatusBar()
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the earlier fragment and a second add would stack a duplicate.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(R.id.flParent, FAQFragment().apply {
                arguments = intent.extras
            }).commit()
    }
}
