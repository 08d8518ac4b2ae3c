/*
 * Maps the device brand reported by Build.BRAND to a selected or unselected device icon resource,
 * so the UI can show a brand-specific icon for this phone.
 */
package app.common

import android.os.Build
import com.elvino.share.transfer.R

/**
 * 根据手机品牌显示图标
 */
object DeviceBrandIcons {

    /**
     * Compares the brand case-insensitively against five fixed names. For example, BRAND "HUAWEI"
     * with isSelectStatus false yields ic_device_huawei_unselect. Any other brand falls back to
     * the default pair.
     */
    fun getBrandIconRes(isSelectStatus: Boolean = true): Int {
        val manufacturer = Build.BRAND
        return when {
            manufacturer.equals("Huawei", ignoreCase = true) ->
                if (isSelectStatus) R.mipmap.ic_device_huawei_select
                else R.mipmap.ic_device_huawei_unselect
            manufacturer.equals("Xiaomi", ignoreCase = true) ->
                if (isSelectStatus) R.mipmap.ic_device_xiaomi_select
                else R.mipmap.ic_device_xiaomi_unselect
            manufacturer.equals("OPPO", ignoreCase = true) ->
                if (isSelectStatus) R.mipmap.ic_device_oppo_select
                else R.mipmap.ic_device_oppo_unselect
            manufacturer.equals("vivo", ignoreCase = true) ->
                if (isSelectStatus) R.mipmap.ic_device_vivo_select
                else R.mipmap.ic_device_vivo_unselect
            manufacturer.equals("samsung", ignoreCase = true) ->
                if (isSelectStatus) R.mipmap.ic_device_samsung_select
                else R.mipmap.ic_device_samsung_unselect
            else ->
                if (isSelectStatus) R.mipmap.ic_device_default_select
                else R.mipmap.ic_device_default_unselect
        }
    }
}
