/*
 * A LiveData observer that changes MainActivity's bottom bars. The int passed in picks its
 * behaviour, and owner must be a MainActivity. Index 0 maps a Boolean to hiding or showing both
 * the divider and the tab bar. Index 1 passes the value to showBottomLayout.
 */
package com.elvino.transfer.main

import android.view.View
import androidx.lifecycle.Observer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.elvino.transfer.R

/**
 * 多处调用万用观察者
 */
class VisibilityObserver<T>(
    private val index: Int, private val owner: Any
) : Observer<T> {

    override fun onChanged(item: T) {
        when (index) {

            // A null value leaves both views unchanged. true makes both INVISIBLE and false makes
            // both VISIBLE, so their layout space is kept either way.
            0 -> {
                (item as Boolean?)?.apply {
                    if (this) {
                        (owner as MainActivity).findViewById<View>(R.id.dividerView).visibility = View.INVISIBLE
                        (owner as MainActivity).findViewById<BottomNavigationView>(R.id.bottomTabBv)
                            .visibility =
                            View.INVISIBLE
                    } else {
                        (owner as MainActivity).findViewById<View>(R.id.dividerView).visibility = View.VISIBLE
                        (owner as MainActivity).findViewById<BottomNavigationView>(R.id.bottomTabBv)
                            .visibility =
                            View.VISIBLE
                    }
                }
            }

            1 -> {
                (owner as MainActivity).showBottomLayout(item as Boolean)
            }

            else -> throw NullPointerException()
        }
    }

}
