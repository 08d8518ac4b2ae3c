/*
 * Keeps five shared status records (sender connection, sender GATT, receive side, Wi-Fi and scan),
 * each paired with a LiveData that observers watch. An update method overwrites the fields of one
 * LogStatus in place and logs the message through Logger2. It then maps the event name to a call
 * on gattListener or wifiListener, and publishes that same object. A clear method resets a record
 * and publishes null. Because every update mutates the one instance and publishes it rather than a
 * copy, an observer holding a reference also sees later changes. The object also offers time
 * formatting and a helper that appends lines to a TextView.
 */
package app.connect

import android.os.Looper
import android.text.method.ScrollingMovementMethod
import android.widget.TextView
import app.activation.state.Logger2
import app.analytics.ConnectionEventReporter
import app.analytics.ConnectionEvents
import app.analytics.TransferEventReporter
import app.analytics.TransferEvents
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.model.LogStatus
import java.text.SimpleDateFormat

/**
 * 连接状态
 */
object ConnectStateManager {

    /**
     * 发送端连接状态
     */
    @JvmStatic
    val connectStatus = LogStatus()

    /**
     * Carries the connectStatus instance itself after each update, or null after
     * clearConnectStatus or clearAll.
     */
    @JvmStatic
    val connectStatusLiveData = SafeMutableLiveData<LogStatus>()

    /**
     * 发送端GATT状态
     */
    @JvmStatic
    val gattStatus = LogStatus()

    @JvmStatic
    val gattStatusLiveData = SafeMutableLiveData<LogStatus>()

    /**
     * 接收端状态
     */
    @JvmStatic
    val receiveStatus = LogStatus()

    @JvmStatic
    val receiveStatusLiveData = SafeMutableLiveData<LogStatus>()

    /**
     * wifi连接状态
     */
    @JvmStatic
    val wifiStatus = LogStatus()

    @JvmStatic
    val wifiStatusLiveData = SafeMutableLiveData<LogStatus>()

    /**
     * 蓝牙扫描状态
     */
    @JvmStatic
    val scanStatus = LogStatus()

    @JvmStatic
    val scanStatusLiveData = SafeMutableLiveData<LogStatus>()

    /**
     * It is a var, so clearLogBuffer swaps in a new instance, and anything still holding the old
     * buffer keeps its contents.
     */
    @JvmStatic
    var logBuffer = StringBuffer()

    /**
     * 不同类型的日志
     */
    @JvmStatic
    var wifiListener: ConnectionEvents? = ConnectionEventReporter()

    /**
     * Both listeners are nullable vars, and every call on them goes through ?., so setting one to
     * null stops that reporting while status records still update and publish.
     */
    @JvmStatic
    var gattListener: TransferEvents? = TransferEventReporter()

    /**
     * 将给定的毫秒数按format转换成字符串，默认为yyyy-MM-dd HH:mm:ss:SSS格式，出错时返回空串
     */
    fun formatTime(
        time: Long,
        format: String = "yyyy-MM-dd HH:mm:ss:SSS"
    ): String {
        // Returns an empty string when the pattern is rejected, because the exception is only
        // printed. The formatter uses the device's default locale and time zone, and a new one is
        // built per call rather than shared between threads.
        var sRet = ""
        try {
            sRet = SimpleDateFormat(format).format(time)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return sRet
    }

    fun clearLogBuffer() {
        // Replaces the buffer instead of emptying it in place.
        logBuffer = StringBuffer()
    }

    fun clearReceiveStatus() {
        receiveStatus.clear()
        receiveStatusLiveData.setValue(null)
    }

    fun formatNow(): String {
        return formatTime(System.currentTimeMillis())
    }

    /**
     * Resets the log buffer and all five records, and each LiveData receives null.
     */
    fun clearAll() {
        clearLogBuffer()
        clearReceiveStatus()
        clearConnectStatus()
        gattStatus.clear()
        gattStatusLiveData.setValue(null)
        wifiStatus.clear()
        wifiStatusLiveData.setValue(null)
        scanStatus.clear()
        scanStatusLiveData.setValue(null)
    }

    fun clearConnectStatus() {
        connectStatus.clear()
        connectStatusLiveData.setValue(null)
    }

    /**
     * 更新连接状态并通知观察者
     */
    fun updateConnectStatus(
        time: Long = System.currentTimeMillis(),
        name: String = "",
        message: String = "",
        value: String = ""
    ) {
        // The message is stored as given, without the timestamp prefix that the GATT and Wi-Fi
        // records add.
        connectStatus.time = time
        connectStatus.name = name
        connectStatus.message = message
        connectStatus.value = value
        Logger2.logw(
            "ConnectStateManager",
            message
        )

        // On the main thread setValue delivers to observers at once. From other threads postValue
        // hands delivery to the main thread, and several posts before delivery collapse into one,
        // which still shows the shared object's latest fields.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            connectStatusLiveData.setValue(connectStatus)
        } else {
            connectStatusLiveData.postValue(connectStatus)
        }
    }

    /**
     * 发送端ble的状态
     */
    fun updateGattStatus(time: Long = System.currentTimeMillis(),
                         name: String = "",
                         message: String = "",
                         value: String = "",
                         uuid: String = "",
                         makeCount: Long = 0,
                         statusCode: Int = 0,
                         state: String = "",
                         offset: Int = 0,
                         total: Int = 0,
                         status: String = "",
                         sid: String = ""
    ) {
        gattStatus.time = time
        gattStatus.name = name
        // The stored message is the formatted time, " - ", then the message, while Logger2
        // receives only the raw message.
        gattStatus.message = formatTime(time) + " - " + message
        gattStatus.value = value

        Logger2.logw(
            "ConnectStateManager",
            message
        )
        // Names must match exactly, and unknown names only update and publish the record. Each
        // sender call passes the role "sender" and statusCode as a string, for example 133 becomes
        // "133".
        when (name) {
            "NAME_INIT_CONNECT_GATT" -> {
                gattListener?.sendStart(
                    "sender", uuid, makeCount, statusCode.toString()
                )
            }
            "NAME_CONNECTION_STATE_CHANGE" -> {
                gattListener?.sendState(
                    "sender", uuid,
                    makeCount, statusCode.toString(), state
                )
            }
            "NAME_SERVICES_DISCOVERED" -> {
                gattListener?.sendServiceDiscovered(
                    "sender", uuid, makeCount, statusCode.toString(), state
                )
            }
            "NAME_DESCRIPTOR_WRITE_SUCCESS" -> {
                gattListener?.sendDataSuccess(
                    "sender", uuid, makeCount, statusCode.toString()
                )
            }
            "NAME_CHARACTERISTIC_CHANGED" -> {
                gattListener?.sendHotspot(
                    "sender", uuid, makeCount, statusCode.toString(), offset, total, status
                )
            }
            "NAME_DESCRIPTOR_WRITE" -> {
                gattListener?.sendData(
                    "sender", uuid, makeCount, statusCode.toString(), offset, total, status
                )
            }
            "NAME_DATA_FINISH" -> {
                gattListener?.sendHotspotSuccess(
                    "sender", uuid, makeCount, statusCode.toString(), sid
                )
            }
            "TIMEOUT_SCAN_BLUETOOTH"->{
                gattListener?.reportScanTimeout()
            }

            else -> {}
        }

        // Same thread choice as in updateConnectStatus.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            gattStatusLiveData.setValue(gattStatus)
        } else {
            gattStatusLiveData.postValue(gattStatus)
        }
    }

    /** A receive-side step (hotspot, GATT server) for the status log. */
    fun addEvent(eventName: String, response: String) {
        // Only name and message are filled, so the uuid used for reporting falls back to the empty
        // sessionId.
        updateReceiveStatus(name = eventName, message = response)
    }

    fun addBleEvent(eventName: String, response: String, sessionId: String, sessionStartTime: Long) {
        // The session id becomes the reporting uuid when no uuid is given.
        updateReceiveStatus(name = eventName, message = response, sessionId = sessionId, sessionStartTime = sessionStartTime)
    }

    /**
     * 接收的端的状态统计
     */
    fun updateReceiveStatus(
        time: Long = System.currentTimeMillis(),
        name: String = "",
        message: String = "",
        value: String = "",
        uuid: String = "",
        makeCount: Long = 0,
        state: String = "",
        statusCode: Int = 0,
        offset: Int = 0,
        status: String = "",
        sid: String = "",
        did: String = "",
        sessionId: String = "",
        sessionStartTime: Long = 0L,
        errorCode: String = "",
        totalBytes: Int = 0,
        receivedBytes: Int = 0,
        currentStep: String = ""
    ) {
        // The GATT server names its session and step instead of a uuid and state.
        val uuid = uuid.ifEmpty { sessionId }
        // Falls back from state to errorCode to currentStep. For example, state "", errorCode ""
        // and currentStep "WRITE" give "WRITE", while a non-empty errorCode wins over currentStep.
        val state = state.ifEmpty { errorCode.ifEmpty { currentStep } }
        // Zero counts as not given. For example, offset 0 with receivedBytes 512 reports 512, so a
        // real offset of 0 is also replaced by receivedBytes.
        val offset = if (offset == 0) receivedBytes else offset
        receiveStatus.time = time
        receiveStatus.name = name
        // Stored without a timestamp prefix.
        receiveStatus.message = message
        receiveStatus.value = value

        Logger2.logw(
            "ConnectStateManager",
            message
        )
        // Receive-side calls pass the role "receive" and, unlike the sender side, hand statusCode
        // over as an Int.
        when (name) {
            "NAME_OPEN_GATT_SERVER_OPEN_SUCCESS_BEFORE" -> {
                gattListener?.receiveStartBefore(
                    "receive", uuid
                )
            }
            "NAME_OPEN_GATT_SERVER_OPEN_SUCCESS" -> {
                gattListener?.receiveStart(
                    "receive", uuid, makeCount
                )
            }
            "NAME_OPEN_GATT_SERVER_OPEN_FAIL" -> {
                gattListener?.receiveStartFail(
                    "receive", uuid, makeCount, state
                )
            }
            "NAME_OPEN_GATT_SERVER_STATUS_CHANGE" -> {
                gattListener?.receiveState(
                    "receive", uuid,
                    makeCount, state
                )
            }
            "NAME_DESCRIPTOR_WRITE_REQUEST" -> {
                gattListener?.receiveDescWrite(
                    "receive", uuid, makeCount
                )
            }
            "NAME_CHARACTERISTIC_WRITE_REQUEST" -> {
                gattListener?.receiveData(
                    "receive", uuid, makeCount, statusCode, offset, status
                )
            }
            "NAME_CHARACTERISTIC_WRITE_REQUEST_SUCCESS" -> {
                gattListener?.receiveDataSuccess(
                    "receive", uuid, makeCount, sid, did
                )
            }
            "NAME_NOTIFICATION_SENT_SUCCESS" -> {
                gattListener?.receiveHotspotSuccess(
                    "receive", uuid, makeCount
                )
            }
            "NAME_NOTIFICATION_SENT" -> {
                gattListener?.receiveHotspot(
                    "receive", uuid, makeCount, statusCode, offset, status
                )
            }
            "NAME_OPEN_GATT_SERVER_CLOSE" -> {
                gattListener?.receiveClose(
                    "receive", uuid, makeCount
                )
            }
            else -> {}
        }

        // Same thread choice as the other update methods.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            receiveStatusLiveData.setValue(receiveStatus)
        } else {
            receiveStatusLiveData.postValue(receiveStatus)
        }

    }

    /**
     * wifi 连接的状态
     */
    fun updateWifiStatus(
        time: Long = System.currentTimeMillis(),
        name: String = "",
        message: String = "",
        value: String = "",
        remoteId: Long = 0,
        source: String = "",
        sid: String = "",
        hotspotId: Int = -1,
        offset: Int = -1,
        total: Int = 0
    ) {
        wifiStatus.time = time
        wifiStatus.name = name
        // Stored as the formatted time, " - ", then the message.
        wifiStatus.message = formatTime(time) + " - " + message
        wifiStatus.value = value

        Logger2.logw(
            "ConnectStateManager",
            message
        )
        // NAME_WIFI_CONNECT_CHANGE and unknown names trigger no listener call but still publish.
        // connectStart takes neither remoteId nor value.
        when (name) {
            "NAME_WIFI_CONNECT_SUCCESS" -> {
                wifiListener?.connectSuccess(
                    remoteId,
                    value,
                    source,
                    sid,
                    hotspotId,
                    offset,
                    total
                )
            }
            "NAME_WIFI_CONNECT_SUCCESS_MANUAL" -> {
                wifiListener?.connectSuccessManual(
                    remoteId,
                    value,
                    source,
                    sid,
                    hotspotId,
                    offset,
                    total
                )
            }
            "NAME_WIFI_CONNECT_FAIL" -> {
                wifiListener?.connectFail(
                    remoteId,
                    value,
                    source,
                    sid,
                    hotspotId,
                    offset,
                    total
                )
            }
            "NAME_WIFI_CONNECT_CHANGE" -> {}
            "NAME_START_WIFI_CONNECT" -> {
                wifiListener?.connectStart(
                    source,
                    sid,
                    hotspotId,
                    offset,
                    total
                )
            }
            else -> {}
        }

        // Same thread choice as the other update methods.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            wifiStatusLiveData.setValue(wifiStatus)
        } else {
            wifiStatusLiveData.postValue(wifiStatus)
        }
    }

    /**
     * Does nothing for a null or blank log or a null view, and never touches logBuffer. Each call
     * copies the whole current text and appends the log plus a newline, so the cost grows with the
     * text length. It touches a view, so it belongs on the main thread.
     */
    fun appendLog(log: String?, textView: TextView?) {
        if (!log.isNullOrBlank()) {
            textView?.let { view ->
                view.movementMethod = ScrollingMovementMethod()
                val text = view.text.toString()
                view.text =
                    StringBuilder(text).append(
                        log + "\n"
                    ).toString()
            }
        }
    }

}
