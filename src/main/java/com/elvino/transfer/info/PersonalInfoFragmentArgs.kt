/*
 * Navigation arguments for PersonalInfoFragment, holding the needOpenReceive flag. The flag is
 * stored in a Bundle under the "needOpenReceive" key, which the fragment and its click listener
 * also read directly. fromBundle turns a missing key into false.
 */
package com.elvino.transfer.info

import android.os.Bundle
import androidx.navigation.NavArgs

data class PersonalInfoFragmentArgs(

    val needOpenReceive: Boolean = false

) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("needOpenReceive", this.needOpenReceive)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PersonalInfoFragmentArgs {
            // Sets the class loader on the caller's bundle itself before any value is read.
            bundle.classLoader = PersonalInfoFragmentArgs::class.java.classLoader
            val __needOpenReceive : Boolean
            // A missing key gives false, the same as the constructor default, so both ways of
            // creating the args agree.
            if (bundle.containsKey("needOpenReceive")) {
                __needOpenReceive = bundle.getBoolean("needOpenReceive")
            } else {
              __needOpenReceive = false
            }
            return PersonalInfoFragmentArgs(__needOpenReceive)
        }
    }
}
