/*
 * Holds the single required navigation argument groupPath and moves it to and from a Bundle under
 * the key "groupPath". fromBundle throws IllegalArgumentException when the key is absent or its
 * value is null, so a built instance always has a non-null path.
 */
package com.elvino.transfer.recent

import android.os.Bundle
import androidx.navigation.NavArgs

data class GroupRecentFragmentArgs(
        val groupPath: String
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("groupPath", this.groupPath)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): GroupRecentFragmentArgs {
            // The class loader is set on the bundle before its contents are read.
            bundle.classLoader = GroupRecentFragmentArgs::class.java.classLoader
            val __groupPath : String?
            if (bundle.containsKey("groupPath")) {
                __groupPath = bundle.getString("groupPath")
                if (__groupPath == null) {
                    throw IllegalArgumentException("Argument \"groupPath\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"groupPath\" is missing and does not have an android:defaultValue")
            }
            return GroupRecentFragmentArgs(__groupPath)
        }
    }
}
