/*
 * Holds static helpers for Java callers. One is an AES/CBC encoder that returns Base64 text. The
 * other two are click reporters that attach the selected-file total as total_num, one reading it
 * from the view model and one taking it directly.
 */
package app.analytics

import android.util.Base64
import androidx.collection.ArrayMap
import app.common.StatisticsReporter
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object TrackingHelper {

    @JvmStatic
    fun encryptAes(key: String, data: String): String {
        // The key bytes also serve as the IV, and CBC needs a 16-byte IV, so the key must encode
        // to exactly 16 UTF-8 bytes or init throws.
        val keyBytes = key.toByteArray(Charsets.UTF_8)
        val cipher = Cipher.getInstance("AES/CBC/NoPadding")
        val blockSize = cipher.blockSize
        val plainBytes = data.toByteArray(Charsets.UTF_8)
        // NoPadding needs whole blocks, so the data is zero-padded up to the block size
        val paddedLength = if (plainBytes.size % blockSize != 0) {
            // For 20 bytes of data and a 16-byte block this gives 20 + (16 - 4) = 32; data whose
            // length is already a multiple of 16 gets no extra block.
            plainBytes.size + (blockSize - plainBytes.size % blockSize)
        } else {
            plainBytes.size
        }

        val paddedData = ByteArray(paddedLength).also { buffer ->
            System.arraycopy(plainBytes, 0, buffer, 0, plainBytes.size)
        }

        val secretKey = SecretKeySpec(keyBytes, "AES")
        val iv = IvParameterSpec(keyBytes)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv)

        val encryptedBytes = cipher.doFinal(paddedData)
        val resultBytes = ByteArray(encryptedBytes.size)
        System.arraycopy(encryptedBytes, 0, resultBytes, 0, encryptedBytes.size)
        // NO_WRAP keeps the Base64 output on one line with no trailing newline.
        return Base64.encodeToString(resultBytes, Base64.NO_WRAP)
    }

    @JvmStatic
    fun trackFileSelectedClick(senderFileSelectedViewModel: SenderFileSelectedViewModel, clickName: String, pageName: String) {
        StatisticsReporter.reportClick(
            clickName,
            pageName,
            ArrayMap<String, String>().apply { put("total_num", senderFileSelectedViewModel.fileCount.toString()) }
        )
    }

    @JvmStatic
    fun trackSelectedCountClick(totalSelected: Int, clickName: String, pageName: String) {
        StatisticsReporter.reportClick(
            clickName,
            pageName,
            ArrayMap<String, String>().apply { put("total_num", totalSelected.toString()) }
        )
    }
}
