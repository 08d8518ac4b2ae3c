/*
 * Carries the Wi-Fi name and password handed to ManualConnectFragment and converts them to and
 * from a Bundle. fromBundle rejects a missing or null value with IllegalArgumentException, so the
 * fragment never sees nulls.
 */
package com.elvino.transfer.sender

import android.os.Bundle
import androidx.navigation.NavArgs

data class ManualConnectFragmentArgs(
  val wifiName: String,
  val wifiPwd: String
) : NavArgs {
  /**
   * Stores both values as plain strings in a new Bundle.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("wifiName", this.wifiName)
    result.putString("", this.wifiPwd)
    return result
  }

  override fun toString(): String = "ManualConnectFragmentArgs(wifiName=" + wifiName + "" + wifiPwd + ""

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ManualConnectFragmentArgs {
      // The class loader is set before any value is read, so values are unparcelled with this
      // class's loader.
      bundle.classLoader = ManualConnectFragmentArgs::class.java.classLoader
      val __wifiName : String?
      if (bundle.containsKey("wifiName")) {
        __wifiName = bundle.getString("wifiName")
        if (__wifiName == null) {
          throw IllegalArgumentException("Argument \"wifiName\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"wifiName\" is missing and does not have an android:defaultValue")
      }
      val __wifiPwd : String?
      if (bundle.containsKey("")) {
        __wifiPwd = bundle.getString("")
        if (__wifiPwd == null) {
          throw IllegalArgumentException("Argument \"wifiPwd\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"wifiPwd\" is missing and does not have an android:defaultValue")
      }
      return ManualConnectFragmentArgs(__wifiName, __wifiPwd)
    }
  }
}
