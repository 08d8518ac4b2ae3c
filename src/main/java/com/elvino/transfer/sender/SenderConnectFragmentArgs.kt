/*
 * Carries the single required "type" string for the sender connect screen. fromBundle throws
 * IllegalArgumentException if it is missing or null.
 */
package com.elvino.transfer.sender

import android.os.Bundle
import androidx.navigation.NavArgs

data class SenderConnectFragmentArgs(
  val type: String
) : NavArgs {
  /**
   * Writes "type" under the same key that fromBundle reads, so a round trip gives an equal data
   * object.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("type", this.type)
    return result
  }

  override fun toString(): String = "SenderConnectFragmentArgs(type=" + type + ""

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SenderConnectFragmentArgs {
      bundle.classLoader = SenderConnectFragmentArgs::class.java.classLoader
      val __type : String?
      if (bundle.containsKey("type")) {
        __type = bundle.getString("type")
        if (__type == null) {
          throw IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
      }
      return SenderConnectFragmentArgs(__type)
    }
  }
}
