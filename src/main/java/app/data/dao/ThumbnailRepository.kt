/*
 * Finds, builds and fetches small thumbnail images for transfer records, and caches them as files
 * named by an MD5 hash of the record's sender sid and source path. loadThumbnailBytes renders a
 * thumbnail from the record's own source. loadThumbnailFile returns the cached file, writes bytes
 * held in memory to it, or asks the sending device for the image over TCP on a background pool.
 * Both methods resolve the same file through getThumbnailPath, so a file written by either is
 * later picked up by loadThumbnailFile. loadingPaths is shared between callers and background jobs
 * to keep one remote request per source path, and userProfileViewModel must be set before a remote
 * request is attempted.
 */
package app.data.dao

import android.graphics.BitmapFactory
import com.elvino.share.transfer.R
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.protocol.TransferObject
import com.elvino.transfer.protocol.udp.model.Thumbnail
import com.elvino.transfer.protocol.udp.model.ThumbnailTaskParams
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import norrator.hello.filetransfer.protocol.UserProfileViewModel
import app.activation.state.Logger2
import app.transfer.TransferController
import app.transfer.receive2.ReceiveTransferException
import app.transfer.receive2.TcpTransferManager
import app.transfer.stats.TransferStats
import app.image.ImageLoaderHolder
import app.common.util.getSavePath
import app.common.util.JsonUtils
import app.common.AppContext
import transfer.core.app.util.BitmapUtils
import app.common.PackageHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.NoRouteToHostException
import java.net.Socket
import java.net.SocketException
import java.net.SocketTimeoutException
import java.security.MessageDigest
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.Executors

object ThumbnailRepository {

    private var TAG = "ThumbnailRepository"

    /**
     * Three fixed threads run the remote requests, so at most three connections are open at once
     * and later requests wait in the executor's queue.
     */
    private val dispatcher = Executors.newFixedThreadPool(3).asCoroutineDispatcher()

    /**
     * Holds the fromPath of each remote request in flight so repeated calls do not send it again.
     * An entry is removed when no request can be made, the request fails, or its response is
     * handled; a 200 response without a blob keeps it.
     */
    private val loadingPaths = Collections.synchronizedList(ArrayList<String>())

    /**
     * Must be assigned before loadThumbnailFile reaches its remote branch, because reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var userProfileViewModel: UserProfileViewModel


    /**
     * Returns <save path>/thumbnail/<hash> without creating anything. The same sender sid and
     * source path always give the same name, which is how a cached file is found again across
     * calls.
     */
    fun getThumbnailPath(
        transferObject: TransferObject
    ): String {
        val thumbnailDir =
            File(File(getSavePath()).absolutePath + File.separator + "thumbnail")
        // Sid and path are joined with no separator before hashing.
        val input = transferObject.fromSid + transferObject.fromPath
        val bytes = MessageDigest.getInstance("MD5").run {
            digest(input.toByteArray())
        }
        val hexStr = StringBuilder().apply {
            for (byte in bytes) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff" instead
                // of the sign-extended "ffffffff".
                var str = Integer.toHexString(byte.toInt() and 0xFF)
                // Pads one-digit values: 0x0A gives "a", so a "0" is added first to make "0a". The
                // 16 digest bytes thus always give 32 hex characters.
                if ((byte.toInt() and 0xFF) < 0x10) {
                    append("0")
                }
                append(str)
            }
        }.toString()
        return thumbnailDir.absolutePath + File.separator + hexStr
    }

    /** Deletes the cached thumbnail file of [transferObject], if there is one. */
    fun deleteThumbnail(transferObject: TransferObject) {
        // Falls back to the derived path when no file is cached on the object. If the file is
        // missing, delete returns false, and that result is ignored.
        val file = transferObject.thumbnailFile ?: File(getThumbnailPath(transferObject))
        file.delete()
        // Clearing the field makes loadThumbnailFile derive and check the path again on its next
        // call.
        transferObject.thumbnailFile = null
    }

    /**
     * 加载缩略图的数据
     * @param transferObject 音频类型的缩略图同时会写入文件并放到 transferObject 的 thumbnailFile 属性里
     * @return 缩略图的字节数据，加载失败时返回 null
     */
    fun loadThumbnailBytes(transferObject: TransferObject): ByteArray? {
        // Each branch builds bytes from the record's own source, and any type not listed returns
        // null.
        return when (transferObject.type) {
            // Any Throwable, including errors, is caught here and the whole method returns null.
            3 -> {
                try {
                    val fromPath = transferObject.fromPath
                    val packageInfo =
                        PackageHelper.getArchiveInfo(fromPath, 0)
                    // The installed app's icon is preferred. If packageInfo or the icon is null,
                    // the drawable is loaded from the file at fromPath at 48 dp on each side.
                    val drawable = PackageHelper.getAppIcon(packageInfo?.packageName)
                    val icon = drawable ?: ImageLoaderHolder.getInstance().loadApkDrawableSync(
                        AppContext.getContext(),
                        fromPath, Logger2.dpToPx(AppContext.getContext(), 48f),
                        Logger2.dpToPx(AppContext.getContext(), 48f)
                    )
                    BitmapUtils.toByteArray(icon)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    return null
                }
            }
            // Types 0 and 1 load the same way: fromPath is loaded as a URL at 48 dp square, and
            // any Exception yields null.
            0 -> {
                val buffer: ByteArray? = try {
                    val bitmap = ImageLoaderHolder.getInstance().loadUrlDrawableSync(
                        AppContext.getContext(),
                        transferObject.fromPath, Logger2.dpToPx(AppContext.getContext(), 48f),
                        Logger2.dpToPx(AppContext.getContext(), 48f)
                    )
                    BitmapUtils.toByteArray(bitmap)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                buffer
            }
            1 -> {
                val buffer: ByteArray? = try {
                    val videoMsg = transferObject.fromPath
                    val bitmap = ImageLoaderHolder.getInstance().loadUrlDrawableSync(
                        AppContext.getContext(),
                        videoMsg, Logger2.dpToPx(AppContext.getContext(), 48f),
                        Logger2.dpToPx(AppContext.getContext(), 48f)
                    )
                    BitmapUtils.toByteArray(bitmap)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                buffer
            }
            // Unlike the other branches, nothing here is caught, so a JSON or file error
            // propagates to the caller.
            2 -> {
                val audioFile = JsonUtils.fromJson(transferObject.objectJson, AudioFile::class.java)
                var thumbnailBytes: ByteArray? =
                    BitmapUtils.toByteArray(AppContext.getDrawable(R.mipmap.ic_audio))
                // Only a String thumbnail is treated as a file path. A picture that fails
                // Logger2.isValidBitmap keeps the default icon.
                if (audioFile.thumbnail is String) {
                    val path = audioFile.thumbnail.toString()
                    val bitmap = BitmapFactory.decodeFile(path)
                    if (Logger2.isValidBitmap(bitmap)) {
                        thumbnailBytes = BitmapUtils.toByteArray(bitmap)
                    }
                }
                // The bytes are also cached at the derived path, overwriting any earlier file, so
                // loadThumbnailFile later finds them without another load.
                thumbnailBytes?.let {
                    val path = getThumbnailPath(transferObject)
                    val file = File(path)
                    if (!file.exists()) {
                        file.parentFile.mkdirs()
                        file.createNewFile()
                    }
                    val fos = FileOutputStream(file)
                    fos.write(it)
                    fos.flush()
                    fos.close()
                    // The file is set on the object before freshUI runs, so the refreshed UI can
                    // see it.
                    transferObject.thumbnailFile = file
                    TransferController.transferManager.freshUI()
                }
                thumbnailBytes
            }
            else -> {
                null
            }
        }
    }

    /**
     * 加载缩略图数据的文件
     * @return 最终缩略图的数据会放到返回值 File 中
     */
    fun loadThumbnailFile(transferObject: TransferObject) =
        transferObject.thumbnailFile ?: run {
            // Reached only when no file is cached on the object. Every branch below returns this
            // same file, which may not exist yet while a remote request is pending, so callers
            // must check it.
            val path = getThumbnailPath(transferObject)
            val file = File(path)
            // A file left by an earlier call or by loadThumbnailBytes is reused. Posting the
            // current LiveData value again makes its observers redraw.
            if (file.exists()) {
                transferObject.thumbnailFile = file
                TransferController.transferManager.transferTaskLiveData.postValue(
                    TransferController.transferManager.transferTaskLiveData.value
                )
            } else if (transferObject.thumbnail != null) {
                if (!file.exists()) {
                    file.parentFile.mkdirs()
                    file.createNewFile()
                }
                // Bytes carried on the object are moved to disk and then cleared from it. The file
                // is recorded on the object that transferManager holds for the same sender,
                // receiver, path and timestamp, not on this one, so the next call takes the exists
                // branch.
                val fos = FileOutputStream(file)
                fos.write(transferObject.thumbnail)
                fos.flush()
                fos.close()
                transferObject.thumbnail = null
                val dbObj = TransferController.transferManager.getTransferObject(
                    transferObject.fromSid,
                    transferObject.toSid,
                    transferObject.fromPath,
                    transferObject.timestamp
                )
                dbObj?.thumbnailFile = file
                TransferController.transferManager.transferTaskLiveData.postValue(
                    TransferController.transferManager.transferTaskLiveData.value
                )
            } else if (!loadingPaths.contains(transferObject.fromPath)) {
                // Marks the path as in flight before anything else, so calls made while this
                // request runs fall through and return the empty file without sending again.
                loadingPaths.add(transferObject.fromPath)
                val params =
                    ThumbnailTaskParams(
                        transferObject.fromSid,
                        transferObject.toSid,
                        transferObject.fromPath,
                        transferObject.displayName,
                        transferObject.timestamp
                    )
                // With no known address, no request is made and a later call asks again.
                val user = userProfileViewModel.getBySid(transferObject.fromSid)
                val address = user?.address
                if (address == null) {
                    Logger2.log(TAG, "address is null")
                    loadingPaths.remove(transferObject.fromPath)
                } else {
                    // The network work runs off the caller's thread on the three-thread pool, and
                    // this method returns the file before the request finishes.
                    GlobalScope.launch(dispatcher) {
                        val paramsJson = JsonUtils.toJson(params)
                        /* 启动请求 */
                        var startTime = System.currentTimeMillis()
                        val socket = Socket()
                        val response: Pair<Int, ByteArray?> = try {
                            startTime = System.currentTimeMillis()
                            TransferStats.startConnect(false, 1004.toString())
                            Logger2.log("TcpTransferManager", "before socket connect")
                            // address is passed to Inet4Address.getByAddress as raw bytes. A wrong
                            // length throws UnknownHostException, an IOException, which lands in
                            // the IOException catch. connect is called with no timeout.
                            socket.connect(InetSocketAddress(Inet4Address.getByAddress(address), 40982))
                            TransferStats.endConnect(
                                false,
                                1004.toString(),
                                System.currentTimeMillis() - startTime
                            )
                            // The request is sent on the connected socket and the result pair is
                            // kept. client.close runs before the finally block closes the socket
                            // as well.
                            val client = TcpTransferManager.SocketConnection(null, socket)
                            val result = client.sendRequest(1004, paramsJson)
                            client.close()
                            result
                        } catch (e: NoRouteToHostException) {
                            // NoRouteToHostException extends SocketException, so this catch must
                            // come before the SocketException one to be reached. Unlike the
                            // others, it passes true to failConnect.
                            Logger2.log("TcpTransferManager", "sendRequestInner NoRouteToHostException")
                            e.printStackTrace()
                            TransferStats.failConnect(
                                true,
                                1004.toString(),
                                e.message ?: e.javaClass.simpleName,
                                System.currentTimeMillis() - startTime
                            )
                            // Each failure yields a first value other than 200 and no data, so the
                            // code after the try always clears the path in its else branch.
                            Pair(3, null)
                        } catch (e: SocketException) {
                            Logger2.log("TcpTransferManager", "sendRequestInner SocketException")
                            e.printStackTrace()
                            TransferStats.failConnect(
                                false,
                                1004.toString(),
                                e.message ?: e.javaClass.simpleName,
                                System.currentTimeMillis() - startTime
                            )
                            Pair(1, null)
                        } catch (e: SocketTimeoutException) {
                            // SocketTimeoutException is not a SocketException, so it reaches this
                            // catch rather than the one above.
                            Logger2.log("TcpTransferManager", "sendRequestInner SocketTimeoutException")
                            e.printStackTrace()
                            TransferStats.failConnect(
                                false,
                                1004.toString(),
                                e.message ?: e.javaClass.simpleName,
                                System.currentTimeMillis() - startTime
                            )
                            Pair(1, null)
                        } catch (e: IOException) {
                            Logger2.log("TcpTransferManager", "sendRequestInner IOException")
                            e.printStackTrace()
                            TransferStats.failConnect(
                                false,
                                1004.toString(),
                                e.message ?: e.javaClass.simpleName,
                                System.currentTimeMillis() - startTime
                            )
                            Pair(1, null)
                        } catch (e: ReceiveTransferException) {
                            Logger2.log("TcpTransferManager", "sendRequestInner SocketCloseException")
                            e.printStackTrace()
                            TransferStats.failConnect(
                                false,
                                1004.toString(),
                                e.message ?: e.javaClass.simpleName,
                                System.currentTimeMillis() - startTime
                            )
                            Pair(1, null)
                        } catch (e: Exception) {
                            // Any other Exception from connecting or sending also becomes a first
                            // value of 1.
                            Logger2.log("TcpTransferManager", "sendRequestInner exception")
                            e.printStackTrace()
                            TransferStats.failConnect(
                                false,
                                1004.toString(),
                                e.message ?: e.javaClass.simpleName,
                                System.currentTimeMillis() - startTime
                            )
                            Pair(1, null)
                        } finally {
                            try {
                                // Runs after success and failure alike, so the socket is closed
                                // even when sendRequest throws.
                                socket.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                        // Only a first value of 200 is treated as a reply carrying thumbnail data.
                        // Any other value releases the path so a later call can retry.
                        if (response.first == 200) {
                            try {
                                // A null second value makes !! throw NullPointerException, which
                                // the catch below turns into releasing the path.
                                val dataStr = String(response.second!!)
                                val thumbnail = JsonUtils.fromJson(dataStr, Thumbnail::class.java)
                                // These params come from the reply and shadow the outer request
                                // params. The catch block below still sees the outer ones.
                                val params =
                                    ThumbnailTaskParams(
                                        thumbnail.fromUser,
                                        thumbnail.toUser,
                                        thumbnail.fromPath,
                                        thumbnail.displayName,
                                        thumbnail.timestamp
                                    )
                                if (thumbnail.blob == null) {
                                    return@launch
                                }
                                // Removes the path named in the reply, which releases the
                                // in-flight mark when it matches the requested path.
                                loadingPaths.remove(params.fromPath)
                                // Writes into the file derived when this call started, overwriting
                                // any previous contents.
                                if (!file.exists()) {
                                    file.parentFile.mkdirs()
                                    file.createNewFile()
                                }
                                val fos = FileOutputStream(file)
                                fos.write(thumbnail.blob)
                                fos.flush()
                                fos.close()
                                // The file is recorded on the record that transferManager finds
                                // for the reply's sender, receiver, path and timestamp. If none
                                // matches, only the file on disk remains.
                                val dbObj = TransferController.transferManager.getTransferObject(
                                    thumbnail.fromUser,
                                    thumbnail.toUser,
                                    thumbnail.fromPath,
                                    thumbnail.timestamp
                                )
                                dbObj?.thumbnailFile = file
                                TransferController.transferManager.freshUI()
                            } catch (e: Exception) {
                                // Uses the requested path, so a parse or write error frees it for
                                // a retry.
                                loadingPaths.remove(params.fromPath)
                                e.printStackTrace()
                            }
                        } else {
                            loadingPaths.remove(params.fromPath)
                        }
                    }
                }
            }
            file
        }

}
