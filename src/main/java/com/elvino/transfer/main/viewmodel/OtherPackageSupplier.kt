/*
 * Lazily supplies package names as a () -> String: index 0 derives a name from a string resource
 * via Logger2.transform, index 1 returns a fixed name, and other indices throw.
 */
package com.elvino.transfer.main.viewmodel

import app.activation.state.Logger2
import app.common.getString2
import com.elvino.share.transfer.R

class OtherPackageSupplier(private val index: Int) : () -> String {
    companion object{
        val SUPPLIER_OTHER_01_PG = OtherPackageSupplier(0)
        val SUPPLIER_WHATSAPP_PACKAGE_NAME = OtherPackageSupplier(1)
    }
    override fun invoke(): String {
        return when(index){
            0 -> Logger2.transform(getString2(R.string.category_other01_pg))
            1 -> "com.whatsapp"
            else -> throw NullPointerException()
        }
    }
}
