/*
 * Holds the single required pageType navigation argument for PermissionDescFragment and converts
 * it to and from a Bundle under the key "pageType". fromBundle throws IllegalArgumentException
 * when that key is absent or holds null.
 */
package com.elvino.transfer.setting

import android.os.Bundle
import androidx.navigation.NavArgs

data class PermissionDescFragmentArgs(
  val pageType: String
) : NavArgs {

  fun toBundle() = Bundle().also {
    it.putString("pageType", pageType)
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PermissionDescFragmentArgs {
      // The class loader is set before any value is read from the bundle.
      bundle.classLoader = PermissionDescFragmentArgs::class.java.classLoader
      if (!bundle.containsKey("pageType")) {
        throw IllegalArgumentException("Required argument \"pageType\" is missing and does not have an android:defaultValue")
      }
      return PermissionDescFragmentArgs(bundle.getString("pageType")
              ?: throw IllegalArgumentException("Argument \"pageType\" is marked as non-null but was passed a null value."))
    }
  }
}
