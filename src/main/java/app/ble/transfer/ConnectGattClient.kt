package app.ble.transfer

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.activation.state.Logger2
import app.common.core.user.account.data.getUsername
import app.common.util.ApplicationUtils
import app.connect.ConnectStateManager
import app.connectivity.BleUuids
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.model.WifiDeviceModel
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.UUID
import org.json.JSONObject

/**
 * The sender's side of the BLE handshake with a receiver's GattServerHelper. It connects to the
 * chosen device, subscribes to the notifying characteristic, writes this phone's profile (taskId 1
 * and the username) as 0x14 0x63 + int32 length + JSON in writes of at most 20 bytes, and collects
 * the answer {sid, wifi:{ssid, password}} from the notifications, framed the same way.
 */
@SuppressLint("MissingPermission")
class ConnectGattClient {
    var context: Context? = null
    var device: BluetoothDevice? = null
    var connectState = "STATE_CONNECT_DEFAULT"
    var receiveStartTime = 0L
    var gatt: BluetoothGatt? = null

    val handler = Handler(Looper.getMainLooper())
    val reconnectTask = ReconnectTask()
    val timeoutTask = TimeoutTask()

    /** 0..100 over the handshake: connected, subscribed, profile written, answer received. */
    val progressLiveData = SafeMutableLiveData<Int>()
    private val deviceLiveData = SafeMutableLiveData<WifiDeviceModel>()
    /** true once the handshake has timed out without an answer. */
    private val connectedLiveData = SafeMutableLiveData<Boolean>()

    private val writeChunks = ArrayList<ByteArray>()
    private var writtenBytes = 0
    private val answer = ChunkState()
    private var sessionId = ""
    private var transactionId = 0

    fun getDeviceLiveData(): SafeMutableLiveData<WifiDeviceModel> = deviceLiveData

    fun getConnectedLiveData(): SafeMutableLiveData<Boolean> = connectedLiveData

    /** Connects to [device]; a connection that drops before the answer is tried again. */
    inner class ReconnectTask : Runnable {
        var retryCount = 0

        override fun run() {
            val device = device ?: return
            closeGatt()
            sessionId = UUID.randomUUID().toString()
            answer.length = -1
            answer.buffer = null
            ConnectStateManager.updateGattStatus(
                name = "NAME_INIT_CONNECT_GATT", message = "GATT client connect ${device.address}",
                uuid = sessionId, makeCount = retryCount.toLong()
            )
            gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)
        }
    }

    /** Gives up when no answer came in time: the link is dropped and true is posted. */
    inner class TimeoutTask : Runnable {
        override fun run() {
            if (connectState == "STATE_CONNECT_SUCCESS") return
            Logger2.log(TAG, "GATT client timeout, state:$connectState")
            disconnect()
            connectState = "STATE_CONNECT_TIMEOUT"
            ConnectStateManager.updateGattStatus(
                name = "NAME_CONNECT_TIMEOUT", message = "GATT client timeout",
                uuid = sessionId, makeCount = reconnectTask.retryCount.toLong()
            )
            connectedLiveData.value = true
        }
    }

    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            ConnectStateManager.updateGattStatus(
                name = "NAME_CONNECTION_STATE_CHANGE",
                message = "GATT client state change... status:$status newState:$newState",
                uuid = sessionId, makeCount = reconnectTask.retryCount.toLong(),
                statusCode = status, state = newState.toString()
            )
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                connectState = "STATE_CONNECTED"
                progressLiveData.value = 10
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                // Only the current link retries: one that disconnect() dropped stays down.
                if (this@ConnectGattClient.gatt != gatt) return
                this@ConnectGattClient.gatt = null
                gatt.close()
                if (connectState != "STATE_CONNECT_SUCCESS" && connectState != "STATE_CONNECT_TIMEOUT"
                    && reconnectTask.retryCount < MAX_RETRY
                ) {
                    reconnectTask.retryCount++
                    handler.removeCallbacks(reconnectTask)
                    handler.postDelayed(reconnectTask, 1000)
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            val characteristic = gatt.getService(BleUuids.SERVICE_UUID)
                ?.getCharacteristic(BleUuids.TIME_CHARACTERISTIC_UUID)
            val descriptor = characteristic?.getDescriptor(BleUuids.DESCRIPTOR_UUID)
            ConnectStateManager.updateGattStatus(
                name = "NAME_SERVICES_DISCOVERED",
                message = "GATT client services discovered... found:${descriptor != null}",
                uuid = sessionId, makeCount = reconnectTask.retryCount.toLong(),
                statusCode = status, state = (descriptor != null).toString()
            )
            if (status != BluetoothGatt.GATT_SUCCESS || descriptor == null) {
                gatt.disconnect()
                return
            }
            gatt.setCharacteristicNotification(characteristic, true)
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            gatt.writeDescriptor(descriptor)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect()
                return
            }
            ConnectStateManager.updateGattStatus(
                name = "NAME_DESCRIPTOR_WRITE_SUCCESS", message = "GATT client subscribed",
                uuid = sessionId, makeCount = reconnectTask.retryCount.toLong(), statusCode = status
            )
            progressLiveData.value = 20
            splitFrame(profileFrame())
            writeNext(gatt, descriptor.characteristic)
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int
        ) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect()
                return
            }
            writeNext(gatt, characteristic)
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            val value = characteristic.value ?: return
            if (value.isEmpty()) return
            val model = readAnswer(value) ?: return
            connectState = "STATE_CONNECT_SUCCESS"
            handler.removeCallbacks(timeoutTask)
            handler.removeCallbacks(reconnectTask)
            ConnectStateManager.updateGattStatus(
                name = "NAME_DATA_FINISH",
                message = "GATT client hotspot data received in ${SystemClock.elapsedRealtime() - receiveStartTime} ms",
                uuid = sessionId, makeCount = reconnectTask.retryCount.toLong(), sid = model.sid
            )
            progressLiveData.value = 100
            deviceLiveData.value = model
            gatt.disconnect()
        }
    }

    private fun profileFrame(): ByteArray {
        val json = JSONObject().apply {
            put("transactionId", ++transactionId)
            put("taskId", 1)
            put("username", getUsername())
            put("sid", ApplicationUtils.getSid())
            put("did", ApplicationUtils.getDid())
        }.toString().toByteArray(StandardCharsets.UTF_8)
        return ByteBuffer.allocate(6 + json.size).put(0x14).put(0x63).putInt(json.size).put(json).array()
    }

    private fun splitFrame(frame: ByteArray) = synchronized(writeChunks) {
        writeChunks.clear()
        writtenBytes = 0
        var start = 0
        while (start < frame.size) {
            val end = minOf(start + WRITE_SIZE, frame.size)
            writeChunks.add(frame.copyOfRange(start, end))
            start = end
        }
    }

    private fun writeNext(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        val total: Int
        val chunk: ByteArray
        val last: Boolean
        synchronized(writeChunks) {
            total = writtenBytes + writeChunks.sumOf { it.size }
            chunk = writeChunks.removeFirstOrNull() ?: return
            writtenBytes += chunk.size
            last = writeChunks.isEmpty()
        }
        ConnectStateManager.updateGattStatus(
            name = "NAME_DESCRIPTOR_WRITE", message = "GATT client write profile... $writtenBytes/$total",
            uuid = sessionId, makeCount = reconnectTask.retryCount.toLong(), offset = writtenBytes, total = total,
            status = if (last) "success" else "transmission"
        )
        characteristic.value = chunk
        characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        gatt.writeCharacteristic(characteristic)
    }

    /** Collects one notification; returns the hotspot once a whole, valid answer is in. */
    private fun readAnswer(value: ByteArray): WifiDeviceModel? {
        if (answer.length == -1) {
            if (value.size < 6 || value[0] != 0x14.toByte() || value[1] != 0x63.toByte()) return null
            val length = ByteBuffer.wrap(value).getInt(2)
            if (length < value.size - 6 || length > ChunkState.MAX_LENGTH) return null
            answer.length = length
            answer.buffer = ByteBuffer.allocate(length).put(value, 6, value.size - 6)
        } else {
            val buffer = answer.buffer!!
            if (value.size > buffer.remaining()) {
                answer.length = -1
                answer.buffer = null
                return null
            }
            buffer.put(value)
        }
        val buffer = answer.buffer!!
        ConnectStateManager.updateGattStatus(
            name = "NAME_CHARACTERISTIC_CHANGED", message = "GATT client hotspot data... ${buffer.position()}/${answer.length}",
            uuid = sessionId, makeCount = reconnectTask.retryCount.toLong(), offset = buffer.position(),
            total = answer.length, status = if (buffer.hasRemaining()) "transmission" else "success"
        )
        progressLiveData.value = 40 + 60 * buffer.position() / maxOf(answer.length, 1)
        if (buffer.hasRemaining()) return null
        answer.length = -1
        answer.buffer = null
        return try {
            val json = JSONObject(String(buffer.array(), StandardCharsets.UTF_8))
            val wifi = json.optJSONObject("wifi")
            if (json.optInt("taskId") != 1 || wifi == null) return null
            WifiDeviceModel(wifi.optString("ssid"), wifi.optString("password"), json.optString("sid"))
        } catch (e: Exception) {
            Logger2.log(TAG, "GATT client bad answer: $e")
            null
        }
    }

    private fun closeGatt() {
        val gatt = gatt ?: return
        this.gatt = null
        gatt.disconnect()
        gatt.close()
    }

    /** Drops the link and every pending retry or timeout. */
    fun disconnect() {
        handler.removeCallbacks(reconnectTask)
        handler.removeCallbacks(timeoutTask)
        closeGatt()
        synchronized(writeChunks) { writeChunks.clear() }
        connectState = "STATE_CONNECT_DEFAULT"
    }

    companion object {
        private const val TAG = "ConnectGattClient"
        /** A write carries at most the 20 bytes that the default MTU of 23 leaves. */
        const val WRITE_SIZE = 20
        const val MAX_RETRY = 3
    }
}
