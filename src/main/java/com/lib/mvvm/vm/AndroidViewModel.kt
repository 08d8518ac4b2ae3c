package com.lib.mvvm.vm

import android.content.Context

/**
 * A {@link BaseViewModel} which has a ({@link android.app.Application}) {@link Context}.
 */
open class AndroidViewModel(val context: Context) : BaseViewModel()
