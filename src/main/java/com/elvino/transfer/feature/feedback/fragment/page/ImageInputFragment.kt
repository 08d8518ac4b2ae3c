/*
 * Collects a feedback description and up to four picked images, shows the images as a row of
 * thumbnail tiles followed by an "add" tile, uploads each image as soon as it is picked, and
 * submits the text, contact info and uploaded image paths. A pick runs through goSelectImage,
 * which checks permission, then the system picker, then onActivityResult, which resolves a file
 * path, then addImage, which appends an UploadModel, redraws and calls uploadImage. uploadImage
 * shrinks files over the size limit before FeedbackNetworkManager.uploadFile, and its callback
 * updates the model on the main thread. uploadArray is the shared state that updateImage redraws
 * from, and the parent fragment must be a FeedbackFragment.
 */
package com.elvino.transfer.feature.feedback.fragment.page

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.GradientDrawable
import android.media.ExifInterface
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.feedback.FeedbackNavigator
import app.activation.state.Logger2
import app.common.util.FileHelper
import app.common.util.showShortToastResource
import app.common.util.ThreadUtils
import com.elvino.transfer.feature.feedback.R
import com.elvino.transfer.feature.feedback.fragment.FeedbackFragment
import com.elvino.transfer.feature.feedback.model.UploadModel
import com.elvino.transfer.feature.feedback.network.FeedbackNetworkManager
import com.elvino.transfer.feature.feedback.network.IFeedbackUploadImg
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

//添加图片输入功能
open class ImageInputFragment : UploadFragment() {
    /**
     * Limit in megabytes, compared with getFileSize output: larger picks are recompressed, and a
     * compressed copy still above it is rejected.
     */
    private val maxPictureSize = 3 //最大输出文件大小3M
    /**
     * Picked images in display order; updateImage adds one tile per entry in this order, so a
     * tile's child index in llImage equals its index here, which the delete touch handling relies
     * on.
     */
    var uploadArray: MutableList<UploadModel> = mutableListOf()
    /**
     * Tile side length in pixels; stays 0 until the runnable posted in initView measures llImage.
     */
    var imageSize = 0
    /**
     * Character cap, applied to etDes as an InputFilter and shown in tvMaxLength.
     */
    private var maxLength = 1000

    /**
     * Optional override for tvTitle, applied in onViewCreated; null keeps the layout's text, so it
     * must be set before the view is created.
     */
    var titleText: String? = null
    /**
     * Optional override for the etDes hint, applied the same way as titleText.
     */
    var hideText: String? = null

    companion object {
        /**
         * Serves as both the permission request code and the picker's activity request code.
         */
        const val REQUEST_CODE_IMAGE = 1
        const val REQUEST_CODE_VIDEO = 2
        /**
         * Bytes per megabyte, used as the divisor in getFileSize; 3,145,728 bytes gives 3.0.
         */
        const val SIZE_MB = 1024 * 1024L
    }
    /**
     * The cast throws if the parent is not a FeedbackFragment; loading, submit state, cache path
     * and source all go through it.
     */
    val feedbackFragment get() = parentFragment as FeedbackFragment
    /**
     * Returns server paths only for uploads that returned one; pending or failed models have no
     * netPath and are skipped, so three models with one failed upload yield two paths.
     */
    fun buildUploadImageList(): MutableList<String> {
        val list = mutableListOf<String>()
        uploadArray.forEach { it ->
            val path = it.netPath
            if(path != null && path.isNotEmpty()) {
                list.add(path)
            }
        }
        return list
    }

    /**
     * Must run after the view exists, because every lookup goes through requireView.
     */
    fun initEvent() {
        // Handles deletion by hit-testing raw screen coordinates against each tile's ivDelete
        // bounds. A delete happens only when ACTION_DOWN lands on a delete icon and ACTION_UP also
        // lands on one, and the index used is the one found at release.
        requireView().findViewById<LinearLayout>(R.id.llImage).setOnTouchListener(object: View.OnTouchListener {
            // Gesture state kept across events; it is reset on every ACTION_DOWN.
            private var deleteTouched = false
            private var touchedIndex = 0

            // Edges count as hits, so an icon at screen (100, 200) that is 40x40 matches x from
            // 100 to 140 and y from 200 to 240; the add tile has no ivDelete and is skipped.
            private fun hitTestDelete(event: MotionEvent): Boolean {
                val x = event.rawX
                val y = event.rawY

                val llImage = requireView().findViewById<LinearLayout>(R.id.llImage)
                val childCount = llImage.childCount
                for (index in 0..childCount-1) {
                    val child = llImage.getChildAt(index)
                    val ivDelete = child.findViewById<ImageView>(R.id.ivDelete) ?: continue

                    val deleteLocation = intArrayOf(0, 0)
                    ivDelete.getLocationOnScreen(deleteLocation)
                    if (x >= deleteLocation[0] && x <= deleteLocation[0] + ivDelete.width
                            && y >= deleteLocation[1] && y <= deleteLocation[1] + ivDelete.height) {
                        // Child index equals the uploadArray index because image tiles are added
                        // first, in list order.
                        touchedIndex = index
                        deleteTouched = true
                        return true
                    }
                }
                return false
            }

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // With no event, the listener reports whether a delete gesture is in progress.
                event ?: return deleteTouched

                if (event.action == MotionEvent.ACTION_DOWN) {
                    deleteTouched = false
                    touchedIndex = 0

                    if (hitTestDelete(event)) {
                        return true
                    }
                } else if (event.action == MotionEvent.ACTION_UP && deleteTouched) {
                    if (hitTestDelete(event)) {
                        deleteImage(touchedIndex)
                        deleteTouched = false
                        touchedIndex = 0
                    }
                    // Once a delete gesture has started, the release is consumed even if it ends
                    // off an icon, so nothing else acts on it.
                    return true
                }

                // Moves and other events inside a delete gesture are consumed as well.
                if (deleteTouched) {
                    return true
                }

                return false
            }

        })

        // Each edit refreshes the counter and asks the parent to recompute whether submit is
        // enabled, which depends on isCanSubmit.
        requireView().findViewById<EditText>(R.id.etDes).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateTextNum()
                feedbackFragment.updateSubimtStatus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Re-reads the current grant state instead of grantResults; if permission is granted, the
        // picker is opened again.
        when (requestCode) {
            REQUEST_CODE_IMAGE -> {
                if (android.content.pm.PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                        requireActivity(),
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    goSelectImage()
                } else {
                    Toast.makeText(context, R.string.feedback_no_permissions, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful image pick with a content Uri is processed; every result still reaches
        // super below.
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.data != null) {
            val uri = data.data
            // Asks for the file-path column; when it is absent or null, the else branch copies the
            // content into the cache.
            val colunm = "_data"
            val columns = arrayOf(colunm)
            val cursor = activity?.contentResolver?.query(
                    uri!!,
                    columns,
                    null, null, null)
            // A null cursor means nothing is added and no message is shown.
            if (cursor != null) {
                try {
                    // An empty cursor makes getString throw, and the catch below logs it.
                    cursor.moveToFirst()
                    val index = cursor.getColumnIndex(columns[0])
                    val path = if (index >= 0) cursor.getString(index) else null

                    if(path != null) {
                        addImage(path)
                    } else {
                        // 无法取得文件路径时，把内容复制到缓存目录的临时文件
                        val file = File(requireContext().cacheDir, "tmpImg_" + UUID.randomUUID() + ".png")
                        if (FileHelper.copyStreamToFile(requireActivity().contentResolver.openInputStream(data.data!!), file)) {
                            val filePath = file.absolutePath
                            addImage(filePath)
                        } else {
                            context.showShortToastResource(R.string.feedback_playback_file_does_not_exist)
                        }
                    }

                } catch (e: Exception) {
                    Logger2.error("Feedback", "select image", e)
                    e.printStackTrace()
                } finally {
                    // The cursor is closed on every path, including after an exception.
                    cursor.close()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.feedback_image_input, container, false)
    }

    /**
     * initView posts tile sizing before initEvent attaches listeners; the title and hint overrides
     * are applied last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEvent()
        if(requireView().findViewById<EditText>(R.id.etDes) != null) {
            requireView().findViewById<EditText>(R.id.etDes).hint = hideText ?: requireView().findViewById<EditText>(R.id.etDes)?.hint
        }
        if(requireView().findViewById<TextView>(R.id.tvTitle) != null) {
            requireView().findViewById<TextView>(R.id.tvTitle).text = titleText ?: requireView().findViewById<TextView>(R.id.tvTitle)?.text
        }
    }

    private fun initView() {

        // Posted so it runs after layout, when llImage has a width. If the padding resolves to 24
        // px and the width is 1000 px, tiles are (1000 - 96) / 4 = 226 px, and the row height
        // becomes 250 px.
        requireView().findViewById<LinearLayout>(R.id.llImage).post(Runnable {
            if(requireView().findViewById<LinearLayout>(R.id.llImage) == null) {
                return@Runnable
            }
            val padding = context?.resources?.getDimensionPixelOffset(R.dimen.qb_px_24) ?: 0
            val llImageWidth = requireView().findViewById<LinearLayout>(R.id.llImage).width
            imageSize = (llImageWidth - 4 * padding) / 4

            requireView().findViewById<LinearLayout>(R.id.llImage).layoutParams.height = imageSize + (context?.resources?.getDimensionPixelOffset(R.dimen.qb_px_24) ?: 0)
            requireView().findViewById<LinearLayout>(R.id.llImage).requestLayout()
            // The first tile render happens here, once imageSize is known; until then the row is
            // empty.
            updateImage()
        })

        updateTextNum()

        // LengthFilter cuts typed or pasted text at maxLength characters.
        val filters = arrayOf(InputFilter.LengthFilter(maxLength))
        requireView().findViewById<EditText>(R.id.etDes).filters = filters

        val dividerColor = ContextCompat.getColor(requireContext(), R.color.divider)

        // Each section gets its own drawable instance, so their state is not shared.
        requireView().findViewById<LinearLayout>(R.id.llTopParent).background = RoundColorDrawable(dividerColor, Logger2.dpToPx(context, 4f))
        requireView().findViewById<LinearLayout>(R.id.llMiddleParent).background = RoundColorDrawable(dividerColor, Logger2.dpToPx(context, 4f))
        requireView().findViewById<LinearLayout>(R.id.llEndParent).background = RoundColorDrawable(dividerColor, Logger2.dpToPx(context, 4f))
    }

    // 纯色矩形背景，圆角半径为 0 时不设置圆角
    private fun RoundColorDrawable(color: Int, radius: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.setColor(color)
        drawable.shape = GradientDrawable.RECTANGLE
        if (radius != 0) {
            drawable.cornerRadius = radius.toFloat()
        }
        return drawable
    }

    /**
     * Builds the tile that opens the picker; a start margin is added only when other tiles already
     * exist, so a lone add tile sits flush with the start edge.
     */
    private fun createAddImage(): View {
        val inflate = LayoutInflater.from(context)
        val imagesView = inflate.inflate(R.layout.feedback_image_create, requireView().findViewById<LinearLayout>(R.id.llImage), false)
        val params = LinearLayout.LayoutParams(imageSize, imageSize)
        params.marginStart = if(requireView().findViewById<LinearLayout>(R.id.llImage).childCount > 0) context!!.resources.getDimensionPixelOffset(R.dimen.qb_px_14) else 0

        imagesView.layoutParams = params
        imagesView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                goSelectImage()
            }
        })
        return imagesView
    }

    /**
     * The index sets the leading margin and is captured by the delete click. The row is rebuilt
     * after every change, so the captured index stays in step with uploadArray.
     */
    private fun createImage(model: UploadModel, index: Int) : View {
        val inflate = LayoutInflater.from(context)
        val imagesView = inflate.inflate(R.layout.feedback_image, requireView().findViewById<LinearLayout>(R.id.llImage), false)
        val params = LinearLayout.LayoutParams(imageSize, imageSize)
        params.marginStart = if(index > 0) context!!.resources.getDimensionPixelOffset(R.dimen.qb_px_14) else 0
        imagesView.layoutParams = params

        imagesView.findViewById<ImageView>(R.id.ivDelete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                deleteImage(index)
            }
        })
        val imageView = imagesView.findViewById<ImageView>(R.id.imageView)
        // Loads the local file, centre-cropped with rounded corners.
        Glide.with(imageView.context).load(model.path).apply(RequestOptions().transform(CenterCrop(), RoundedCorners(imageView.resources.getDimensionPixelOffset(R.dimen.dp_4))))
                .into(imageView)

        val flFail = imagesView.findViewById<FrameLayout>(R.id.flFail)
        // A failed upload shows the overlay, and tapping the tile retries the same model;
        // isSuccess is checked again at click time because it may have changed since.
        if(model.isSuccess) {
            flFail.visibility = View.GONE
        } else {
            flFail.visibility = View.VISIBLE
            imagesView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (!model.isSuccess) {
                        uploadImage(model)
                    }
                }
            })
        }
        return imagesView
    }

    /**
     * An index past the end is ignored; otherwise the entry is removed and the row is redrawn.
     */
    private fun deleteImage(index: Int) {
        if(index >= uploadArray.size) {
            return
        }
        uploadArray.removeAt(index)
        updateImage()
    }

    private fun addImage(path: String) {
        // The model starts marked successful with no netPath, so its tile shows no failure overlay
        // while the upload is pending, and buildUploadImageList skips it until a path arrives.
        var model = UploadModel(path, true, null)
        uploadArray.add(model)

        updateImage()
        uploadImage(model)
    }

    /**
     * Rebuilds the whole row from uploadArray; the add tile appears only while there are fewer
     * than four images, which caps the row at four.
     */
    fun updateImage() {
        if(requireView().findViewById<LinearLayout>(R.id.llImage) == null) {
            return
        }
        requireView().findViewById<LinearLayout>(R.id.llImage).removeAllViews()
        uploadArray.forEachIndexed { index, file ->
            requireView().findViewById<LinearLayout>(R.id.llImage).addView(createImage(file, index))
        }
        if (uploadArray.size < 4) {
            requireView().findViewById<LinearLayout>(R.id.llImage).addView(createAddImage())
        }

        // Shows the current image count.
        requireView().findViewById<TextView>(R.id.tvPhoneNum).text = uploadArray.size.toString()
    }

    private fun goSelectImage() {

        // On Marshmallow and above, the storage permission is requested first, and
        // onRequestPermissionsResult calls back into this method; on earlier releases it is
        // granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val writeExternalStoragePermission =
                ContextCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (PackageManager.PERMISSION_GRANTED != writeExternalStoragePermission) {
                requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_CODE_IMAGE)
                return
            }
        }

        Logger2.getService(FeedbackNavigator::class.java).onSelectImage()
        try {
            // The result comes back to onActivityResult under REQUEST_CODE_IMAGE.
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.type = "image/*"
            startActivityForResult(intent, REQUEST_CODE_IMAGE)
        } catch (e: Exception) {
            Logger2.error(this::class.java.simpleName, e.message, e)
        }
    }

    /**
     * A missing file leaves the model untouched. A file over maxPictureSize is first downsampled,
     * rotated to its EXIF orientation and written as a JPEG at quality 50 into the parent's disk
     * cache. If the write fails or the result is still too large, the last entry of uploadArray is
     * dropped and the row is redrawn.
     */
    private fun uploadImage(model: UploadModel) {

        var file = File(model.path)
        var fileOutputFlag = false
        if (file.exists()) {
            val fileSize = getFileSize(file.length())
            if (fileSize > maxPictureSize) {
                //超过大小上限的文件进行压缩
                val newPath = StringBuilder()
                    .append(feedbackFragment.getDiskCachePath(
                        requireContext()
                    ))
                    .append("/")
                    .append(UUID.randomUUID()).append(".jpg")
                    .toString()
                var bitmap: Bitmap?
                val degree: Int
                val angle: Int
                val mm: Matrix?
                val originalPath: String = file.absolutePath
                val myWidth = 800f
                val myHeight = 800f
                val bOpts = BitmapFactory.Options()
                // First pass reads only the dimensions, without allocating pixels.
                bOpts.inJustDecodeBounds = true
                BitmapFactory.decodeFile(originalPath, bOpts)
                var be = 1 //be=1表示不缩放
                val originalHeight = bOpts.outHeight
                val originalWidth = bOpts.outWidth
                // For 3000 wide by 4000 high: round(4000 / 800) = 5 and round(3000 / 800) = 4, so
                // the sample size is 4. The decoder rounds it down to a power of two and yields
                // 750x1000.
                if (originalHeight > myWidth || originalWidth > myHeight) { //如果原图像的大小大于最大值,则进行缩放
                    val widthRatio = Math.round(originalHeight.toFloat() / myWidth)
                    val heightRatio = Math.round(originalWidth.toFloat() / myHeight)
                    be = if (widthRatio < heightRatio) {
                        widthRatio
                    } else {
                        heightRatio
                    }
                }
                bOpts.inSampleSize = be //设置缩放
                bOpts.inJustDecodeBounds = false

                // 获取压缩后图片
                bitmap = BitmapFactory.decodeFile(originalPath, bOpts)
                // Only 90, 180 and 270 rotations are applied; other orientation values and an
                // IOException give 0.
                degree = try {
                    val exifInterface = ExifInterface(originalPath)
                    when (exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL)) {
                        ExifInterface.ORIENTATION_ROTATE_180 -> 180
                        ExifInterface.ORIENTATION_ROTATE_90 -> 90
                        ExifInterface.ORIENTATION_ROTATE_270 -> 270
                        else -> 0
                    }
                } catch (ioe: IOException) {
                    ioe.printStackTrace()
                    0
                }
                if (degree != 0) { //旋转图片
                    mm = Matrix()
                    angle = degree
                    mm.postRotate(angle.toFloat())
                    // A null decode stays null and leads to the failure path below.
                    bitmap = bitmap?.let {
                        Bitmap.createBitmap(
                            it,
                            0,
                            0,
                            it.width,
                            it.height,
                            mm,
                            true
                        )
                    }
                }
                val saveFileName: String
                val outputFile = File(newPath)
                // Any exception, including the one thrown for a null bitmap, makes the saved path
                // empty.
                saveFileName = try {
                    if (!outputFile.exists()) {
                        outputFile.parentFile.mkdirs()
                        outputFile.createNewFile()
                    } else {
                        outputFile.delete()
                    }
                    val fos = FileOutputStream(outputFile)
                    try {
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos)
                        } else {
                            throw NullPointerException()
                        }
                    } finally {
                        fos.close()
                    }
                    outputFile.getPath()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    ""
                }
                // An empty path means no compressed file was written.
                if (saveFileName.isEmpty() && uploadArray.size > 0) {
                    uploadArray.removeAt(uploadArray.size - 1)
                    updateImage()
                    return
                }
                file = File(saveFileName)
                fileOutputFlag = true
                // Even after compression, an image above the limit is rejected with a message.
                if (getFileSize(file.length()) > maxPictureSize) {
                    if (uploadArray.size > 0) {
                        uploadArray.removeAt(uploadArray.size - 1)
                    }
                    updateImage()
                    context.showShortToastResource(
                        R.string.picture_too_big
                    )
                    return
                }
            }
            // Loading stays visible until the callback hides it.
            feedbackFragment.showLoading()
            FeedbackNetworkManager.uploadFile(true, null, file.absolutePath, object: IFeedbackUploadImg {
                override fun onUpload(success: Boolean, path: String) {

                    // The callback is moved onto the main thread. If the fragment has been
                    // detached or the parent has changed, only the temporary file is cleaned up.
                    val task = Runnable {
                        if (!isAdded || view == null || parentFragment !is FeedbackFragment) {
                            if (fileOutputFlag && file.exists()) {
                                file.delete()
                            }
                            return@Runnable
                        }
                        feedbackFragment.hidLoading()
                        // On success the server path is stored and the model is marked successful;
                        // no redraw is needed because the tile already shows no overlay.
                        if (success) {
                            feedbackFragment.updateSubimtStatus()
                            model.netPath = path
                            model.isSuccess = true
                        } else {
                            context.showShortToastResource(
                                R.string.upload_fail
                            )
                            // On failure the redraw shows the overlay and attaches the retry
                            // click.
                            model.isSuccess = false
                            updateImage()
                        }

                        // 删除压缩时生成的临时文件
                        if (fileOutputFlag) {
                            val file = file
                            if (file.exists()) {
                                file.delete()
                            }
                        }
                    }

                    ThreadUtils.mainHandler.post(task)
                }

            })
        }
    }

    /**
     * Submit is allowed with non-blank text or at least one image in the list, even one whose
     * upload has not finished.
     */
    override fun isCanSubmit(): Boolean {
        val contentText  = requireView().findViewById<EditText>(R.id.etDes)?.text?.trim()
        return (contentText?.length ?: 0) > 0 || uploadArray.size > 0
    }

    /**
     * Sends the description, the contact info, the uploaded server paths and the parent's source.
     */
    override fun onSubmit(from: String) {
        FeedbackNetworkManager.commitFeedback(requireView().findViewById<EditText>(R.id.etDes).text.toString(), requireView().findViewById<EditText>(R.id.etContactInfo).text.toString(), buildUploadImageList(), source = feedbackFragment.source)
    }

    /**
     * Converts bytes to megabytes as a fraction; 1,572,864 bytes gives 1.5.
     */
    fun getFileSize(size: Long): Double {
        return executeDivide(size, SIZE_MB)
    }

    private fun executeDivide(dividend: Long, divisor: Long): Double {
        return dividend.toDouble() / divisor
    }

    /**
     * Shows the cap as "/1000" next to the current length of etDes.
     */
    private fun updateTextNum() {
        requireView().findViewById<TextView>(R.id.tvMaxLength)
            ?.also { it.text = "/" + maxLength }
        requireView().findViewById<TextView>(R.id.tvCurTextNum)
            ?.also { it.text = "${requireView().findViewById<EditText>(R.id.etDes).text.length}" }
    }
}
