package com.elvino.transfer.base

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController

/**
 * The fragments of the navigation graph: inflate their layout, navigate only while they are the
 * current destination (so a double tap or a late callback does not navigate twice), and get the
 * back key through onBackPressed.
 */
open class BaseFragment(layoutRes: Int) : Fragment(layoutRes) {

    /** The destination id of this fragment in the graph; 0 navigates from any destination. */
    open fun getNavigateId(): Int = 0

    /** The page name that the statistics report. */
    open fun pageName(): String = javaClass.simpleName

    /** Back key on a graph destination: by default back to the previous destination, or out. */
    open fun onBackPressed() = popOrFinish(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backKeyTo(this) { onBackPressed() }
    }

    /** A page whose view is kept and shown again starts opaque, whatever alpha a fade left on it. */
    fun resetViewAlpha(view: View) {
        view.alpha = 1f
    }

    private fun isCurrentPage(): Boolean {
        val id = getNavigateId()
        return id == 0 || findNavController().currentDestination?.id == id
    }

    fun navigate(to: NavDirections) {
        if (isAdded && isCurrentPage()) {
            findNavController().navigate(to)
        }
    }

    fun navigate(resId: Int, args: Bundle? = null) {
        if (isAdded && isCurrentPage()) {
            findNavController().navigate(resId, args)
        }
    }
}

/** Back to the previous destination of the graph, or out of the activity from the first one. */
fun popOrFinish(fragment: Fragment) {
    if (!fragment.findNavController().popBackStack()) {
        fragment.requireActivity().finish()
    }
}

/** Hands the back key to [onBack] while [fragment], a destination of the graph, shows its view. */
fun backKeyTo(fragment: Fragment, onBack: () -> Unit) {
    if (fragment.parentFragment is NavHostFragment) {
        fragment.requireActivity().onBackPressedDispatcher.addCallback(fragment.viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBack()
                }
            })
    }
}
