package com.elvino.transfer.feature.feedback.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.activation.state.Logger2
import app.feedback.FeedbackNavigator
import com.elvino.transfer.feature.feedback.R
import com.elvino.transfer.feature.feedback.fragment.page.ImageInputFragment
import com.elvino.transfer.feature.feedback.fragment.page.UploadFragment
import com.elvino.transfer.feature.feedback.fragment.page.VideoInputFragment
import com.elvino.transfer.feature.feedback.network.FeedbackNetworkManager

/**
 * The feedback page: hosts the input page, sends what it holds and goes back. Its arguments are
 * from, file_path, is_slide_file, error_code and source (FeedbackNavigatorImpl).
 */
class FeedbackFragment : FeedbackBaseFragment() {

    val from: String get() = arguments?.getString("from") ?: ""
    val source: String? get() = arguments?.getString("source")
    val errorCode: Int?
        get() = arguments?.takeIf { it.containsKey("error_code") }?.getInt("error_code")

    private val page: UploadFragment?
        get() = childFragmentManager.findFragmentById(R.id.flContent) as UploadFragment?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The uploads go where the app's navigator says.
        FeedbackNetworkManager.init(Logger2.getService(FeedbackNavigator::class.java).createUploadParams())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.feedback_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            // A file handed over (a video that failed to play) opens the video page with it.
            val filePath = arguments?.getString("file_path")
            val page = if (filePath.isNullOrEmpty()) ImageInputFragment() else VideoInputFragment().also {
                it.filePreparedPath = filePath
                it.from = from
            }
            childFragmentManager.beginTransaction().replace(R.id.flContent, page).commitNow()
        }
        view.findViewById<View>(R.id.ivBack).setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        view.findViewById<View>(R.id.btnSubmit).setOnClickListener {
            val page = page ?: return@setOnClickListener
            if (!page.isCanSubmit()) return@setOnClickListener
            page.onSubmit(from)
            Toast.makeText(requireContext(), R.string.feedback_thanks, Toast.LENGTH_SHORT).show()
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        updateSubimtStatus()
    }

    /** Submit is enabled while the input page holds something to send. */
    fun updateSubimtStatus() {
        view?.findViewById<View>(R.id.btnSubmit)?.isEnabled =
            page?.takeIf { it.view != null }?.isCanSubmit() == true
    }

    /** The folder for compressed copies of the picked pictures. */
    fun getDiskCachePath(context: Context): String =
        (context.externalCacheDir ?: context.cacheDir).absolutePath

    fun showLoading() {
        view?.findViewById<View>(R.id.loading)?.visibility = View.VISIBLE
    }

    fun hidLoading() {
        view?.findViewById<View>(R.id.loading)?.visibility = View.GONE
    }
}
