/*
 * Enumerates transfer modes: default, sender, receive and their APK-install counterparts.
 */
package app.nav.permission

enum class TransferMode {
    DEFAULT,
    SENDER,
    RECEIVE,
    INSTALL_APK_SENDER,
    INSTALL_APK_RECEIVE,
}
