package app.cast.listener

import app.cast.model.CastDeviceModel

/**
 * 발견된 장치 추가/제거 신호를 전달합니다.
 */
interface DeviceListener {

    /**
     * 목록에 새 장치가 추가되었음을 알립니다.
     *
     * @param device 추가된 장치
     */
    fun onDeviceAdded(device: CastDeviceModel?)

    /**
     * 목록에서 장치가 제거되었음을 알립니다.
     *
     * @param device 제거된 장치
     */
    fun onDeviceRemoved(device: CastDeviceModel?)
}
