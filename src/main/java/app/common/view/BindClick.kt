package app.common.view

import android.view.View

/** Calls onClick with the tapped view on each click. */
fun View.bindClick(onClick: (View) -> Unit) = setOnClickListener { onClick(it) }
