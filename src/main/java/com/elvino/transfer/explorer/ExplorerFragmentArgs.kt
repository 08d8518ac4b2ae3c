/*
 * Carries two integer navigation arguments, writing them into a Bundle under the keys
 * "contentType" and "type" and reading them back with fromBundle.
 */
package com.elvino.transfer.explorer

import android.os.Bundle
import androidx.navigation.NavArgs

data class ExplorerFragmentArgs(
    val contentType: Int = 0,
    val type: Int = 0
) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply {
        putInt("contentType", contentType)
        putInt("type", type)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ExplorerFragmentArgs {
            bundle.classLoader = ExplorerFragmentArgs::class.java.classLoader
            // A missing key yields 0, the same as the constructor defaults, so an empty Bundle
            // gives ExplorerFragmentArgs(0, 0).
            return ExplorerFragmentArgs(
                contentType = if (bundle.containsKey("contentType")) bundle.getInt("contentType") else 0,
                type = if (bundle.containsKey("type")) bundle.getInt("type") else 0
            )
        }
    }
}
