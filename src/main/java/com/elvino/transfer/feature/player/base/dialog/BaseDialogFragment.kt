/*
 * A DialogFragment whose dialog is either the result of getCustomDialog() or an anonymous
 * BaseDialog.DialogForFragment. That anonymous dialog forwards its width, height, background,
 * corner radius, animation and manager flag back to this fragment's overridable methods.
 * onCreateView inflates getLayoutId(). onActivityCreated then runs initView, initData and
 * initEvent, but only when a view exists. When useEventBus() returns true, the fragment registers
 * with the default EventBus in onCreate and unregisters in onDestroy.
 */
package com.elvino.transfer.feature.player.base.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import app.activation.state.Logger2
import com.elvino.transfer.feature.player.base.R
import org.greenrobot.eventbus.EventBus
import shared.res.color.util.ColorResolver

abstract class BaseDialogFragment : DialogFragment() {

    var TAG = javaClass.simpleName

    open fun getWidth(): Int {
        return requireContext().resources.getDimensionPixelSize(R.dimen.qb_px_280)
    }

    /**
     * Defaults to false, so unlike a plain BaseDialog, a fragment's dialog is kept out of
     * DialogPriorityManager unless a subclass overrides this.
     */
    open fun getNeedAddToDialogManager(): Boolean {
        return false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // mContentView is null when DialogFragment returned no view and getLayoutId() is 0. In
        // that case none of the init hooks run.
        if (mContentView != null) {
            initView(savedInstanceState)
            initData(savedInstanceState)
            initEvent()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (useEventBus()) {
            // The isRegistered check avoids a second register call for the same subscriber, which
            // EventBus rejects.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        }
    }

    open val windowAnimStyleId: Int = R.style.float_tip_anim

    open val dialogStyleResId: Int = R.style.float_dialog

    var mDialog: Dialog? = null


    open fun getCustomDialog(): Dialog? {
        return null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A non-null custom dialog wins, and none of the delegating overrides below apply to it.
        mDialog = getCustomDialog()
        if (mDialog == null) {
            // requireActivity() throws if the fragment is not attached when the dialog is built.
            mDialog = object : BaseDialog.DialogForFragment(requireActivity(), dialogStyleResId) {
                override fun getWidth(): Int {
                    return this@BaseDialogFragment.getWidth()
                }

                override fun getHeight(): Int {
                    return this@BaseDialogFragment.getHeight()
                }

                override val needAddToDialogManager: Boolean
                    get() = this@BaseDialogFragment.getNeedAddToDialogManager()

                override val windowAnimStyleId: Int
                    get() = this@BaseDialogFragment.windowAnimStyleId

                override fun getBackgroundRoundRadius(): Int {
                    return this@BaseDialogFragment.getBackgroundRoundRadius()
                }

                override fun getBackgroundColor(): Int {
                    return this@BaseDialogFragment.getBackgroundColor()
                }
            }
        }
        return mDialog!!
    }

    open fun getBackgroundColor(): Int {
        return ColorResolver.getColor(context, R.color.secondPageBackgroundColor)
    }

    open fun getBackgroundRoundRadius(): Int {
        return Logger2.dpToPx(context, 4f)
    }

    private var mOnDismissListener: DialogInterface.OnDismissListener? = null

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        mOnDismissListener = listener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The external listener is called after DialogFragment's own dismissal handling.
        mOnDismissListener?.onDismiss(dialog)
    }

    open fun useEventBus(): Boolean {
        return false
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    open fun initData(savedInstanceState: Bundle?) {

    }
    open fun initEvent() {

    }

    var mContentView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // If DialogFragment supplies a view, it is used as is. Otherwise a non-zero layout id is
        // inflated without attaching it to the container. A zero id leaves mContentView null.
        mContentView = super.onCreateView(inflater, container, savedInstanceState)
        if (null == mContentView) {
            mContentView = super.onCreateView(inflater, container, savedInstanceState)
            val layoutId = getLayoutId()
            if (0 != layoutId) {
                mContentView = inflater.inflate(layoutId, container, false)
            }
        }
        return mContentView
    }

    open fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onDestroy() {
        super.onDestroy()
        if (useEventBus()) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }
        }
    }
}
