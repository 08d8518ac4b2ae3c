/*
 * Runs the peripheral side of a BLE exchange and reports advertising results, connection changes
 * and GATT requests to ConnectStateManager and the listener. A client writes a framed JSON request
 * to a characteristic in pieces. handleReceData reassembles these pieces in the single ChunkState
 * that transferState holds. For taskId 1, the server builds a framed JSON reply with the sid and
 * WiFi credentials and queues it per device in notifyBuffers. onNotificationSent sends the reply
 * back on the TIME characteristic in chunks of at most 18 bytes, one chunk per callback, and only
 * to devices that enabled notifications through the descriptor. gattServer must be set before any
 * response or notification can go out.
 */
package app.ble.transfer

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.os.SystemClock
import app.activation.state.Logger2
import app.common.DisplayUtils
import app.common.util.getSid
import app.connect.ConnectStateManager
import app.connectivity.BleUuids
import app.listener.AppCallback
import com.elvino.transfer.model.TransactionUserModel
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.UUID
import org.json.JSONObject

/**
 * The Bluetooth calls below assume the caller already holds the needed permissions; the annotation
 * only silences the lint check.
 */
@SuppressLint("MissingPermission")
class GattServerHelper {
    /**
     * Told onStart once advertising runs, onSuccess and onStop with the device address on connect
     * and disconnect, and onError with the address and username when a taskId 1 request completes.
     */
    var listener: AppCallback? = null

    // GattServer对象
    var gattServer: BluetoothGattServer? = null

    // 蓝牙适配器
    var bluetoothAdapter: BluetoothAdapter? = null

    var advertiser: BluetoothLeAdvertiser? = null

    /**
     * Holds devices that wrote ENABLE_NOTIFICATION_VALUE to the descriptor. onNotificationSent
     * sends only to these, so a device that never subscribes never receives its queued reply.
     * Entries are removed on disable or on disconnect.
     */
    val subscribedDevices: MutableSet<BluetoothDevice> = Collections.synchronizedSet(hashSetOf())
    /**
     * Outgoing frames per device, oldest first. The position of the head ByteBuffer counts the
     * bytes already notified. The map is a plain HashMap, while each queue is a synchronized list.
     */
    val notifyBuffers: HashMap<BluetoothDevice, MutableList<ByteBuffer>> = hashMapOf()
    /**
     * Last username received from each device, keyed by its address.
     */
    val deviceUsernames: MutableMap<String, String> = mutableMapOf()

    /**
     * Reference time in elapsedRealtime milliseconds; onNotificationSent subtracts it to get the
     * whole seconds shown in the send-success report.
     */
    var notifyStartTime: Long = 0L

    // 每次连接唯一 session
    var sessionId: String = UUID.randomUUID().toString()
    /**
     * Paired with sessionId on status reports. Both are replaced on every connection state change,
     * so reports before and after a change carry different sessions.
     */
    var sessionStartTime: Long = SystemClock.elapsedRealtime()

    // WiFi 信息
    var wifiName: String = ""
    /**
     * Sent as wifi.ssid and wifi.password in the reply to a taskId 1 request, so both must be set
     * before a client finishes writing its request.
     */
    var wifiPassword: String = ""

    /**
     * The callback to register with the GATT server. Its transferState is the one reassembly
     * buffer shared by all clients.
     */
    val callback: ServerCallback = ServerCallback()

    /**
     * BLE广播启动结果回调
     */
    val advertiseCallback = object : AdvertiseCallback() {
        // The advertiser's error code goes into both the message and errorCode; the listener is
        // not told of the failure.
        override fun onStartFailure(errorCode: Int) {
            Logger2.log(
                TAG, "server onStartFailure called... errorCode: $errorCode"
            )
            val message = "GATT server ble open fail...errorCode:${errorCode}"
            ConnectStateManager.updateReceiveStatus(
                name = "NAME_OPEN_GATT_SERVER_OPEN_FAIL",
                message = message,
                sessionId = sessionId,
                sessionStartTime = sessionStartTime,
                errorCode = errorCode.toString()
            )

        }

        // This is the only place listener.onStart is called, so the listener learns of readiness
        // once advertising is running.
        override fun onStartSuccess(advertiseSettings: AdvertiseSettings) {
            Logger2.log(TAG, "server onStartSuccess called...")
            listener?.onStart()
            ConnectStateManager.updateReceiveStatus(
                name = "NAME_OPEN_GATT_SERVER_OPEN_SUCCESS",
                message = "GATT server ble open success",
                sessionId = sessionId,
                sessionStartTime = sessionStartTime
            )
        }
    }


    /**
     * 蓝牙服务端的回调接口
     */
    inner class ServerCallback : BluetoothGattServerCallback() {
        /**
         * Sends an empty notification on the TIME characteristic; the onNotificationSent callback
         * that follows starts pulling chunks from the queue. It shares the ServerCallback lock
         * with onNotificationSent because both overwrite the same characteristic value.
         */
        @Synchronized
        fun notifyDevice(device: BluetoothDevice) {
            val server = gattServer ?: return
            ConnectStateManager.updateReceiveStatus(
                name = "NAME_CHARACTERISTIC_WRITE_REQUEST_LOG",
                message = "GATT server ble wait hotspot data create..."
            )
            val characteristic = server.getService(BleUuids.SERVICE_UUID)
                .getCharacteristic(BleUuids.TIME_CHARACTERISTIC_UUID)
            characteristic.value = "".toByteArray()
            server.notifyCharacteristicChanged(device, characteristic, true)
        }

        // Gatt服务被客户端连接或断开连接时调用
        override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
            super.onConnectionStateChange(device, status, newState)
            Logger2.log(TAG, "server onConnectionStateChange called... newState:$newState")
            // A new session begins on every state change, including disconnects and the
            // intermediate connecting and disconnecting states.
            sessionId = UUID.randomUUID().toString()
            sessionStartTime = SystemClock.elapsedRealtime()

            // Unknown states map to an empty name, but the raw newState still goes out as
            // errorCode.
            val stateName = when (newState) {
                BluetoothProfile.STATE_CONNECTED -> "STATE_CONNECTED"
                BluetoothProfile.STATE_CONNECTING -> "STATE_CONNECTING"
                BluetoothProfile.STATE_DISCONNECTED -> "STATE_DISCONNECTED"
                BluetoothProfile.STATE_DISCONNECTING -> "STATE_DISCONNECTING"
                else -> ""
            }
            val message = "GATT server ble connect state change..." + stateName
            ConnectStateManager.updateReceiveStatus(
                name = "NAME_OPEN_GATT_SERVER_STATUS_CHANGE",
                message = message,
                sessionId = sessionId,
                sessionStartTime = sessionStartTime,
                errorCode = newState.toString()
            )

            // Drops any half-assembled message so that a new connection starts with length -1.
            // handleReceData only accepts a header packet in that state.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                transferState.buffer = null
                transferState.length = -1
                listener?.onSuccess(device.address)
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                listener?.onStop(device.address)
                // Removing the subscription stops onNotificationSent from serving this device; its
                // queue in notifyBuffers is left in place.
                subscribedDevices.remove(device)
            }
        }

        override fun onCharacteristicReadRequest(
            device: BluetoothDevice,
            requestId: Int,
            offset: Int,
            characteristic: BluetoothGattCharacteristic
        ) {
            // Read requests are only logged; this method sends no response.
            super.onCharacteristicReadRequest(device, requestId, offset, characteristic)
            Logger2.log(TAG, "server onCharacteristicReadRequest called...")
        }

        override fun onCharacteristicWriteRequest(
            device: BluetoothDevice,
            requestId: Int,
            characteristic: BluetoothGattCharacteristic,
            preparedWrite: Boolean,
            responseNeeded: Boolean,
            offset: Int,
            value: ByteArray
        ) {
            super.onCharacteristicWriteRequest(
                device, requestId, characteristic, preparedWrite, responseNeeded, offset, value
            )
            Logger2.log(TAG, "server onCharacteristicWriteRequest called... value-size: ${value.size}")
            // Every write is acknowledged with GATT_SUCCESS and its own bytes before parsing,
            // whether or not responseNeeded is set. offset is echoed but not used to place data,
            // so each value is handled as the next piece in order.
            gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value)
            if (value.isNotEmpty()) {
                val chunkState = transferState
                val buffer = chunkState.buffer
                // Progress is read before this packet is added. After a header that declares 40
                // bytes and carries 14, the next write reports 14/40. The header packet itself
                // reports nothing because buffer is still null at that point.
                val receivedBytes = buffer?.position() ?: 0
                var totalBytes = buffer?.limit() ?: 0
                if (receivedBytes > 0 && totalBytes > 0) {
                    val message = "GATT server ble client write data..." + receivedBytes + "/" + totalBytes
                    ConnectStateManager.updateReceiveStatus(
                        name = "NAME_CHARACTERISTIC_WRITE_REQUEST",
                        message = message,
                        sessionId = sessionId,
                        sessionStartTime = sessionStartTime,
                        totalBytes = totalBytes,
                        receivedBytes = receivedBytes,
                        currentStep = "transmission"
                    )
                }
                // A model comes back only when the message is complete and is a taskId 1 request;
                // on every other write nothing more happens here.
                val rece: TransactionUserModel? = handleReceData(value, device, chunkState)
                rece?.let {
                    // totalBytes is still 0 when the whole message fit in the header packet, so it
                    // is taken as the payload after the 6-byte header. For example, a 50-byte
                    // packet reports 44/44.
                    if (totalBytes == 0) totalBytes = value.size - 6
                    if (totalBytes > 0) {
                        ConnectStateManager.updateReceiveStatus(
                            name = "NAME_CHARACTERISTIC_WRITE_REQUEST",
                            message = "GATT server ble client write data..." + totalBytes + "/" + totalBytes,
                            sessionId = sessionId,
                            sessionStartTime = sessionStartTime,
                            totalBytes = totalBytes,
                            receivedBytes = totalBytes,
                            currentStep = "success"
                        )
                        ConnectStateManager.updateReceiveStatus(
                            name = "NAME_CHARACTERISTIC_WRITE_REQUEST_SUCCESS",
                            message = "",
                            sessionId = sessionId,
                            sessionStartTime = sessionStartTime,
                            sid = it.sid,
                            did = it.did
                        )
                    }
                    ConnectStateManager.updateReceiveStatus(
                        name = "NAME_CHARACTERISTIC_WRITE_REQUEST_LOG",
                        message = "GATT server ble client write data success"
                    )
                    val transactionId = it.transactionId
                    val taskId = it.taskId
                    val username = it.username
                    val respData: String = if (taskId != 1) {
                        //不处理
                        val respObj = JSONObject().apply {
                            put("transactionId", transactionId)
                            put("taskId", 0)
                            put("unknownTaskId", taskId)
                        }
                        respObj.toString()
                    } else {
                        val address = device.address
                        listener?.onError(address, username)
                        deviceUsernames.put(address, username)
                        // The reply echoes transactionId and taskId and adds the sid from getSid
                        // plus the credentials held in wifiName and wifiPassword.
                        val respObj = JSONObject().apply {
                            put("transactionId", transactionId)
                            put("taskId", taskId)
                            put("sid", getSid())
                            put("wifi", JSONObject().apply {
                                put("ssid", wifiName)
                                put("password", wifiPassword)
                            })
                        }
                        respObj.toString()
                    }
                    // 1. byte[] 转换
                    val dataBytes: ByteArray = respData.toByteArray(StandardCharsets.UTF_8)
                    // dataLen is the UTF-8 byte count, not the character count, so the length
                    // field matches what the receiver must read.
                    val dataLen: Int = dataBytes.size

                    // 2. 创建最终数据包
                    val respBuffer: ByteBuffer =
                        ByteBuffer.allocate(2 + 4 + dataLen) // 动态分配

                    // 写入数据
                    respBuffer.put(0x14) // 1 byte
                    // The frame header uses the same two bytes that handleReceData requires on
                    // incoming headers, 0x14 then 'c' (0x63), followed by the payload length.
                    respBuffer.put(0x63) // 1 byte
                    respBuffer.putInt(dataLen) // 4 bytes，大端序
                    respBuffer.put(dataBytes) // N bytes

                    // 3. flip
                    respBuffer.flip()
                    // flip left position at 0 and limit at the frame size, which
                    // onNotificationSent reads as sent and total bytes. clear below drops any
                    // unsent earlier reply for this device, so only the newest frame goes out.
                    var sendQueue: MutableList<ByteBuffer>? = notifyBuffers[device]
                    if (sendQueue == null) {
                        sendQueue = Collections.synchronizedList(mutableListOf<ByteBuffer>())
                    }
                    notifyBuffers[device] = sendQueue!!
                    sendQueue.clear()
                    sendQueue.add(respBuffer)
                    // Without this first notification no onNotificationSent callback arrives to
                    // drain the queue.
                    notifyDevice(device)
                }
            }
        }

        override fun onDescriptorReadRequest(
            device: BluetoothDevice,
            requestId: Int,
            offset: Int,
            descriptor: BluetoothGattDescriptor
        ) {
            super.onDescriptorReadRequest(device, requestId, offset, descriptor)
            Logger2.log(TAG, "server onDescriptorReadRequest called...")
        }

        override fun onDescriptorWriteRequest(
            device: BluetoothDevice,
            requestId: Int,
            descriptor: BluetoothGattDescriptor,
            preparedWrite: Boolean,
            responseNeeded: Boolean,
            offset: Int,
            value: ByteArray
        ) {
            super.onDescriptorWriteRequest(
                device, requestId, descriptor, preparedWrite, responseNeeded, offset, value
            )
            Logger2.log(TAG, "server onDescriptorWriteRequest called...")
            // Only the descriptor with DESCRIPTOR_UUID changes subscriptions, and any other value
            // written to it still succeeds. Other descriptors get GATT_FAILURE.
            val responseConfiguration = if (descriptor.uuid == BleUuids.DESCRIPTOR_UUID) {
                when {
                    value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) -> {
                        if (!subscribedDevices.contains(device)) {
                            subscribedDevices.add(device)
                        }
                        BluetoothGatt.GATT_SUCCESS
                    }

                    value.contentEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) -> {
                        subscribedDevices.remove(device)
                        BluetoothGatt.GATT_SUCCESS
                    }

                    else -> BluetoothGatt.GATT_SUCCESS
                }
            } else {
                BluetoothGatt.GATT_FAILURE
            }

            // Unlike characteristic writes, this sends a response only when the client asked for
            // one.
            if (responseNeeded) {
                gattServer?.sendResponse(
                    device, requestId, responseConfiguration, 0, null
                )
            }
            val message = "GATT server ble client request write...requestId:" + requestId
            ConnectStateManager.updateReceiveStatus(
                name = "NAME_DESCRIPTOR_WRITE_REQUEST",
                message = message,
                sessionId = sessionId,
                sessionStartTime = sessionStartTime
            )
        }

        override fun onExecuteWrite(
            device: BluetoothDevice, requestId: Int, execute: Boolean
        ) {
            super.onExecuteWrite(device, requestId, execute)
            Logger2.log(TAG, "server onExecuteWrite called...")
        }

        override fun onMtuChanged(device: BluetoothDevice, mtu: Int) {
            super.onMtuChanged(device, mtu)
            Logger2.log(TAG, "server onMtuChanged called...")
        }

        /**
         * Each finished notification releases at most one chunk. Subscribed devices are scanned in
         * snapshot order, and the first whose queue yields a chunk receives it, so the device
         * argument does not pick the recipient. Example: a 100-byte frame goes out as five 18-byte
         * chunks and one 10-byte chunk. The seventh callback after the empty kick-off finds the
         * frame used up, removes it and reports success.
         */
        @Synchronized
        override fun onNotificationSent(device: BluetoothDevice, status: Int) {
            Logger2.log(TAG, "server onNotificationSent called...")
            // 找到当前未完成的那个 device
            for (deviceItem in synchronized(subscribedDevices) { subscribedDevices.toList() }) {
                val deviceItemQueue: MutableList<ByteBuffer>? = notifyBuffers[deviceItem]
                var totalPersonalBytes = 0
                var hasSentPersonalBytes = 0
                if (deviceItemQueue != null && deviceItemQueue.isNotEmpty()) {
                    val buffer = deviceItemQueue[0]
                    totalPersonalBytes = buffer.limit()
                    hasSentPersonalBytes = buffer.position()
                }
                // This reports what earlier notifications delivered, before the next chunk is
                // taken; once position reaches limit the step is success.
                if (hasSentPersonalBytes > 0 && totalPersonalBytes > 0) {
                    ConnectStateManager.updateReceiveStatus(
                        name = "NAME_NOTIFICATION_SENT",
                        message = "GATT server ble sender hotspot data to client..." + hasSentPersonalBytes + "/" + totalPersonalBytes,
                        sessionId = sessionId,
                        sessionStartTime = sessionStartTime,
                        totalBytes = totalPersonalBytes,
                        receivedBytes = hasSentPersonalBytes,
                        currentStep = if (hasSentPersonalBytes == totalPersonalBytes) "success" else "transmission"
                    )
                }

                var buffer: ByteBuffer? = null
                if (deviceItemQueue != null && deviceItemQueue.isNotEmpty()) {
                    buffer = deviceItemQueue[0]
                    // A head frame that is used up is removed and the next queued frame, if any,
                    // is served in the same callback.
                    if (buffer?.hasRemaining() == true) {
                        // 有数据 → 取数据发送
                    } else {
                        // 无剩余数据（发送完毕，结束，去除最开始的那个数据）
                        deviceItemQueue.removeAt(0)
                        buffer = if (deviceItemQueue.isNotEmpty()) {
                            deviceItemQueue[0]
                        } else {
                            null
                        }
                    }
                }
                var chunk: ByteArray? = null
                if (buffer != null) {
                    // 每次最多发送 18 字节
                    chunk = if (buffer.remaining() >= 18) {
                        ByteArray(18)
                    } else {
                        ByteArray(buffer.remaining())
                    }
                    buffer.get(chunk)
                }
                if (chunk == null) {
                    // Integer division truncates to whole seconds. Any subscribed device with
                    // nothing pending lands here and gets a success report on every callback while
                    // the scan moves on.
                    val time = (SystemClock.elapsedRealtime() - notifyStartTime) / 1000
                    ConnectStateManager.updateReceiveStatus(
                        name = "NAME_NOTIFICATION_SENT_SUCCESS",
                        message = "GATT server ble sender hotspot data to client success... $time /s!",
                        sessionId = sessionId,
                        sessionStartTime = sessionStartTime
                    )
                    continue
                }
                val server = gattServer
                if (server != null) {
                    val characteristic = server.getService(BleUuids.SERVICE_UUID)
                        .getCharacteristic(BleUuids.TIME_CHARACTERISTIC_UUID)
                    characteristic.value = chunk
                    server.notifyCharacteristicChanged(deviceItem, characteristic, true)
                }
                // One send per callback; the next onNotificationSent continues from the buffer
                // positions left here.
                break
            }
            super.onNotificationSent(device, status)
        }

        override fun onServiceAdded(status: Int, service: BluetoothGattService) {
            super.onServiceAdded(status, service)
            Logger2.log(TAG, "server onServiceAdded called...")
        }


        /**
         * Created on first use and then kept for the life of this ServerCallback. Every device
         * shares it, so only one incoming message is assembled at a time.
         */
        val bufferLazy: Lazy<ChunkState> = lazy {
            ChunkState()
        }

        val transferState: ChunkState
            get() {
                return bufferLazy.value
            }

    }

    /**
     * Reassembles one framed request. A header packet starts with 0x14, 'c' and a big-endian
     * 4-byte length, then payload. Later packets are appended until the declared length is filled.
     * A non-header packet arriving while length is -1 is ignored. Example: a header declaring 40
     * bytes with 14 of payload, then a 20-byte packet, leaves 6 remaining. A 6-byte packet
     * completes the message, while a 20-byte one would discard it.
     */
    private fun handleReceData(
        value: ByteArray, device: BluetoothDevice, chunkState: ChunkState
    ): TransactionUserModel? {
        if (chunkState.length == -1 && value.size >= 6 && value[0] == 0x14.toByte() && value[1] == 'c'.code.toByte()) {
            // 读取4字节，32位的int，通过ByteBuffer处理大端
            val headerBuffer = ByteBuffer.wrap(value)
            val declaredLength = headerBuffer.getInt(2)
            // Rejects a negative length, a first packet carrying more payload than declared, or
            // more than ChunkState.MAX_LENGTH. length stays at -1, so the next header can still
            // start a message. A bare 6-byte header declaring 0 completes at once with empty text.
            if (declaredLength < 0 || declaredLength < value.size - 6 || declaredLength > ChunkState.MAX_LENGTH) {
                Logger2.log("OpenBluetoothGattServer", "invalid realDataCount = $declaredLength")
                return null
            }
            chunkState.length = declaredLength
            Logger2.log("OpenBluetoothGattServer", "realDataCount = " + chunkState.length)
            // 新建dataBuffer存放数据
            chunkState.buffer =
                ByteBuffer.allocate(chunkState.length).apply {
                    put(value, 6, value.size - 6)
                }
        } else if (chunkState.length != -1) {
            Logger2.log("OpenBluetoothGattServer", "dataBuffer.remaining = " + chunkState.buffer!!.remaining())
            // A packet larger than the space left discards the whole message and resets to -1. The
            // client must then resend from a header.
            if (value.size > chunkState.buffer!!.remaining()) {
                // 数据超出声明长度，丢弃当前消息
                chunkState.buffer = null
                chunkState.length = -1
                return null
            }
            // 累加数据
            chunkState.buffer?.put(value)
        }
        // 判断buffer是否被填充满
        if (chunkState.buffer?.hasRemaining() == false) {
            chunkState.buffer?.flip()
            // 消息完整时，读取并开始处理数据信息
            chunkState.buffer!!.let { buffer ->
                val bytes = buffer.array() // 转成byteArray
                Logger2.log("OpenBluetoothGattServer", "read = " + String(bytes, StandardCharsets.UTF_8))
                val dsValue = String(bytes, StandardCharsets.UTF_8)
                val result: TransactionUserModel? = if (DisplayUtils.isBracedString(dsValue)) {
                    try {
                        val jsonObject = JSONObject(dsValue)
                        // Missing transactionId or taskId default to 0. Any taskId other than 1
                        // yields null, yet the buffer is still cleared below.
                        val transactionId = jsonObject.optInt("transactionId", 0)
                        val taskId = jsonObject.optInt("taskId", 0)
                        val sid = jsonObject.optString("sid", "")
                        val did = jsonObject.optString("did", "")
                        when (taskId) {
                            1 -> {
                                val username = jsonObject.optString("username")
                                TransactionUserModel(
                                    transactionId, taskId, username, sid, did
                                )
                            }
                            else -> null
                        }
                    } catch (e: Exception) {
                        // Text that fails to parse is treated as no request; the reset below still
                        // runs, so the next header is accepted.
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
                // 清空内存
                chunkState.buffer = null
                // length
                chunkState.length = -1
                return result
            }
        }
        return null
    }

    /**
     * Reads the system default adapter, not the bluetoothAdapter field. It is false when there is
     * no adapter, or when the adapter is not both enabled and in STATE_ON.
     */
    val isBluetoothOn: Boolean
        get() {
            val defaultAdapter = BluetoothAdapter.getDefaultAdapter()
            return if (defaultAdapter != null && defaultAdapter.isEnabled && defaultAdapter.state == BluetoothAdapter.STATE_ON) {
                true
            } else {
                false
            }
        }

    companion object {
        private const val TAG = "OpenGattServerHelper"
    }
}
