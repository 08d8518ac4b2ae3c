/*
 * Builds an ordered event map of the setup requirements still unmet for a permission flow type.
 * Each check pairs a passed-in state with a PermissionGuideFragment rule for that type and writes
 * a failure reason when the requirement is missing.
 */
package app.nav.permission

import android.os.SystemClock
import app.common.Permissions
import com.elvino.transfer.setting.PermissionGuideFragment

object PermissionReports {
  fun buildReport(
      startTime: Long,
      type: String,
      bluetoothState: Boolean,
      locationState: Boolean,
      wlanState: Boolean,
      hotspotState: Boolean,
  ): LinkedHashMap<String, String> {
      val desValues = LinkedHashMap<String, String>()

      if (
          !bluetoothState &&
          !(
              PermissionGuideFragment.isInviteSenderType(type) ||
                  PermissionGuideFragment.isInviteReceiveType(type)
              )
      ) {
          desValues[""] = "bluetooth"
      }

      if (
          !locationState &&
          PermissionGuideFragment.isOpenLocationType(type)
      ) {
          desValues[""] = "gps"
      }

      if (
          !wlanState &&
          PermissionGuideFragment.isWlanRequired(type)
      ) {
          desValues[""] = "wlan"
      }

      if (
          PermissionGuideFragment.isSystemSettingType(type) &&
          !Permissions.canWriteSettings()
      ) {
          desValues[""] = "setting"
      }

      if (hotspotState && PermissionGuideFragment.isCloseHotspotRequired(type)) {
          desValues[""] = "ap_open"
      }

      // Unlike the other checks, this one depends on the type alone and not on any state.
      if (PermissionGuideFragment.isHotspotOpenRequired(type)) {
          desValues[""] = "ap_android7_1"
      }

      // This runs before item_type is added, so "success" means no check above matched.
      desValues["item_type"] = if (desValues.isEmpty()) "success" else "fail"

      // startTime must come from elapsedRealtime. For example, 1000 with a current time of 4500
      // gives "3500"; zero or a negative value skips the field.
      if (startTime > 0) {
          desValues["used_time"] = (SystemClock.elapsedRealtime() - startTime).toString()
      }
      return desValues
  }
}
