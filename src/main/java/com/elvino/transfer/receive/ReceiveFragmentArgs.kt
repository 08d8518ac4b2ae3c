/*
 * Carries the single required string argument "state" to the receive screen. toBundle writes it
 * into a Bundle, and fromBundle reads it back, throwing IllegalArgumentException when the key is
 * missing or its value is null.
 */
package com.elvino.transfer.receive

import android.os.Bundle
import androidx.navigation.NavArgs

data class ReceiveFragmentArgs(
  val state: String
) : NavArgs {

  @Suppress("UNCHECKED_CAST")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("state", this.state)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ReceiveFragmentArgs {
      // The class loader is set before any read, so parcelled values resolve with this module's
      // classes.
      bundle.classLoader = ReceiveFragmentArgs::class.java.classLoader
      val __state : String?
      if (bundle.containsKey("state")) {
        __state = bundle.getString("state")
        if (__state == null) {
          throw IllegalArgumentException("Argument \"state\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"state\" is missing and does not have an android:defaultValue")
      }
      return ReceiveFragmentArgs(__state)
    }
  }
}
