/*
 * Acts as a plain (SdcardDialog) -> Unit callback that rewrites the owner's locationPathTv with
 * getDisplayPath(); because of view!!, it throws once the fragment's view is gone.
 */
package app.nav.permission

import android.widget.TextView
import androidx.fragment.app.Fragment
import app.common.util.getDisplayPath
import com.elvino.transfer.R
import com.elvino.transfer.dialog.SdcardDialog

/**
 * 路径选择器回调 更新View上的展示路径
 */
class LocationPathUpdater(
  private val owner: Fragment
) : (SdcardDialog) -> Unit {
  override fun invoke(dialog: SdcardDialog) {
      val locationPathTv = owner.view!!.findViewById<TextView>(R.id.locationPathTv)
      locationPathTv.text = getDisplayPath()
  }
}
