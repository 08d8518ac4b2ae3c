/*
 * Process-wide mutable fields that Java code reads as plain static fields through @JvmField.
 */
package app.transfer.navigation3

object TransferStateHolder {

    @JvmField
    var enabled: Boolean = false
    @JvmField
    var count: Int = 0
    @JvmField
    var defaultType: String = "TYPE_DEFAULT"
}
