/*
 * Carries the required "type" and "state" strings for the sender scan screen. Both are checked in
 * the same way, "type" first, so a bundle missing both reports only "type". Any missing or null
 * value throws IllegalArgumentException.
 */
package com.elvino.transfer.sender

import android.os.Bundle
import androidx.navigation.NavArgs

data class SenderScanFragmentArgs(
  val type: String,
  val state: String
) : NavArgs {
  /**
   * Both values are written under the keys fromBundle reads, so a round trip gives an equal data
   * object.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("type", this.type)
    result.putString("state", this.state)
    return result
  }

  override fun toString(): String = "SenderScanFragmentArgs(type=" + type + ", state=" + state + ""

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SenderScanFragmentArgs {
      bundle.classLoader = SenderScanFragmentArgs::class.java.classLoader
      // Checked first, so the exception for "type" wins when both arguments are bad.
      val __type : String?
      if (bundle.containsKey("type")) {
        __type = bundle.getString("type")
        if (__type == null) {
          throw IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
      }
      val __state : String?
      if (bundle.containsKey("state")) {
        __state = bundle.getString("state")
        if (__state == null) {
          throw IllegalArgumentException("Argument \"state\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"state\" is missing and does not have an android:defaultValue")
      }
      // Both locals are non-null here, since every null path above throws.
      return SenderScanFragmentArgs(__type, __state)
    }
  }
}
