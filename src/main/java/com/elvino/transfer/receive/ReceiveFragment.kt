package com.elvino.transfer.receive

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.content.Context
import android.os.Bundle
import android.os.ParcelUuid
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.activation.state.Logger2
import app.ble.transfer.GattServerHelper
import app.cache.SharedInstance
import app.common.HotspotLinks
import app.common.Permissions
import app.common.core.user.account.data.getUsername
import app.common.util.ApplicationUtils
import app.connectivity.BleUuids
import app.connectivity.BluetoothHelper
import app.connectivity.HotspotHelper
import app.transfer.TransferController
import app.transfer.receive.ReceivePermissionNavigation
import app.transfer.receive.ReceiveToInstallHelpDirections
import app.transfer.receive.ReceiveToInviteInstallDirections
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.model.HotspotModel
import com.elvino.transfer.qrcode.viewmodel.QRCodeViewModel
import norrator.hello.filetransfer.protocol.UserProfileViewModel

/**
 * The receive page: opens a local-only hotspot, hands its SSID and password to senders through a
 * BLE GATT server (GattServerHelper), starts the transfer protocol, and opens the transfer page
 * once a sender's profile arrives.
 */
class ReceiveFragment : BaseFragment(R.layout.frag_receive) {

    private val receiveViewModel by lazy { ViewModelProvider(this)[ReceiveViewModel::class.java] }
    private val userProfileViewModel by lazy {
        ViewModelProvider(requireActivity())[UserProfileViewModel::class.java]
    }
    private val qrCodeViewModel by lazy { ViewModelProvider(this)[QRCodeViewModel::class.java] }
    private val hotspotHelper = HotspotHelper.getInstance()
    private val bluetoothHelper = BluetoothHelper()
    private var state = ""

    override fun getNavigateId(): Int = R.id.receiveFragment

    override fun pageName(): String = "receive"

    /** Follows the hotspot: on 200 the GATT server and the protocol start, on a failure the manual way shows. */
    inner class InitLiveDataObserver(val fragment: BaseFragment) : Observer<HotspotModel?> {
        override fun onChanged(value: HotspotModel?) {
            if (value == null || value.handleType != 100) return
            val config = value.wifiConfiguration
            if (value.statusCode == 200 && config != null) {
                onHotspotOpen(config.SSID ?: "", config.preSharedKey ?: "")
            } else if (value.statusCode != 0) {
                Logger2.log(TAG, "hotspot failed: ${value.statusCode} ${value.errorMessage}")
                receiveViewModel.currentStatus = ReceiveViewModel.STATUS_HOTSPOT_CLOSE
                if (!Permissions.hasPermissions(LOCATION)) {
                    ReceivePermissionNavigation(lifecycleScope, this)()
                    return
                }
                view?.findViewById<AppCompatTextView>(R.id.openHotspotOpenTv)?.setText(R.string.receive_hotspot_fail)
            }
        }
    }

    private val profileObserver = Observer<Map<String, *>?> { profiles ->
        if (!profiles.isNullOrEmpty()) {
            navigate(R.id.action_receive_to_transfer)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        state = ReceiveFragmentArgs.fromBundle(requireArguments()).state
        Logger2.log(TAG, "receive state:$state")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatTextView>(R.id.deviceNameTv).text = getUsername()
        view.findViewById<View>(R.id.backIv).setOnClickListener { onBackPressed() }
        view.findViewById<View>(R.id.createFailManualConnectCl).setOnClickListener {
            navigate(R.id.action_receive_to_manual_create_hotspot)
        }
        view.findViewById<View>(R.id.helpTv).setOnClickListener {
            navigate(ReceiveToInstallHelpDirections(true, "receive"))
        }
        view.findViewById<View>(R.id.inviteTv).setOnClickListener {
            navigate(ReceiveToInviteInstallDirections("receive"))
        }
        userProfileViewModel.userProfileLiveData.safeObserve(viewLifecycleOwner, profileObserver)
        hotspotHelper.hotspotLiveData.safeObserve(viewLifecycleOwner, InitLiveDataObserver(this))
        qrCodeViewModel.qrCodeBitmapLiveData.safeObserve(viewLifecycleOwner) {
            view.findViewById<AppCompatImageView>(R.id.qrCodeIv).setImageBitmap(it)
        }
        // As on the sender's scan page: an explanation shown before counts as read once this page
        // is reached, so that Home's next receive skips it.
        val pref = requireContext().getSharedPreferences("spfile", Context.MODE_PRIVATE)
        if (pref.getBoolean("PERMISSION_DESC_RECEIVE_SHOW", false)) {
            pref.edit().putBoolean("PERMISSION_DESC_RECEIVE", true).commit()
        }
        if (receiveViewModel.currentStatus == ReceiveViewModel.STATUS_HOTSPOT_CLOSE) {
            userProfileViewModel.setSender(false)
            // No answer from the system within 20 s fails like a refused request.
            hotspotHelper.timeoutCallback = object : HotspotHelper.TimeoutCallback {
                override fun onTimeout() {
                    receiveViewModel.currentStatus = ReceiveViewModel.STATUS_HOTSPOT_CLOSE
                    view?.findViewById<AppCompatTextView>(R.id.openHotspotOpenTv)?.setText(R.string.receive_hotspot_fail)
                }
            }
            hotspotHelper.startHotspot(useToken = true)
        }
    }

    private fun onHotspotOpen(ssid: String, password: String) {
        view?.findViewById<AppCompatTextView>(R.id.wifiNameTv)?.text = ssid
        view?.findViewById<AppCompatTextView>(R.id.openHotspotOpenTv)?.setText(R.string.receive_waiting)
        if (receiveViewModel.currentStatus == ReceiveViewModel.STATUS_HOTSPOT_OPEN) return
        receiveViewModel.currentStatus = ReceiveViewModel.STATUS_HOTSPOT_OPEN
        userProfileViewModel.fromSid = ApplicationUtils.getSid()
        userProfileViewModel.fromDid = ApplicationUtils.getDid()
        userProfileViewModel.username = getUsername()
        // The same hotspot as a link, for a sender that scans instead of using BLE.
        qrCodeViewModel.encodeQRCode(HotspotLinks.buildHotspotUrl(
            ssid, password, userProfileViewModel.username, userProfileViewModel.avatarType, userProfileViewModel.fromSid))
        TransferController.startHotspot(userProfileViewModel, false) { hotspotHelper.release() }
        openGattServer(ssid, password)
    }

    @SuppressLint("MissingPermission")
    private fun openGattServer(ssid: String, password: String) {
        val context = requireContext().applicationContext
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager ?: return
        val helper = GattServerHelper()
        helper.wifiName = ssid
        helper.wifiPassword = password
        if (!helper.isBluetoothOn) {
            // Bluetooth off: switch it on, and open the server once the adapter says it is on.
            bluetoothHelper.stateLiveData().safeObserve(viewLifecycleOwner) { if (it == true) openGattServer(ssid, password) }
            bluetoothHelper.startListening()
            bluetoothHelper.enableBluetooth(true)
            return
        }
        try {
            helper.bluetoothAdapter = manager.adapter
            helper.gattServer = manager.openGattServer(context, helper.callback)?.apply {
                addService(BluetoothGattService(BleUuids.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                    addCharacteristic(BluetoothGattCharacteristic(
                        BleUuids.TIME_CHARACTERISTIC_UUID,
                        BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_WRITE or BluetoothGattCharacteristic.PERMISSION_READ
                    ).apply {
                        addDescriptor(BluetoothGattDescriptor(BleUuids.DESCRIPTOR_UUID,
                            BluetoothGattDescriptor.PERMISSION_WRITE or BluetoothGattDescriptor.PERMISSION_READ))
                    })
                })
            }
            // The advertised name carries the avatar code and the user name (BluetoothHelper.parseDeviceName).
            manager.adapter.name = "${userProfileViewModel.avatarType.toChar()}${userProfileViewModel.username}"
            helper.advertiser = manager.adapter.bluetoothLeAdvertiser
            helper.advertiser?.startAdvertising(
                AdvertiseSettings.Builder().setConnectable(true).setTimeout(0).build(),
                AdvertiseData.Builder().setIncludeDeviceName(true)
                    .addServiceUuid(ParcelUuid(BleUuids.SERVICE_UUID)).build(),
                helper.advertiseCallback
            )
            SharedInstance.get().delegate = helper
        } catch (e: Exception) {
            Logger2.log(TAG, "GATT server open fail: $e")
        }
    }

    override fun onDestroy() {
        bluetoothHelper.stopListening()
        // Leaving without a sender closes the hotspot, the GATT server and the protocol; a
        // rotation keeps them, as the view model keeps the open state.
        if (!requireActivity().isChangingConfigurations && userProfileViewModel.userProfileLiveData.value.isNullOrEmpty()) {
            if (TransferController.isHotspotEnabled) {
                TransferController.stopHotspot("exit_receive_page")
            }
            hotspotHelper.release()
        }
        super.onDestroy()
    }

    companion object {
        const val TAG = "ReceiveFragment"
        private val LOCATION = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
    }
}
