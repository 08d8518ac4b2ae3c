/*
 * Holds the two required string arguments, type and state, and writes them to a Bundle under keys
 * of the same names. fromBundle checks type first and then state. The first one that is missing or
 * null throws IllegalArgumentException naming that argument, so a bundle lacking both reports only
 * type.
 */
package com.elvino.transfer.setting

import android.os.Bundle
import androidx.navigation.NavArgs

data class PermissionGuideFragmentArgs(
  val type: String,
  val state: String
) : NavArgs {

  fun toBundle() = Bundle().also {
    it.putString("type", type)
    it.putString("state", state)
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PermissionGuideFragmentArgs {
      // The class loader is set before any key is checked or read.
      bundle.classLoader = PermissionGuideFragmentArgs::class.java.classLoader
      if (!bundle.containsKey("type")) {
        throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
      }
      val type = bundle.getString("type")
              ?: throw IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.")
      if (!bundle.containsKey("state")) {
        throw IllegalArgumentException("Required argument \"state\" is missing and does not have an android:defaultValue")
      }
      val state = bundle.getString("state")
              ?: throw IllegalArgumentException("Argument \"state\" is marked as non-null but was passed a null value.")
      // Both values are non-null here, because each null case has already thrown above.
      return PermissionGuideFragmentArgs(type, state)
    }
  }
}
