package app.ble.transfer

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.activation.ActivationPrefs
import app.common.core.user.account.data.cachedUsername
import app.connectivity.BleUuids
import com.elvino.transfer.model.WifiDeviceModel
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The sender's ConnectGattClient against the receiver's GattServerHelper. Robolectric's
 * Bluetooth shadows stand in for the radio; [link] carries the writes and notifications across.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectGattClientTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    private val receiver: BluetoothDevice = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01")
    private val sender: BluetoothDevice = adapter.getRemoteDevice("AA:BB:CC:DD:EE:02")
    private val server = GattServerHelper()
    private val client = ConnectGattClient()
    private val usernames = ArrayList<String>()

    @Before
    fun setUp() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        ActivationPrefs.saveString("sid", "receiver-sid")
        cachedUsername = "Sender Phone"
        server.wifiName = "AndroidShare_1234"
        server.wifiPassword = "pass-5678"
        server.listener = object : app.listener.AppCallback {
            override fun onStart() {}
            override fun onSuccess(result: String) {}
            override fun onStop(result: String) {}
            override fun onError(code: String, message: String) { usernames.add(message) }
        }
        GattLink.open(context, server)
    }

    /** Starts the client the way SenderConnectFragment.connectGatt does. */
    private fun startClient() {
        client.disconnect()
        client.connectState = "STATE_CONNECT_START"
        client.context = context
        client.device = receiver
        client.reconnectTask.retryCount = 0
        client.handler.postDelayed(client.reconnectTask, 500)
        client.handler.postDelayed(client.timeoutTask, 20000)
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS)
    }

    private fun link() = GattLink.link(receiver, sender, server)

    @Test
    fun handshakeWritesProfileAndReceivesHotspot() {
        var hotspot: WifiDeviceModel? = null
        client.getDeviceLiveData().observeForever { hotspot = it }
        startClient()
        link().notifyConnection(receiver.address)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("Sender Phone"), usernames)
        assertEquals(WifiDeviceModel("AndroidShare_1234", "pass-5678", "receiver-sid"), hotspot)
        assertEquals(100, client.progressLiveData.value)
        assertEquals("STATE_CONNECT_SUCCESS", client.connectState)
        // The link is dropped once the answer is in, and the timeout no longer fires.
        assertNull(client.gatt)
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS)
        assertNull(client.getConnectedLiveData().value)
    }

    @Test
    fun aProfileHeaderDeclaringMoreThanAMessageHoldsIsDropped() {
        val c = server.gattServer!!.getService(BleUuids.SERVICE_UUID).getCharacteristic(BleUuids.TIME_CHARACTERISTIC_UUID)
        fun write(bytes: ByteArray) = server.callback.onCharacteristicWriteRequest(sender, 1, c, false, true, 0, bytes)
        write(ByteBuffer.allocate(6).put(0x14).put(0x63).putInt(ChunkState.MAX_LENGTH + 1).array())
        // The next header starts afresh instead of filling the oversized one.
        val json = "{\"transactionId\":1,\"taskId\":1,\"username\":\"Sender Phone\"}".toByteArray()
        ByteBuffer.allocate(6 + json.size).put(0x14).put(0x63).putInt(json.size).put(json).array()
            .asList().chunked(20).forEach { write(it.toByteArray()) }
        assertEquals(listOf("Sender Phone"), usernames)
    }

    @Test
    fun droppedLinkRetriesThenTimesOut() {
        startClient()
        val first = shadowOf(shadowOf(receiver).bluetoothGatts.last())
        // A device without the transfer service: the client drops the link and connects again a second later.
        first.addDiscoverableService(BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY))
        first.notifyConnection(receiver.address)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertTrue(first.isClosed)
        assertEquals(2, shadowOf(receiver).bluetoothGatts.size)
        assertEquals(1, client.reconnectTask.retryCount)

        // No answer within 20 s from the start: the link is closed and true is posted.
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS)
        assertEquals(true, client.getConnectedLiveData().value)
        assertEquals("STATE_CONNECT_TIMEOUT", client.connectState)
        assertTrue(shadowOf(shadowOf(receiver).bluetoothGatts[1]).isClosed)
    }

    @Test
    fun answerFramesOutsideTheRulesAreDropped() {
        var hotspot: WifiDeviceModel? = null
        client.getDeviceLiveData().observeForever { hotspot = it }
        startClient()
        val shadow = shadowOf(receiver).bluetoothGatts.last().let { shadowOf(it) }
        val callback = shadow.gattCallback
        val gatt = shadowOf(receiver).bluetoothGatts.last()
        val c = GattLink.service().getCharacteristic(BleUuids.TIME_CHARACTERISTIC_UUID)
        fun notify(bytes: ByteArray) { c.value = bytes; @Suppress("DEPRECATION") callback.onCharacteristicChanged(gatt, c) }
        fun frame(json: String) = json.toByteArray().let {
            ByteBuffer.allocate(6 + it.size).put(0x14).put(0x63).putInt(it.size).put(it).array()
        }

        // No header, an answer to another task, and a chunk beyond the declared length.
        notify("{\"taskId\":1}".toByteArray())
        notify(frame("{\"taskId\":0,\"unknownTaskId\":2}"))
        val whole = frame("{\"taskId\":1,\"sid\":\"s\",\"wifi\":{\"ssid\":\"a\",\"password\":\"b\"}}")
        notify(whole.copyOfRange(0, 18))
        notify(ByteArray(whole.size))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(hotspot)

        // After the oversized chunk the next header starts afresh.
        notify(whole.copyOfRange(0, 18))
        notify(whole.copyOfRange(18, whole.size))
        assertEquals(WifiDeviceModel("a", "b", "s"), hotspot)
    }
}
