/*
 * Shows a five-star rating dialog that keeps the chosen star index in rateVault, where -1 means no
 * star is picked and 0 to 4 mean one to five stars. Tapping a star stores its index and redraws
 * the stars and buttons through setStar. The positive button then opens in-app feedback for three
 * stars or fewer, or the store page for four or more, and each button reports its choice to
 * StatisticsReporter. The builder-style setters must be called before show. rateVault and pageFrom
 * survive recreation through the saved-state bundle, but the callbacks do not, so a recreated
 * dialog skips them through the null-safe calls.
 */
package com.elvino.transfer.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.activation.state.Logger2
import app.common.AppContext
import app.common.StatisticsReporter
import app.common.CommonEnv
import app.feedback.FeedbackNavigator
import app.install.StoreLauncher
import com.elvino.share.transfer.R
import com.elvino.transfer.R as ViewR

/**
 * A recreated fragment starts with these defaults (-1 and an empty string) until onCreate reads
 * the bundle.
 */
class RateDialog(
    var rateVault: Int = -1,
    var pageFrom: String = ""
) :
    AppCompatDialogFragment() {

    companion object {
        fun showRateDialog(context: Context, fragment: Fragment, rateVault: Int, pageFrom: String) {
            // Waits until the host fragment is resumed, then shows the dialog through its child
            // fragment manager under the tag "dialog".
            fragment.lifecycleScope.launchWhenResumed {
                RateDialog(rateVault, pageFrom)
                    .setPositiveCallback(NoOpCallback.POSITIVE_NO_OP)
                    .setNegativeCallback(NoOpCallback.NEGATIVE_NO_OP)
                    .setRateStarCallback(NoOpRateStarCallback)
                    .canCancelable(true)
                    .show(fragment.childFragmentManager, "dialog")
            }
        }

        /**
         * These empty callbacks fill every callback slot, so a click runs only the dialog's own
         * reporting and navigation.
         */
        private object NoOpCallback {
            val POSITIVE_NO_OP: (RateDialog) -> Unit = { }
            val NEGATIVE_NO_OP: (RateDialog) -> Unit = { }
        }

        private object NoOpRateStarCallback : (RateDialog, Int, Int) -> Unit {
            override fun invoke(p1: RateDialog, p2: Int, p3: Int) {

            }
        }

        /**
         * Key in the "spfile" preferences, set to true whenever the positive button is pressed,
         * whatever the star count.
         */
        const val HAS_OPEN_GP = "has_open_gp"
    }

    private var positiveCallback: ((RateDialog) -> Unit)? = null
    private var negativeCallback: ((RateDialog) -> Unit)? = null
    /**
     * Receives the dialog, the previous star index and the newly tapped index.
     */
    private var rateStarCallback: ((RateDialog, Int, Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a recreated fragment has a bundle here, and a missing key falls back to the current
        // field value.
        savedInstanceState?.let {
            rateVault = it.getInt("rate_vault", rateVault)
            pageFrom = it.getString("page_from") ?: pageFrom
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones read back in onCreate.
        outState.putInt("rate_vault", rateVault)
        outState.putString("page_from", pageFrom)
    }

    fun canCancelable(canCancelable: Boolean): RateDialog {
        setCancelable(canCancelable)
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.run {
            setBackgroundDrawableResource(android.R.color.transparent)
            setWindowAnimations(R.style.animate_dialog)
            // Touch-outside cancelling follows isCancelable as it stands when the view is built,
            // so canCancelable must be called before show to take effect here.
            dialog!!.setCanceledOnTouchOutside(isCancelable)
        }

        return inflater.inflate(R.layout.dialog_rate_vault, container)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(ViewR.id.button_positive).setOnClickListener {
            dismissAllowingStateLoss()
            // commit writes synchronously, so the flag is stored before the callback and
            // navigation run.
            AppContext.context
                .getSharedPreferences("spfile", Context.MODE_PRIVATE).edit()
                .putBoolean(HAS_OPEN_GP, true).commit()
            positiveCallback?.also { it(this) }
            // rateVault is a zero-based index, so the check below sends indexes 0 to 2 (one to
            // three stars) to feedback and indexes 3 and 4 to the store; tapping the fourth star
            // gives index 3 and opens the store.
            val map = mutableMapOf<String, String>()
            map["page_from"] = pageFrom
            //评价四星以下不跳转商店
            if (rateVault < 3) {
                map["act"] = "go_feedback"
                StatisticsReporter.reportActClick(
                    "act_click",
                    map
                )
                val navigator =
                    Logger2.getService(FeedbackNavigator::class.java)
                // The navigator is fetched as a service and is told the request comes from
                // "rate_dialog".
                navigator.navigate(requireActivity(), "rate_dialog")
            } else {
                //评价四星以上跳转商店
                map["act"] = "go_gp"
                StatisticsReporter.reportActClick(
                    "act_click",
                    map
                )
                // Opens the store page for this app's own package name.
                StoreLauncher.openStorePage(requireContext(), CommonEnv.appContext.packageName)
            }
        }
        requireView().findViewById<TextView>(ViewR.id.button_negative).setOnClickListener {
            val map = mutableMapOf<String, String>()
            // The same threshold as the positive button decides which "not now" action is
            // reported.
            if (rateVault < 3) {
                map["page_from"] = pageFrom
                map["act"] = "feedback_not_now"
                StatisticsReporter.reportActClick(
                    "act_click",
                    map
                )
            } else {
                map["page_from"] = pageFrom
                map["act"] = "rate_not_now"
                StatisticsReporter.reportActClick(
                    "act_click",
                    map
                )
            }
            // Here the report is sent before dismissal, the reverse of the positive button's
            // order.
            dismissAllowingStateLoss()
            negativeCallback?.also {
                it(this)
            }
        }
        arrayListOf<ImageView>(
            requireView().findViewById(ViewR.id.startImage0),
            requireView().findViewById(ViewR.id.startImage1),
            requireView().findViewById(ViewR.id.startImage2),
            requireView().findViewById(ViewR.id.startImage3),
            requireView().findViewById(ViewR.id.startImage4)
        ).also { items ->
            items.forEach {
                // The tapped view's position in the list becomes the new star index, so
                // startImage0 gives 0 and startImage4 gives 4.
                it.setOnClickListener { mView ->
                    val clickStar = items.indexOf(mView)
                    val oldStar = rateVault
                    rateVault = clickStar
                    setStar(clickStar)
                    rateStarCallback?.invoke(this, oldStar, clickStar)
                }
            }
        }
        // Draws the starting state: with the default -1 no star is lit and both buttons stay
        // hidden until a star is tapped.
        setStar(rateVault)
    }

    fun setNegativeCallback(callback: ((RateDialog) -> Unit)?): RateDialog {
        negativeCallback = callback
        return this
    }

    fun setPositiveCallback(callback: ((RateDialog) -> Unit)?): RateDialog {
        positiveCallback = callback
        return this
    }

    fun setRateStarCallback(callback: ((RateDialog, Int, Int) -> Unit)?): RateDialog {
        rateStarCallback = callback
        return this
    }

    /**
     * Must run only after the view exists, because requireView throws otherwise. Each star at or
     * below the index is lit, so 2 lights the first three, -1 lights none and any value above 4
     * lights all five.
     */
    fun setStar(star: Int) {
        val items = arrayListOf<ImageView>(
            requireView().findViewById(ViewR.id.startImage0),
            requireView().findViewById(ViewR.id.startImage1),
            requireView().findViewById(ViewR.id.startImage2),
            requireView().findViewById(ViewR.id.startImage3),
            requireView().findViewById(ViewR.id.startImage4)
        )
        // Keeps rateVault in step with the drawn stars, even when setStar is called from outside
        // the click handler.
        rateVault = star
        items.forEachIndexed { idx, item ->
            if (idx <= star) {
                item.setImageResource(R.mipmap.ic_star_on1)
            } else {
                item.setImageResource(R.mipmap.ic_star_off1)
            }
        }

        // The label follows the click threshold, showing the feedback text below index 3 and the
        // rating text otherwise.
        if (rateVault < 3) {
            requireView().findViewById<TextView>(ViewR.id.button_positive).apply {
                text = getString(R.string.feedback)
            }
        } else {
            requireView().findViewById<TextView>(ViewR.id.button_positive).apply {
                text = getString(R.string.to_rate)
            }
        }

        // Both buttons appear only once some star has been chosen.
        if (star < 0) {
            requireView().findViewById<TextView>(ViewR.id.button_negative).apply {
                visibility = View.GONE
            }
            requireView().findViewById<TextView>(ViewR.id.button_positive).apply {
                visibility = View.GONE
            }
        } else {
            requireView().findViewById<TextView>(ViewR.id.button_negative).apply {
                visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(ViewR.id.button_positive).apply {
                visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
