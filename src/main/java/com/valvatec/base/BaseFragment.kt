package com.valvatec.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.elvino.transfer.base.backKeyTo
import com.elvino.transfer.base.popOrFinish
import com.lib.mvvm.vm.BaseViewModel
import com.lib.mvvm.vm.VMFragment

/**
 * The graph fragments that keep a view model of their own (VMFragment): inflate layoutId(),
 * navigate only while they are the current destination, and get the back key through
 * onBackPressed.
 */
abstract class BaseFragment<VM : BaseViewModel> : VMFragment<VM>() {

    /** The layout that onCreateView inflates; 0 for none. */
    open fun layoutId(): Int = 0

    /** The destination id of this fragment in the graph; 0 navigates from any destination. */
    open fun getNavigateId(): Int = 0

    /** The page name that the statistics report. */
    open fun pageName(): String = javaClass.simpleName

    /** Back key on a graph destination: by default back to the previous destination, or out. */
    open fun onBackPressed() = popOrFinish(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        if (layoutId() != 0) inflater.inflate(layoutId(), container, false) else null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backKeyTo(this) { onBackPressed() }
    }

    fun navigate(resId: Int, args: Bundle? = null) {
        val id = getNavigateId()
        if (isAdded && (id == 0 || findNavController().currentDestination?.id == id)) {
            findNavController().navigate(resId, args)
        }
    }
}
