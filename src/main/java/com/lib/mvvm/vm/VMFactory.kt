/*
 * Builds view models for a ViewModelProvider: AndroidViewModel subclasses through a public
 * constructor taking one Context, all other classes through a no-argument constructor, with any
 * reflective failure rethrown as IllegalArgumentException.
 */
package com.lib.mvvm.vm

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class VMFactory(val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (AndroidViewModel::class.java.isAssignableFrom(modelClass)) {
            try {
                // If AndroidViewModel
                val constructor = modelClass.getConstructor(Context::class.java)
                // The application context is passed rather than the given one, so the view model
                // keeps no activity context.
                return constructor.newInstance(context.applicationContext)
            } catch (e: Throwable) {
                throw IllegalArgumentException("${modelClass.simpleName} must have a constructor that takes Context as parameter", e)
            }
        }

        try {
            // Any other ViewModel
            return modelClass.newInstance()
        } catch (e: Exception) {
            throw IllegalArgumentException(e)
        }
    }
}
