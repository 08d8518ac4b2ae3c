/*
 * Shows a full-screen, undimmed dialog with a QR code for an app install link. After the view is
 * created, it wires the OK button, observes the bitmap LiveData, and asks QRCodeViewModel to
 * encode APK_URL into optionCodeIv2. Leaving the view clears the bitmap held by the view model.
 */
package com.elvino.transfer.share

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.image.ImageLoaderHolder
import app.kit.android.ui.view.click.ext.onClick
import com.elvino.transfer.R
import com.elvino.transfer.qrcode.viewmodel.QRCodeViewModel

class ShareQrCodeFragment : DialogFragment() {

  /**
   * ViewModelProvider(this) scopes the view model to this fragment instance.
   */
  private val qrCodeViewModel: QRCodeViewModel by lazy {
    ViewModelProvider(this).get(QRCodeViewModel::class.java)
  }

  private fun initListener() {
    requireView().findViewById<AppCompatTextView>(R.id.okTv).onClick {
      dialog?.cancel()
    }
  }

  private fun initLiveData() {
    qrCodeViewModel.qrCodeBitmapLiveData.safeObserve(viewLifecycleOwner) { bitmap ->
      if (bitmap != null) {
        ImageLoaderHolder.getInstance()
          .loadBitmapInFragment(this,
            requireView().findViewById<AppCompatImageView>(R.id.optionCodeIv2),
            bitmap)
      }
    }
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NORMAL, com.elvino.share.transfer.R.style.share_qrcode_dialog_theme)
  }


  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    // A transparent background and zero dim amount leave all of the dialog's visuals to the
    // inflated layout.
    dialog?.window?.also {
      it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      it.setDimAmount(0f)
    }
    // Outside taps are ignored, so the OK button handler is the way shown here to close the
    // dialog.
    dialog?.setCanceledOnTouchOutside(false)
    return inflater.inflate(com.elvino.share.transfer.R.layout.item_qr_code, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    qrCodeViewModel.qrCodeBitmapLiveData.value = null
  }

  override fun onStart() {
    super.onStart()
    val window = dialog?.window
    val width = ViewGroup.LayoutParams.MATCH_PARENT
    val height = ViewGroup.LayoutParams.MATCH_PARENT
    // MATCH_PARENT on both axes makes the dialog window fill the screen.
    window?.setLayout(width, height)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initListener()
    initLiveData()
    // Runs after initLiveData, so the observer is registered before the encode request is made.
    qrCodeViewModel.encodeQRCode(APK_URL)
  }

  companion object {
    const val APK_URL = "https://play.google.com/store/apps/details?id=com.elvino.share.transfer&referrer=utm_source%3DQRcode%26utm_medium%3Dinvite_page%26utm_campaign%3Dself_growth"
  }

}
