/*
 * Callback receiving true when overlay authorization succeeds, false on refusal.
 */
package app.player.permission

/**
 * 授权结果回调
 */
interface AuthResultListener {
    fun onResult(isSuccess: Boolean)
}
