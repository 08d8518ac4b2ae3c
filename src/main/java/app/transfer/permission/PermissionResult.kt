/*
 * Three permission outcomes: one success and two kinds of failure, one of them marked final.
 */
package app.transfer.permission

enum class PermissionResult {
    SUCCESS_PERMISSION,
    FAIL_PERMISSION,
    FAIL_PERMISSION_FINAL
}
