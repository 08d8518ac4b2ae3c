/*
 * Reads image, video and audio rows from the MediaStore external collections and turns each row
 * into a PhotoFile, VideoFile or AudioFile. All scan and find methods share one row pipeline:
 * query newest-modified first, skip rows missing a path, name, parent folder name or MIME type,
 * and skip paths that Logger2.isValidFile rejects. The scan methods add each file to an optional
 * single MediaFolder and to an optional map grouped by parent folder name; buildFolder and
 * getFolders drive them. The find methods instead match a path prefix and return a flat list.
 * Every method reads cursor columns by index, so it depends on the order of the projection arrays
 * in the companion object.
 */
package app.apk

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.graphics.BitmapFactory
import android.os.Build
import android.os.SystemClock
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.annotation.WorkerThread
import app.activation.state.Logger2
import app.activation.state.Logger2 as StringFormatter
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile
import java.io.File

/**
 * Holds only the Context whose contentResolver runs every query; there is no other mutable state,
 * so each call builds its own containers. Every method runs its query synchronously on the calling
 * thread.
 */
class MediaReader(val context: Context) {

    companion object {
        /**
         * scanImages and findImages read these columns by index 0 to 8. Inserting or reordering an
         * entry shifts every cursor.getX call that follows it.
         */
        val IMAGE_PROJECTION = arrayOf(
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.ORIENTATION
        )

        /**
         * scanVideos and findVideos read these columns by index 0 to 11, so the order here must
         * match those reads.
         */
        val VIDEO_PROJECTION = arrayOf(
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.ARTIST,
            MediaStore.Video.Media.ALBUM,
        )

        /**
         * _ID at index 9 and ALBUM_ID at index 10 are read by position. On API 29 and above, _ID
         * is the id appended to the audio content URI.
         */
        val AUDIO_PROJECTION = arrayOf(
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ALBUM_ID,
        )
    }

    /**
     * Collects every match into one MediaFolder named after filterName, which is also the
     * DISPLAY_NAME substring filter. The folder map argument is null, so no per-directory grouping
     * happens. In the else branch the folder receives images first, then videos, then audios.
     */
    fun buildFolder(type: Int, filterName: String): MediaFolder {
        val hashMap: MediaFolder = MediaFolder(filterName)
        // 1 = video, 2 = image, 3 = audio, anything else scans all three
        when (type) {
            1 -> scanVideos(
                null,
                hashMap,
                filterName
            )
            2 -> scanImages(
                null,
                hashMap,
                filterName
            )
            3 -> scanAudios(
                null,
                hashMap,
                filterName
            )
            else -> {
                scanImages(null, hashMap, filterName)
                scanVideos(null, hashMap, filterName)
                scanAudios(null, hashMap, filterName)
            }
        }
        return hashMap
    }

    fun scanImages(folderMap: MutableMap<String, MediaFolder>?, specifiedFolder: MediaFolder?, filterName: String?) {
        // elapsedRealtime is monotonic and is used here only to log how long the scan took.
        val scanStart = SystemClock.elapsedRealtime()
        val cursor = try {
            var selection: String? = null
            var selectionArgs: Array<String>? = null
            // A null filter queries every image. For example, "IMG" becomes "%IMG%", which matches
            // "IMG_0001.jpg" and "old_IMG.png". The value is bound as an argument rather than
            // spliced into the SQL, but any % or _ inside filterName still acts as a LIKE
            // wildcard.
            if (filterName != null) {
                selection = MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?"
                selectionArgs = arrayOf("%" + filterName + "%")
            }
            // Sorting by DATE_MODIFIED descending makes rows arrive newest first, so files reach
            // their folders in that order.
            context.contentResolver
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, selection,
                    selectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " DESC")
        } catch (e: Exception) {
            // A failed query becomes a null cursor. The method then only logs the timing and
            // leaves both containers untouched.
            e.printStackTrace()
            Logger2.error("MediaReader", e.message)
            null
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each elvis with continue drops the current row and moves to the next one.
                val path = cursor.getString(0) ?: continue
                val name = cursor.getString(1) ?: continue
                val parentFolder = getParentFolderName(path) ?: continue
                // A null stored MIME type falls back to an extension lookup on the display name.
                // For example, "a.png" resolves through MimeTypeMap, and if that lookup also
                // yields null the row is skipped.
                val mimeType = cursor.getString(2) ?: getMimeType(
                    name
                ) ?: continue
                // MediaStore stores DATE_ADDED and DATE_MODIFIED in seconds. They are converted to
                // milliseconds when the PhotoFile is built below.
                val createDate = cursor.getLong(3)
                val modifyDate = cursor.getLong(4)
                val size = cursor.getLong(5)
                val width = cursor.getInt(6)
                val height = cursor.getInt(7)
                val orientation = cursor.getInt(8)

                // This check runs after all columns have been read. A rejected path therefore
                // costs the reads but adds nothing to either container.
                if (!Logger2.isValidFile(
                        path
                    )
                )
                    continue

                val photoFile = PhotoFile(path).apply {
                    this.name = name
                    this.mimeType = mimeType
                    // Converts seconds to milliseconds. For example, 1600000000 becomes
                    // 1600000000000.
                    this.createDate = createDate * 1000
                    this.modifyDate = modifyDate * 1000
                    this.size = size
                    this.orientation = orientation
                    // The image header is decoded from disk only when the row reports both width
                    // and height as 0. That costs one file read per such row. If only one value is
                    // 0, the stored values are kept.
                    if (width == 0 && height == 0) {
                        val imageSize = getImageSize(
                            path
                        )
                        this.width = imageSize.first
                        this.height = imageSize.second
                    } else {
                        this.width = width
                        this.height = height
                    }
                }

                // The same PhotoFile instance goes to both the single folder and the grouped map.
                specifiedFolder?.addAlbumFile(photoFile)

                // The grouping key is only the last directory name. For example, "/a/Camera/x.jpg"
                // and "/b/Camera/y.jpg" both land in the one MediaFolder keyed "Camera".
                if (folderMap != null) {
                    val folder = folderMap[parentFolder]
                    if (folder != null) {
                        folder.addAlbumFile(photoFile)
                    } else {
                        val imageFolder = MediaFolder(parentFolder)
                        imageFolder.addAlbumFile(photoFile)
                        folderMap[parentFolder] = imageFolder
                    }
                }
            }
            // The cursor is closed only after the loop has finished.
            cursor.close()
        }
        val scanEnd = SystemClock.elapsedRealtime()
        Logger2.debug("MediaReader", "scan image duration=" + (scanEnd - scanStart))
    }

    /**
     * Returns the pixel size as (width, height), or (0, 0) if decoding throws.
     */
    fun getImageSize(path: String): Pair<Int, Int> {
        try {
            val opt = BitmapFactory.Options()
            // With inJustDecodeBounds set, BitmapFactory reads only the image header into outWidth
            // and outHeight and allocates no pixel memory.
            opt.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, opt)
            return Pair(opt.outWidth, opt.outHeight)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Pair(0, 0)
    }

    /**
     * Follows the same pipeline as scanImages, using video columns 0 to 11. Width and height are
     * copied as stored, even when both are 0, because there is no header-decode fallback here.
     */
    fun scanVideos(folderMap: MutableMap<String, MediaFolder>?, specifiedFolder: MediaFolder?, filterName: String?) {
        val scanStart = SystemClock.elapsedRealtime()
        val cursor = try {
            var selection: String? = null
            var selectionArgs: Array<String>? = null
            if (filterName != null) {
                selection = MediaStore.Video.Media.DISPLAY_NAME + " LIKE ?"
                selectionArgs = arrayOf("%" + filterName + "%")
            }
            context.contentResolver
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, selection, selectionArgs,
                    MediaStore.Video.Media.DATE_MODIFIED + " DESC")
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.error("MediaReader", e.message)
            null
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val path = cursor.getString(0) ?: continue
                val name = cursor.getString(1) ?: continue
                val parentFolder = getParentFolderName(path) ?: continue
                val mimeType = cursor.getString(2) ?: getMimeType(
                    name
                ) ?: continue
                val createDate = cursor.getLong(3)
                val modifyDate = cursor.getLong(4)
                val size = cursor.getLong(5)
                val width = cursor.getInt(6)
                val height = cursor.getInt(7)
                // Indices 8 to 11 follow VIDEO_PROJECTION: DURATION, RESOLUTION, ARTIST, ALBUM.
                // String columns may be null and are stored as they come.
                val duration = cursor.getLong(8)
                val resolution = cursor.getString(9)
                val artist = cursor.getString(10)
                val album = cursor.getString(11)

                if (!Logger2.isValidFile(
                        path
                    )
                )
                    continue

                val videoFile = VideoFile(path).apply {
                    this.name = name
                    this.mimeType = mimeType
                    this.createDate = createDate * 1000
                    this.modifyDate = modifyDate * 1000
                    this.width = width
                    this.height = height
                    this.size = size
                    this.duration = duration
                    this.resolution = resolution
                    this.artist = artist
                    this.album = album
                }

                // The same VideoFile instance is shared between the single folder and the map
                // entry for its parent folder name.
                specifiedFolder?.addAlbumFile(videoFile)

                if (folderMap != null) {
                    val folder = folderMap[parentFolder]
                    if (folder != null) {
                        folder.addAlbumFile(videoFile)
                    } else {
                        val videoFolder = MediaFolder(parentFolder)
                        videoFolder.addAlbumFile(videoFile)
                        folderMap[parentFolder] = videoFolder
                    }
                }
            }
            cursor.close()
        }
        val scanEnd = SystemClock.elapsedRealtime()
        Logger2.debug("MediaReader", "scan video duration=" + (scanEnd - scanStart))
    }

    /**
     * Scans images only and returns one MediaFolder per parent folder name. When filterName is
     * given, a folder named after it is placed first in the list.
     */
    @WorkerThread
    fun getFolders(filterName: String?): List<MediaFolder> {
        val imageFolderHashMap: HashMap<String, MediaFolder> = HashMap()

        // sOneFolder exists only when filterName is non-null. Otherwise scanImages receives null
        // and adds nothing outside the map.
        val sOneFolder = if (filterName != null) {
            MediaFolder(
                filterName
            )
        } else null

        // The query filter is null, so every image row is scanned. When sOneFolder exists, it
        // therefore receives every accepted image under the filterName label.
        scanImages(
            imageFolderHashMap,
            sOneFolder,
            null
        )

        val imageFolders = ArrayList<MediaFolder>()
        // HashMap iteration order is unspecified, so the order of the grouped folders in the
        // result can vary between calls. sort is called on each grouped folder before it is added.
        for (entry in imageFolderHashMap) {
            val folder = entry.value
            folder.sort()
            imageFolders.add(folder)
        }

        // sOneFolder is inserted at index 0 and is not passed to sort in this method.
        if (sOneFolder != null) {
            imageFolders.add(
                0,
                sOneFolder
            )
        }

        return imageFolders
    }

    /**
     * Returns the name of the immediate parent directory. For example,
     * "/storage/emulated/0/DCIM/Camera/a.jpg" gives "Camera". "a.jpg" has no parent and gives
     * null, and "/a.jpg" has the root as parent, whose name is empty, so it also gives null.
     */
    fun getParentFolderName(path: String): String? {
        val fileFolder = File(path).parentFile
        var folderName: String? = null
        if (fileFolder != null) {
            folderName = fileFolder.name
        }
        if (folderName == null || folderName.isEmpty()) {
            return null
        }
        return folderName
    }

    /**
     * The extension is taken after the last dot. For example, "clip.v2.mp4" gives
     * "mp4". A name whose only dot is its first character, or with no dot, looks up the empty extension.
     */
    fun getMimeType(name: String): String? {
        // Requiring index > 0 means a leading dot, as in ".nomedia", is not treated as an
        // extension separator.
        val index = name.lastIndexOf('.')
        var ext = ""
        if (index > 0) {
            ext = name.substring(index + 1)
        }

        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        // Both a null and an empty lookup result are returned as null, which makes the callers'
        // elvis chains skip the row.
        return if (type == null || type.isEmpty()) {
            null
        } else type
    }

    /**
     * Follows the same pipeline as scanImages and scanVideos, written with explicit null checks.
     * Here show plays the role of the single folder and namePart the role of the DISPLAY_NAME
     * filter.
     */
    fun scanAudios(folderMap: MutableMap<String, MediaFolder>?, show: MediaFolder?, namePart: String?) {
        val scanStart = SystemClock.elapsedRealtime()
        var cursor: Cursor? = null
        var selection: String? = null
        var selectionArgs: Array<String>? = null
        if (namePart != null) {
            selection = MediaStore.Audio.Media.DISPLAY_NAME + " LIKE ?"
            selectionArgs = arrayOf("%" + namePart + "%")
        }
        // Only the query call is guarded. On an exception, cursor stays null and the loop is
        // skipped.
        try {
            cursor = context.contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_PROJECTION, selection,
                selectionArgs, MediaStore.Audio.Media.DATE_MODIFIED + " DESC"
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.error("MediaReader", e.message)
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val path = cursor.getString(0)
                if (path == null) {
                    continue
                }
                val name = cursor.getString(1)
                if (name == null) {
                    continue
                }
                val parentFolder = getParentFolderName(path)
                if (parentFolder == null)
                    continue
                // The stored MIME type is tried first, then the extension lookup. If both yield
                // null the row is dropped.
                var mimeType = cursor.getString(2)
                if (mimeType == null) {
                    mimeType = getMimeType(name)
                }
                if (mimeType == null) {
                    continue
                }
                val createDate = cursor.getLong(3)
                val modifyDate = cursor.getLong(4)
                val size = cursor.getLong(5)
                var duration = cursor.getLong(6)
                val artist = cursor.getString(7)
                val album = cursor.getString(8)
                // The MediaStore row id, read from AUDIO_PROJECTION index 9 (_ID).
                val mediaStoreId = cursor.getLong(9)
                val albumId = cursor.getLong(10)

                if (!Logger2.isValidFile(
                        path
                    )
                )
                    continue

                val audioFile = AudioFile(path).apply {
                    this.name = name
                    this.mimeType = mimeType
                    this.createDate = createDate * 1000
                    this.modifyDate = modifyDate * 1000
                    this.size = size
                    this.duration = duration
                    this.artist = artist
                    this.album = album
                    this.albumId = albumId
                    // The content URI path is set only on API 29 and above. For example, id 42
                    // gives the path "/external/audio/media/42". On older versions contentUriPath
                    // is not assigned here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaStoreId)
                        this.contentUriPath = uri?.path
                    }
                }

                // The same AudioFile instance goes to the single folder and to the map entry for
                // its parent folder name.
                show?.addAlbumFile(audioFile)

                if (folderMap != null) {
                    val folder = folderMap[parentFolder]
                    if (folder != null) {
                        folder.addAlbumFile(audioFile)
                    } else {
                        val audioFolder = MediaFolder(parentFolder)
                        audioFolder.addAlbumFile(audioFile)
                        folderMap[parentFolder] = audioFolder
                    }
                }
            }
            cursor.close()
        }
        val scanEnd = SystemClock.elapsedRealtime()
        Logger2.debug("MediaReader", "scan audio duration=" + (scanEnd - scanStart))
    }

    /**
     * Returns the videos whose stored DATA path starts with the given path, newest modified first,
     * as a flat list with no folder grouping.
     */
    fun findVideos(path: String?): List<MediaFile> {
        val media: MutableList<MediaFile> = ArrayList()

        // A null or empty path returns the empty list without querying.
        if (path == null || path.isEmpty()) {
            return media
        }

        // StringFormatter is an import alias of Logger2. A path that isValidPath rejects also
        // returns the empty list.
        if (!StringFormatter.isValidPath(
                path
            )
        )
            return media

        val scanStart = SystemClock.elapsedRealtime()
        // The prefix pattern "${path}%" matches everything under the path, including
        // subdirectories. For example, "/storage/emulated/0/Movies" matches ".../Movies/a.mp4",
        // ".../Movies/trip/b.mp4" and also ".../Movies2/c.mp4".
        val cursor = try {
            context.contentResolver
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION,
                    MediaStore.Video.Media.DATA + " LIKE ?", arrayOf("${path}%"),
                    MediaStore.Video.Media.DATE_MODIFIED + " DESC")
        } catch (e: java.lang.Exception) {
            // Unlike the scan methods, a failed query returns the empty list immediately and logs
            // no timing.
            e.printStackTrace()
            Logger2.error("MediaReader", e.message)
            return media
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val filePath = cursor.getString(0) ?: continue
                val name = cursor.getString(1) ?: continue
                // The parent folder name is computed only as a filter. Rows without a usable
                // parent name are skipped even though nothing is grouped.
                val parentFolder = getParentFolderName(filePath) ?: continue
                val mimeType = cursor.getString(2) ?: getMimeType(
                    name
                ) ?: continue
                val createDate = cursor.getLong(3)
                val modifyDate = cursor.getLong(4)
                val size = cursor.getLong(5)
                val width = cursor.getInt(6)
                val height = cursor.getInt(7)
                val duration = cursor.getLong(8)
                val resolution = cursor.getString(9)
                val artist = cursor.getString(10)
                val album = cursor.getString(11)

                if (!Logger2.isValidFile(
                        filePath
                    )
                )
                    continue

                val videoFile = VideoFile(filePath).apply {
                    this.name = name
                    this.mimeType = mimeType
                    this.createDate = createDate * 1000
                    this.modifyDate = modifyDate * 1000
                    this.width = width
                    this.height = height
                    this.size = size
                    this.duration = duration
                    this.resolution = resolution
                    this.artist = artist
                    this.album = album
                }

                // The list keeps the cursor order, which is newest DATE_MODIFIED first.
                media.add(videoFile)
            }
            cursor.close()
        }
        val scanEnd = SystemClock.elapsedRealtime()
        Logger2.debug("MediaReader", "findVideos duration=" + (scanEnd - scanStart))

        return media
    }

    /**
     * Works like findVideos but uses the image columns, including the header-decode fallback for
     * rows that report 0x0 dimensions.
     */
    fun findImages(path: String?): List<MediaFile> {
        val media: MutableList<MediaFile> = ArrayList()

        if (path == null || path.isEmpty()) {
            return media
        }

        if (!StringFormatter.isValidPath(
                path
            )
        )
            return media

        val scanStart = SystemClock.elapsedRealtime()

        val cursor = try {
            context.contentResolver
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                    MediaStore.Images.Media.DATA + " LIKE ?", arrayOf("${path}%"),
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC")
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.error("MediaReader", e.message)
            return media
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val filePath = cursor.getString(0) ?: continue
                val name = cursor.getString(1) ?: continue
                val parentFolder = getParentFolderName(filePath) ?: continue
                val mimeType = cursor.getString(2) ?: getMimeType(
                    name
                ) ?: continue
                val createDate = cursor.getLong(3)
                val modifyDate = cursor.getLong(4)
                val size = cursor.getLong(5)
                val width = cursor.getInt(6)
                val height = cursor.getInt(7)
                val orientation = cursor.getInt(8)

                if (!Logger2.isValidFile(
                        filePath
                    )
                )
                    continue

                val photoFile = PhotoFile(filePath).apply {
                    this.name = name
                    this.mimeType = mimeType
                    this.createDate = createDate * 1000
                    this.modifyDate = modifyDate * 1000
                    this.size = size
                    this.orientation = orientation
                    // As in scanImages, a stored 0x0 size triggers a header decode of the file. If
                    // only one value is 0, the stored values are kept.
                    if (width == 0 && height == 0) {
                        val imageSize = getImageSize(
                            filePath
                        )
                        this.width = imageSize.first
                        this.height = imageSize.second
                    } else {
                        this.width = width
                        this.height = height
                    }
                }

                media.add(photoFile)
            }
            cursor.close()
        }
        val scanEnd = SystemClock.elapsedRealtime()
        Logger2.debug("MediaReader", "findImages duration=" + (scanEnd - scanStart))

        return media
    }

    /**
     * Works like findVideos but uses the audio columns, and also sets albumId and, on API 29 and
     * above, the content URI path.
     */
    fun findAudios(path: String?): List<MediaFile> {
        val media: MutableList<MediaFile> = ArrayList()
        if (path == null || path.isEmpty()) {
            return media
        }

        if (!StringFormatter.isValidPath(
                path
            )
        ) {
            return media
        }

        val scanStart = SystemClock.elapsedRealtime()
        // The path prefix is matched against DATA in the same way as in findVideos and findImages.
        val cursor = try {
            context.contentResolver
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_PROJECTION,
                    MediaStore.Audio.Media.DATA + " LIKE ?", arrayOf("${path}%"),
                    MediaStore.Audio.Media.DATE_MODIFIED + " DESC")

        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.error("MediaReader", e.message)
            return media
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val filePath = cursor.getString(0) ?: continue
                val name = cursor.getString(1) ?: continue
                val parentFolder = getParentFolderName(filePath) ?: continue
                val mimeType = cursor.getString(2) ?: getMimeType(
                    name
                ) ?: continue
                val createDate = cursor.getLong(3)
                val modifyDate = cursor.getLong(4)
                val size = cursor.getLong(5)
                val duration = cursor.getLong(6)
                val artist = cursor.getString(7)
                val album = cursor.getString(8)
                val mediaStoreId = cursor.getLong(9)
                val albumId = cursor.getLong(10)

                if (!Logger2.isValidFile(
                        filePath
                    )
                )
                    continue

                val audioFile = AudioFile(filePath).apply {
                    this.name = name
                    this.mimeType = mimeType
                    this.createDate = createDate * 1000
                    this.modifyDate = modifyDate * 1000
                    this.size = size
                    this.duration = duration
                    this.artist = artist
                    this.album = album
                    this.albumId = albumId
                    // Builds the URI from the row's _ID exactly as scanAudios does. Below API 29,
                    // contentUriPath is left unassigned.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaStoreId)
                        this.contentUriPath = uri?.path
                    }
                }

                media.add(audioFile)
            }
            cursor.close()
        }
        val scanEnd = SystemClock.elapsedRealtime()
        Logger2.debug("MediaReader", "findAudios duration=" + (scanEnd - scanStart))
        return media
    }
}
