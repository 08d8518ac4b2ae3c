/*
 * Holds the single navigation argument "from" for the invite-install screen, writing it into a
 * Bundle and reading it back with checks that reject a missing or null value.
 */
package com.elvino.transfer.share

import android.os.Bundle
import androidx.navigation.NavArgs

data class InviteInstallFragmentArgs(
  val from: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("from", this.from)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): InviteInstallFragmentArgs {
      bundle.setClassLoader(InviteInstallFragmentArgs::class.java.classLoader)
      val __from : String?
      if (bundle.containsKey("from")) {
        __from = bundle.getString("from")
        if (__from == null) {
          throw IllegalArgumentException("Argument \"from\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"from\" is missing and does not have an android:defaultValue")
      }
      return InviteInstallFragmentArgs(__from)
    }
  }
}
