/*
 * Turns three Boolean LiveData streams of CategoryOther01Fragment into view updates, picking the
 * branch by the integer type given at construction. HAS_MORE_DATA ends the list's load-more state.
 * EDIT_MODE redraws the adapter and swaps the clear icon and bottom bar against the back and menu
 * icons. IS_DATA_EMPTY decides whether the menu icon shows. Every branch uses requireView, so it
 * may run only while the fragment has a view; the fragment observes with its view lifecycle owner.
 */
package com.elvino.transfer.other

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import com.elvino.share.transfer.R
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class LiveDataObserver<T>(
    private val type: Int,
    private val fragment: CategoryOther01Fragment
) : Observer<T> {
    /**
     * Each known type casts data to Boolean, so another value type throws a ClassCastException.
     */
    override fun onChanged(data: T) {
        when (type) {
            LiveDataType.HAS_MORE_DATA -> {
                data as Boolean
                fragment.requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView)
                    .loadMoreFinish(false, data)
            }
            LiveDataType.EDIT_MODE -> {
                data as Boolean
                // The adapter is redrawn first, so rows follow the new mode before the bars
                // change.
                fragment.categoryOther01Adapter.notifyDataSetChanged()
                if (data) {
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.barClearIv)
                        .apply {
                            visibility = View.VISIBLE
                        }
                    fragment.requireView().findViewById<View>(R.id.receiveBottomCl)
                        .apply {
                            visibility = View.VISIBLE
                        }
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.barBackIv)
                        .apply {
                            visibility = View.GONE
                        }
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.menuIv)
                        .apply {
                            visibility = View.GONE
                        }
                } else {
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.barClearIv)
                        .apply {
                            visibility = View.GONE
                        }
                    fragment.requireView().findViewById<View>(R.id.receiveBottomCl)
                        .apply {
                            visibility = View.GONE
                        }
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.barBackIv)
                        .apply {
                            visibility = View.VISIBLE
                        }

                    // On leaving edit mode, the menu icon returns only if the data is not known to
                    // be empty.
                    if (fragment.baseRecentFragmentVM.isDataEmptyLiveData.value == true) {
                        // hide menu when no data
                        fragment.requireView().findViewById<AppCompatImageView>(R.id.menuIv)
                            .apply {
                                visibility = View.GONE
                            }
                    } else {
                        fragment.requireView().findViewById<AppCompatImageView>(R.id.menuIv)
                            .apply {
                                visibility = View.VISIBLE
                            }
                    }
                }
            }
            LiveDataType.IS_DATA_EMPTY -> {
                data as Boolean
                // The menu shows only for non-empty data while edit mode is exactly false. A null
                // edit-mode value or edit mode itself hides it.
                if (data) {
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.menuIv).visibility =
                        View.GONE
                } else if (fragment.editModelViewModel.enterEditMode.value == false) {
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.menuIv).visibility =
                        View.VISIBLE
                } else {
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.menuIv).visibility =
                        View.GONE
                }
            }
            else -> {
                // A type outside LiveDataType throws here.
                throw NullPointerException()
            }
        }
    }

    /**
     * The int values passed as the type argument; each fragment observer uses one of them.
     */
    object LiveDataType {
        const val HAS_MORE_DATA = 0

        const val EDIT_MODE = 1

        const val IS_DATA_EMPTY = 2
    }
}
