/*
 * Groups the permission arrays and device switches the transfer pages rely on, and reports whether
 * they are in place. getPermissionStatusMap builds an ordered status map for a page, and
 * isPageReady folds that map into one boolean. isNetworkReady and isSendReady check fixed sets of
 * conditions that depend on the OS version, and getPageType maps a page string to a TransferMode.
 * Every check is a live query; nothing is cached here.
 */
package app.connectivity

import android.Manifest
import app.common.Permissions
import app.connectivity2.ConnectivityHelper
import app.nav.permission.TransferMode
import com.elvino.transfer.setting.PermissionGuideFragment

class PermissionGroups {
    companion object {
        //存储类权限
        val storagePermissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        //定位权限
        val locationPermissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        //相机权限
        val cameraPermissions = arrayOf(
            Manifest.permission.CAMERA
        )

        fun isStorageGranted(): Boolean {
            return Permissions.hasPermissions(storagePermissions)
        }
        fun isLocationGranted(): Boolean {
            return Permissions.hasPermissions(locationPermissions)
        }
        fun isCameraGranted(): Boolean {
            return Permissions.hasPermissions(cameraPermissions)
        }

        /**
         * Storage and location entries are always present; each other key is added only when the
         * matching PermissionGuideFragment predicate accepts the page. LinkedHashMap keeps
         * insertion order, so readers see entries in the order they were added. A value is true
         * when the permission is granted or the switch is on. For CLOSE_HOTSPOT, true therefore
         * means the hotspot is still on.
         */
        fun getPermissionStatusMap(currentPage: String): LinkedHashMap<String, Boolean> {
            val permissionStatusMap: LinkedHashMap<String, Boolean> = linkedMapOf()
            permissionStatusMap["SDCARD_PERMISSION"] = isStorageGranted()
            // 位置权限
            permissionStatusMap["LOCATION_PERMISSION"] = isLocationGranted()
            // 发送方相机权限
            if (PermissionGuideFragment.isSenderType(currentPage)) {
                permissionStatusMap["CAMERA_PERMISSION"] = isCameraGranted()
            }
            // Wlan 开关
            if (PermissionGuideFragment.isWlanRequired(currentPage)) {
                permissionStatusMap["WLAN"] = ConnectivityHelper.isWifiEnabled()
            }
            // 位置开关 （暂无权限判断，仅开关判断）
            if (PermissionGuideFragment.isOpenLocationType(currentPage)) {
                permissionStatusMap["LOCATION"] = ConnectivityHelper.isLocationEnabled()
            }
            // 修改系统设置
            if (PermissionGuideFragment.isSystemSettingType(currentPage)) {
                permissionStatusMap["SYSTEM_SETTING"] = ConnectivityHelper.isSystemSettingEnabled()
            }
            // 可能开启了热点，需要关闭
            if (PermissionGuideFragment.isCloseHotspotRequired(currentPage)) {
                permissionStatusMap["CLOSE_HOTSPOT"] = ConnectivityHelper.isHotspotEnabled()
            }
            // 需要打开热点
            if (PermissionGuideFragment.isHotspotOpenRequired(currentPage)) {
                permissionStatusMap["OPEN_HOTSPOT"] = ConnectivityHelper.isHotspotEnabled()
            }
            return permissionStatusMap
        }

        fun isPageReady(currentPage: String): Boolean {
            // A blank page name is never ready, whatever its map would hold.
            if (currentPage.isNotBlank()) {
                for ((key, value) in getPermissionStatusMap(currentPage)) {
                    // Every entry must be true except CLOSE_HOTSPOT, which must be false. For
                    // example, {SDCARD_PERMISSION=true, LOCATION_PERMISSION=true,
                    // CLOSE_HOTSPOT=true} stops at the third entry and returns false.
                    val check = when (key) {
                        "CLOSE_HOTSPOT" -> {
                            // 需要关闭
                            !value
                        }
                        else -> {
                            //需要打开或已打开
                            value
                        }
                    }
                    if (!check) {
                        return false
                    }
                }
                return true
            }
            return false
        }

        /**
         * Wi-Fi must be on. The system-setting check is added when isMarshmallowToNougat() holds,
         * and the location switch when isOreoOrNewer() holds. Each is joined with &&, so one false
         * result keeps the answer false.
         */
        fun isNetworkReady(): Boolean {
            // 1.判断是否开启Wi-Fi
            var isReady = ConnectivityHelper.isWifiEnabled()
            // 2.修改系统设置
            if (ConnectivityHelper.isMarshmallowToNougat()) {
                isReady = isReady && ConnectivityHelper.isSystemSettingEnabled()
            }
            // 3.定位开关
            if (ConnectivityHelper.isOreoOrNewer()) {
                isReady = isReady && ConnectivityHelper.isLocationEnabled()
            }
            return isReady
        }

        /**
         * The camera permission and Wi-Fi are required. The location switch is added when
         * isMarshmallowOrLater() is true.
         */
        fun isSendReady(): Boolean {
            // 1.判断相机权限、Wlan及Wi-Fi
            var isReady = isCameraGranted()
                    && ConnectivityHelper.isWifiEnabled()
                    && ConnectivityHelper.isWifiEnabled()
            // 2.定位开关
            if (ConnectivityHelper.isMarshmallowOrLater()) {
                isReady = isReady && ConnectivityHelper.isLocationEnabled()
            }
            return isReady
        }

        /**
         * Predicates are tried in order and the first match wins, so a string that passes several
         * checks gets the earliest mode. Anything unmatched becomes DEFAULT.
         */
        fun getPageType(currentType: String): TransferMode {
            return when {
                PermissionGuideFragment.isSenderType(currentType) ->
                    TransferMode.SENDER
                PermissionGuideFragment.isReceiveType(currentType) ->
                    TransferMode.RECEIVE
                PermissionGuideFragment.isInviteSenderType(currentType) ->
                    TransferMode.INSTALL_APK_SENDER
                PermissionGuideFragment.isInviteReceiveType(currentType) ->
                    TransferMode.INSTALL_APK_RECEIVE
                else ->
                    TransferMode.DEFAULT
            }
        }
    }
}
