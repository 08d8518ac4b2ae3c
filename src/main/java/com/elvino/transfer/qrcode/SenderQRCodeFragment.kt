/*
 * Shows a camera scanning view and passes decoded QR text to an optional listener. Once the view
 * is created, the fragment sets the scan box width and registers ScanResultDelegate on the scanner
 * view. The scanner view is made visible in onResume and hidden in onStop, but only while
 * isCameraPermission returns true. onDestroyView detaches the delegate, and onDestroy clears the
 * listener. Camera-open failures are reported to statistics only when permissions are held.
 */
package com.elvino.transfer.qrcode

import android.Manifest
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.activation.state.Logger2
import app.common.DisplayUtils
import app.common.HotspotLinks
import app.common.Permissions
import app.common.StatisticsReporter
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.elvino.share.transfer.R
import com.elvino.transfer.R as TransferR

/**
 * A fragment that shows the camera to scan a QR code
 */
class SenderQRCodeFragment : Fragment(R.layout.layout_zxing_view) {

    /**
     * Implemented by the host to receive the text of each non-blank scan result.
     */
    interface OnQRCodeResultListener {
        fun onQRCodeResult(result: String)
    }

    var onQRCodeResultListener: OnQRCodeResultListener? = null

    private val permissionList = arrayListOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )

    private val qRCodeDelegate = ScanResultDelegate()

    inner class ScanResultDelegate : QRCodeView.Delegate {
        override fun onScanQRCodeSuccess(result: String?) {
            Logger2.debug(TAG, "onScanQRCodeSuccess called...")
            // Null, empty or whitespace-only results return here without reaching the listener.
            if (result.isNullOrBlank())
                return
            // For text that HotspotLinks does not treat as a hotspot URL, b() is called on the
            // scanner view, and the listener is still notified afterwards.
            if (HotspotLinks.isHotspotUrl(result).not()) {
                requireView().findViewById<ZXingView>(TransferR.id.senderZXingView)?.b()
            }
            // Hotspot URLs and all other non-blank text reach the listener alike.
            onQRCodeResultListener?.onQRCodeResult(result)
        }

        override fun onScanQRCodeOpenCameraError() {
            Logger2.debug(TAG, "onScanQRCodeOpenCameraError called...")
            // has no permission, no need to statistics
            if (isCameraPermission()) {
                //statistics
                val params: MutableMap<String, String> = LinkedHashMap()
                // The failure is reported under the event scan_connect_fail, with c1 set to
                // scan_qrcode.
                params["c1"] = "scan_qrcode"
                StatisticsReporter.instance.reportSenderPage("scan_connect_fail", params)
            }
        }

        override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        }

    }

    /**
     * Initializes camera
     */
    private fun initData() {
        isCameraPermission()

        // The scan box is 60% of the screen width, truncated, so a 1080-pixel-wide screen gives
        // 648.
        val scanBoxSize = (DisplayUtils.getScreenWidth() * 0.6f).toInt()
        requireView().findViewById<ZXingView>(TransferR.id.senderZXingView).scanBoxView.setRectWidth(scanBoxSize)
        requireView().findViewById<ZXingView>(TransferR.id.senderZXingView).setDelegate(qRCodeDelegate)
    }

    private fun isCameraPermission(): Boolean {
        return Permissions.hasPermissions(permissionList.toTypedArray())
    }

    override fun onDestroy() {
        // Clearing the listener stops scan results from reaching a host after the fragment is
        // destroyed.
        onQRCodeResultListener = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        requireView().findViewById<ZXingView>(TransferR.id.senderZXingView).run {
            c()
            d = null
        }
        // Removing the delegate means the scanner view no longer holds ScanResultDelegate, which
        // references this fragment.
        requireView().findViewById<ZXingView>(TransferR.id.senderZXingView).setDelegate(null)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Without permission the view keeps its layout visibility and none of the calls below run.
        if (isCameraPermission()) {
            requireView().findViewById<ZXingView>(TransferR.id.senderZXingView).apply {
                visibility = View.VISIBLE
                b()
                c_3?.visibility = View.VISIBLE
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (isCameraPermission()) {
            requireView().findViewById<ZXingView>(TransferR.id.senderZXingView).visibility = View.INVISIBLE
            requireView().findViewById<ZXingView>(TransferR.id.senderZXingView).c()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    companion object {
        const val TAG = "SenderQRCodeFragment"
    }
}
