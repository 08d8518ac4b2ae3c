package com.elvino.transfer.feature.feedback.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.elvino.transfer.feature.feedback.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FAQActivityTest {

    @Test
    fun questionsAreListedAndATapShowsOrHidesTheAnswer() {
        val activity = Robolectric.buildActivity(FAQActivity::class.java).setup().get()
        val list = activity.findViewById<LinearLayout>(R.id.llQuestions)
        assertEquals(3, list.childCount)
        val item = list.getChildAt(0)
        assertEquals("Where are the received files?", item.findViewById<TextView>(R.id.tvTitle).text.toString())
        val answer = item.findViewById<TextView>(R.id.tvContent)
        assertEquals(View.GONE, answer.visibility)
        item.findViewById<View>(R.id.tvTitle).performClick()
        assertEquals(View.VISIBLE, answer.visibility)
        item.findViewById<View>(R.id.tvTitle).performClick()
        assertEquals(View.GONE, answer.visibility)
    }
}
