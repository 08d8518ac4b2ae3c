package com.elvino.transfer.feature.feedback.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.elvino.transfer.feature.feedback.R
import com.elvino.transfer.feature.feedback.model.FAQModel

/**
 * The FAQ page (FAQActivity): each question with its answer below it; tapping a question shows or
 * hides its answer.
 */
class FAQFragment : FeedbackBaseFragment() {

    /** The questions and answers the app ships, in their order. */
    val faqList: List<FAQModel>
        get() {
            val titles = resources.getStringArray(R.array.faq_titles)
            val contents = resources.getStringArray(R.array.faq_contents)
            return titles.indices.map { FAQModel(it.toString(), titles[it], contents[it]) }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.feedback_faq_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.ivBack).setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        val list = view.findViewById<LinearLayout>(R.id.llQuestions)
        for (faq in faqList) {
            val item = layoutInflater.inflate(R.layout.feedback_faq_item, list, false)
            item.findViewById<TextView>(R.id.tvTitle).text = faq.title
            val content = item.findViewById<TextView>(R.id.tvContent)
            content.text = faq.content
            item.findViewById<View>(R.id.tvTitle).setOnClickListener {
                content.visibility = if (content.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
            list.addView(item)
        }
    }
}
