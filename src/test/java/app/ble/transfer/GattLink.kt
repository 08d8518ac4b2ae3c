package app.ble.transfer

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.content.Context
import app.connectivity.BleUuids
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothGatt

/** The radio between a sender's GATT client and a receiver's [GattServerHelper], on Robolectric's Bluetooth shadows. */
object GattLink {

    fun service() = BluetoothGattService(BleUuids.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        addCharacteristic(BluetoothGattCharacteristic(
            BleUuids.TIME_CHARACTERISTIC_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_WRITE
        ).apply {
            addDescriptor(BluetoothGattDescriptor(BleUuids.DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE))
        })
    }

    /** Opens the receiver's GATT server with the transfer service. */
    fun open(context: Context, server: GattServerHelper) {
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        server.gattServer = manager.openGattServer(context, server.callback).apply { addService(service()) }
    }

    /** The client's last link to [receiver], with its writes handed to [server] as from [sender] and the server's notifications back. */
    fun link(receiver: BluetoothDevice, sender: BluetoothDevice, server: GattServerHelper): ShadowBluetoothGatt {
        val gatt = shadowOf(receiver).bluetoothGatts.last()
        val shadow = shadowOf(gatt)
        val clientCallback = shadow.gattCallback
        val serverChar = server.gattServer!!.getService(BleUuids.SERVICE_UUID).getCharacteristic(BleUuids.TIME_CHARACTERISTIC_UUID)
        shadow.addDiscoverableService(service())
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
                server.callback.onConnectionStateChange(sender, status, newState)
                clientCallback.onConnectionStateChange(g, status, newState)
            }

            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = clientCallback.onServicesDiscovered(g, status)

            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
                server.callback.onDescriptorWriteRequest(sender, 1, serverChar.getDescriptor(d.uuid), false, true, 0, d.value)
                clientCallback.onDescriptorWrite(g, d, status)
            }

            @Suppress("DEPRECATION")
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                server.callback.onCharacteristicWriteRequest(sender, 2, serverChar, false, true, 0, c.value)
                clientCallback.onCharacteristicWrite(g, c, status)
                while (serverChar.value != null) {
                    c.value = serverChar.value
                    serverChar.value = null
                    clientCallback.onCharacteristicChanged(g, c)
                    server.callback.onNotificationSent(sender, BluetoothGatt.GATT_SUCCESS)
                }
            }
        })
        return shadow
    }
}
