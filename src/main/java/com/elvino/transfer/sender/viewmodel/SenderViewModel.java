package com.elvino.transfer.sender.viewmodel;

import android.bluetooth.BluetoothDevice;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.elvino.transfer.model.ScanWifiModel;
import com.elvino.transfer.model.WifiConnectModel;

/**
 * The sender's connection state, shared by the scan, connect, manual-connect and permission pages
 * of one activity: how the user picked the receiver (device icon or QR code), the device picked,
 * the Wi-Fi it joins, the page status, and a signal that closes the scan page.
 */
public class SenderViewModel extends ViewModel {

    /** When the sender's scan page opened (elapsedRealtime); connect reports measure from it. */
    public static long startTime = 0L;

    private String pageStatus = "STATUS_DEFAULT";
    private String connectType = "TYPE_CONNECT_DEFAULT";
    private String handleModel = "MODEL_DEFAULT";
    private long clickDeviceTime = 0L;
    private boolean showNotDeviceLayout = false;
    private BluetoothDevice bluetoothDevice;
    private WifiConnectModel wifiConnectModel;
    private ScanWifiModel scanWifiModel;
    private final MutableLiveData<String> closeSenderScanLiveData = new MutableLiveData<>();

    public String getPageStatus() { return pageStatus; }

    public void setPageStatus(String pageStatus) { this.pageStatus = pageStatus; }

    public String getConnectType() { return connectType; }

    public void setConnectType(String connectType) { this.connectType = connectType; }

    public String getHandleModel() { return handleModel; }

    public void setHandleModel(String handleModel) { this.handleModel = handleModel; }

    public long getClickDeviceTime() { return clickDeviceTime; }

    public void setClickDeviceTime(long clickDeviceTime) { this.clickDeviceTime = clickDeviceTime; }

    public boolean isShowNotDeviceLayout() { return showNotDeviceLayout; }

    public void setShowNotDeviceLayout(boolean show) { this.showNotDeviceLayout = show; }

    public BluetoothDevice getBluetoothDevice() { return bluetoothDevice; }

    public void setBluetoothDevice(BluetoothDevice device) { this.bluetoothDevice = device; }

    public WifiConnectModel getWifiConnectModel() { return wifiConnectModel; }

    public void setWifiConnectModel(WifiConnectModel model) { this.wifiConnectModel = model; }

    public ScanWifiModel getScanWifiModel() { return scanWifiModel; }

    public void setScanWifiModel(ScanWifiModel model) { this.scanWifiModel = model; }

    /** Set to the page type that asks the scan page to close. */
    public MutableLiveData<String> getCloseSenderScanLiveData() { return closeSenderScanLiveData; }

    /** Back to the state of a new connection attempt. */
    public void clearData() {
        pageStatus = "STATUS_DEFAULT";
        connectType = "TYPE_CONNECT_DEFAULT";
        handleModel = "MODEL_DEFAULT";
        clickDeviceTime = 0L;
        showNotDeviceLayout = false;
        bluetoothDevice = null;
        wifiConnectModel = null;
        scanWifiModel = null;
    }
}
