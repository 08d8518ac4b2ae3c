/*
 * Builds a new UpdateDialog from an UpdateInfo on every dispatch and shows it with the tag
 * "update_dialog". register must be called before any click arrives, because clickCallback is
 * lateinit and reading it unset throws UninitializedPropertyAccessException.
 */
package app.update.dialog

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.elvino.transfer.feature.update.ui.UpdateDialog

import app.update.info.UpdateInfo
import app.config.model.ActionHandler

/**
 * Shows the update dialog on an activity or fragment host. Download clicks go to onDownloadClick and
 * upgrade clicks go to onUpgradeClick.
 */
class UpdateDialogView : ActionHandler {

  lateinit var clickCallback: ActionHandler.Availability

  var dismissListener: ((ActionHandler) -> Unit)? = null

  override fun register(cb: ActionHandler.Availability) {
    this.clickCallback = cb
  }

  /**
   * An activity host uses its supportFragmentManager, a fragment host uses its
   * childFragmentManager, and any other host throws.
   */
  override fun dispatch(host: Any, info: UpdateInfo) {
    when (host) {
      is FragmentActivity -> UpdateDialog().setTitle(info.title).setBanner(info.banner)
        .setDescription(info.description).setDismissCallback {
          // The dismiss listener is optional and receives this handler.
          dismissListener?.invoke(this)
        }.setDownloadClickCallback {
          clickCallback.onDownloadClick(host)
        }.setUpgradeClickCallback {
          clickCallback.onUpgradeClick(host)
        }.setForceUpdate(info.forceUpdate)
        .show(host.supportFragmentManager, "update_dialog")
      is Fragment -> UpdateDialog().setTitle(info.title).setBanner(info.banner)
        .setDescription(info.description).setDismissCallback {
          dismissListener?.invoke(this)
        }.setDownloadClickCallback {
          // requireContext is evaluated at click time and throws if the fragment has been detached
          // by then.
          clickCallback.onDownloadClick(host.requireContext())
        }.setUpgradeClickCallback {
          clickCallback.onUpgradeClick(host.requireContext())
        }.setForceUpdate(info.forceUpdate)
        .show(host.childFragmentManager, "update_dialog")
      else -> throw IllegalStateException("context is not FragmentActivity")
    }
  }

}
