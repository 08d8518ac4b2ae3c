package com.elvino.transfer.qrcode.viewmodel

import android.graphics.Bitmap
import android.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvino.transfer.base.SafeMutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import qrcode.core.encode.bitmap.QRCodeEncoder

/**
 * View model of QR Code
 */
class QRCodeViewModel: ViewModel() {
    /**
     * Qr Code bitmap live data
     */
    val qrCodeBitmapLiveData by lazy { SafeMutableLiveData<Bitmap>() }

    /**
     * Encode a string to QR Code bitmap
     *
     * @param content, the string which will be encoded to a QR Code image
     * @param size, the size of the QR Code image
     */
    fun encodeQRCode(content: String, size: Int = DEFAULT_QR_CODE_SIZE) {
        // The work is tied to viewModelScope, so it is cancelled when the view model is cleared.
        // Assigning value happens back on the main dispatcher.
        viewModelScope.launch {
            val bitmap = createQRCode(content, size)
            // Each call sets its own result. With overlapping calls, the last to finish wins, not
            // the last one started.
            qrCodeBitmapLiveData.value = bitmap
        }
    }

    /**
     * Encode a string to QR Code bitmap with a logo
     */
    fun encodeQRCode(content: String, size: Int = DEFAULT_QR_CODE_SIZE, logo: Bitmap) {
        viewModelScope.launch {
            val bitmap = createQRCode(content, size, logo = logo)
            qrCodeBitmapLiveData.value = bitmap
        }
    }

    suspend fun createQRCode(content: String, size: Int): Bitmap {
        // Encoding is CPU work, so it runs on Dispatchers.Default to keep the main thread free.
        return withContext(Dispatchers.Default) {
            return@withContext QRCodeEncoder.encodeBitmap(
                content,
                size,
                Color.BLACK,
                Color.WHITE,
                null
            )
        }
    }

    suspend fun createQRCode(content: String, size: Int, logo: Bitmap): Bitmap {
        return withContext(Dispatchers.Default) {
            return@withContext QRCodeEncoder.encodeBitmap(
                content,
                size,
                Color.BLACK,
                Color.WHITE,
                logo
            )
        }
    }

    companion object {
        const val DEFAULT_QR_CODE_SIZE = 600
    }
}
