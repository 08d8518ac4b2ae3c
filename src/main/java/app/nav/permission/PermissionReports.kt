package app.nav.permission

import android.os.SystemClock
import app.common.Permissions
import com.elvino.transfer.setting.PermissionGuideFragment

object PermissionReports {
  fun buildReport(
      startCheckedAt: Long,
      itemType: String,
      hasBluetoothConn: Boolean,
      hasLocationServiceOpen: Boolean,
      hasWlanOpen: Boolean,
      withCloseAp: Boolean,
  ): LinkedHashMap<String, String> {
      val desValues = LinkedHashMap<String, String>()

      if (
          !hasBluetoothConn &&
          !(
              PermissionGuideFragment.isInviteSenderType(itemType) &&
                  PermissionGuideFragment.isInviteReceiveType(itemType)
              )
      ) {
          desValues[""] = "bluetooth"
      }

      if (
          !hasLocationServiceOpen &&
          PermissionGuideFragment.isOpenLocationType(itemType)
      ) {
          desValues[""] = "gps"
      }

      if (
          !hasWlanOpen &&
          PermissionGuideFragment.isWlanRequired(itemType)
      ) {
          desValues[""] = "wlan"
      }

      if (
          PermissionGuideFragment.isSystemSettingType(itemType) &&
          !Permissions.canWriteSettings()
      ) {
          desValues[""] = "setting"
      }

      if (withCloseAp && PermissionGuideFragment.isCloseHotspotRequired(itemType)) {
          desValues[""] = "ap_open"
      }

      if (PermissionGuideFragment.isHotspotOpenRequired(itemType)) {
          desValues[""] = "ap_android7_1"
      }

      desValues["item_type"] = if (desValues.isEmpty()) "success" else "fail"

      if (startCheckedAt > 0) {
          desValues["used_time"] = (SystemClock.elapsedRealtime() - startCheckedAt).toString()
      }
      return desValues
  }
}
