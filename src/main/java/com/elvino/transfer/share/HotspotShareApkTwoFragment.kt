/*
 * Shows the second step of sending the APK: it serves the APK from a local web server on the
 * device's site-local address and shows that URL as text and as a QR code. onViewCreated calls
 * startLocalServer once, and if no address is found yet, UpdateAddressTask retries every 2000 ms
 * until ipAddress is set. The URL is sent to QRCodeViewModel, and its bitmap LiveData fills
 * optionCodeIv2. onDestroyView stops the server and the retry loop. Done navigates to the share
 * screen with a tag taken from the shared fromPage.
 */
package com.elvino.transfer.share

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.qrcode.viewmodel.QRCodeViewModel
import app.share.core.server.ShareApkWebServer
import app.activation.state.Logger2 as Logger
import app.common.AppContext
import app.common.StatisticsReporter
import app.image.ImageLoaderHolder
import app.kit.android.ui.view.click.ext.onClick as setClickListener
import kotlinx.android.synthetic.main.frag_hotspot_share_apk_two.*
import java.net.NetworkInterface

class HotspotShareApkTwoFragment : BaseFragment(R.layout.frag_hotspot_share_apk_two) {

    companion object {
        const val TAG = "HotspotShareApkTwoFragment"

        /**
         * The server is built with this value, and the port actually shown is read back from
         * listeningPort after start.
         */
        const val DEFAULT_PORT = 0

        /**
         * Used both for the first address check and for every retry interval.
         */
        const val DELAY_MILLIS = 2000L
    }

    private var shareApkWebServer: ShareApkWebServer? = null

    /**
     * Scoped to this fragment, unlike InviteInstallViewModel, which is shared with the activity.
     */
    private val qrCodeViewModel by lazy {
        ViewModelProvider(this).get(QRCodeViewModel::class.java)
    }

    private val inviteInstallViewModel by lazy {
        ViewModelProvider(requireActivity()).get(InviteInstallViewModel::class.java)
    }

    /**
     * Stays blank until an address is found; UpdateAddressTask uses blank to mean "try again".
     */
    private var ipAddress: String = ""

    private val mainHandler = Handler(Looper.getMainLooper())

    private val updateAddressTask = UpdateAddressTask()

    private fun initData() {
        titleTv.setText(R.string.hotspot_send_apk)
        toolbar.setBackgroundColor(AppContext.getColor(R.color.colorPrimary))
    }

    private fun initListener() {
        backIv.setOnClickListener {
            onBackPressed()
        }
        doneTv.setClickListener({
            StatisticsReporter.instance.reportShareApk("click_hotspot_two")
            inviteInstallViewModel.fromPage == "FROM_RECEIVE"
            // The navigation argument is "receive" for FROM_RECEIVE and "sender" for any other
            // value.
            val tag = if (inviteInstallViewModel.fromPage == "FROM_RECEIVE") {
                "receive"
            } else {
                "sender"
            }
            val actions = HotspotShareApkTwoFragmentDirections.actionHotspotShareApkTwoToShareApk(tag)
            navigate(actions)
        })
    }

    private fun initLiveData() {
        qrCodeViewModel.qrCodeBitmapLiveData.safeObserve(viewLifecycleOwner, Observer {
            if (it != null) {
                ImageLoaderHolder.getInstance().loadBitmapInFragment(this, optionCodeIv2, it)
            }
        })
    }

    private fun startLocalServer() {
        // Prefer the hotspot address (192.168.43.x); otherwise keep the last site-local address found
        var address = ""
        // An exception during enumeration keeps whatever address had been recorded before it.
        try {
            val networkInterfaces = NetworkInterface.getNetworkInterfaces()
            if (networkInterfaces != null) {
                interfaces@ while (networkInterfaces.hasMoreElements()) {
                    val networkInterface = networkInterfaces.nextElement() ?: continue
                    val inetAddresses = networkInterface.inetAddresses ?: continue
                    while (inetAddresses.hasMoreElements()) {
                        val inetAddress = inetAddresses.nextElement()
                        // Each site-local address overwrites the previous one, so without a prefix
                        // match the last one enumerated is used.
                        if (inetAddress != null && inetAddress.isSiteLocalAddress) {
                            address = inetAddress.hostAddress ?: ""
                            if (address.startsWith("192.168.43")) {
                                break@interfaces
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        ipAddress = address
        if (ipAddress.isNotBlank()) {
            val url = "http://$ipAddress"

            // Each successful call replaces the server, so only the newest one keeps running.
            shareApkWebServer?.stop()
            shareApkWebServer = ShareApkWebServer(DEFAULT_PORT, inviteInstallViewModel)

            shareApkWebServer?.start()
            val port = shareApkWebServer?.listeningPort ?: -1

            val shareUrl = "$url:$port"
            Logger.log(TAG, "url:$shareUrl")
            urlTv.text = shareUrl

            hotspotUrlTv.isVisible = true
            hotspotUrlTv.text = "$ipAddress:$port"

            // The QR code holds the full URL with its scheme; the bitmap arrives through
            // qrCodeBitmapLiveData.
            qrCodeViewModel.encodeQRCode(shareUrl)
        }
    }

    private inner class UpdateAddressTask : Runnable {
        override fun run() {
            // While ipAddress is blank it calls startLocalServer and reposts itself; once an
            // address exists it posts nothing more. If onViewCreated already found one, the first
            // run ends the loop at once.
            Logger.log(TAG, "ipAddress:$ipAddress")
            if (ipAddress.isBlank()) {
                startLocalServer()
                mainHandler.removeCallbacks(this)
                mainHandler.postDelayed(this, DELAY_MILLIS)
            } else {
                mainHandler.removeCallbacks(this)
            }
        }
    }

    override fun onDestroyView() {
        // A new server is started on the next onViewCreated.
        shareApkWebServer?.stop()
        mainHandler.removeCallbacks(updateAddressTask)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initData()
        initListener()
        initLiveData()

        startLocalServer()

        // Removing first keeps at most one pending UpdateAddressTask.
        mainHandler.removeCallbacks(updateAddressTask)
        mainHandler.postDelayed(updateAddressTask, DELAY_MILLIS)
    }

    override fun getNavigateId(): Int = R.id.hotspotShareApkTwoFragment
}
