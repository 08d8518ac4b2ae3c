package app.transfer.receive2

import app.common.AppContext
import app.common.ui.toast.ToastUtil
import com.elvino.share.transfer.R
import kotlinx.coroutines.CoroutineScope

// Coroutine body that tells the user the local storage is too small for the incoming files
class ReceiveNotifyCoroutine {
  /**
   * Assigned only by invoke; any earlier read throws UninitializedPropertyAccessException.
   */
  lateinit var scope: CoroutineScope

  suspend operator fun invoke(scope: CoroutineScope) {
    this.scope = scope
    ToastUtil.show(R.string.text_self_space_not_enough, AppContext.getContext(), 0)
  }
}
