/*
 * Supplies a fragment's argument bundle on demand, throwing IllegalStateException when the
 * fragment has none.
 */
package com.elvino.transfer.media

import android.os.Bundle
import androidx.fragment.app.Fragment

class ArgumentsProvider(private val fragment: Fragment) : () -> Bundle {
    override fun invoke(): Bundle {
        return fragment.arguments
            ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
}
