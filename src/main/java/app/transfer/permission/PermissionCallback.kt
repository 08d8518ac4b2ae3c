/*
 * Hands a permission outcome, which may be null, back to the caller.
 */
package app.transfer.permission

interface PermissionCallback {
    fun onResult(result: PermissionResult?)
}
