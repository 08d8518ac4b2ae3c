/*
 * Builds a floating dialog from a subclass's layout, using the lifecycle to run setup in a fixed
 * order. In onCreate it applies the window animation, sets a rounded background and inflates
 * getLayoutId() when that id is non-zero. onStart then runs initView, initData and initEvent,
 * using the Bundle kept from onCreate. show() registers the dialog in DialogPriorityManager and
 * sizes the window. dismiss() removes it again unless customDismiss() set needRemoveFromManager to
 * false, and then shows any pendingDialog.
 */
package com.elvino.transfer.feature.player.base.dialog

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatDialog
import app.common.lib.base.ui.widget.dialog.DialogPriorityManager
import app.media.player.apollo.DrawableFactory
import app.activation.state.Logger2
import com.elvino.transfer.feature.player.base.R
import shared.res.color.util.ColorResolver

/**
 * Subclasses that pass neither argument get the float_dialog theme and PRIORITY_DEFAULT.
 */
abstract class BaseDialog @JvmOverloads constructor(context: Context, @StyleRes themeResId: Int = R.style.float_dialog, var priority: Int = PRIORITY_DEFAULT) : AppCompatDialog(context, themeResId) {

    /**
     * priority (range [-2,2])
     */
    companion object {
        const val PRIORITY_MAX = 2
        const val PRIORITY_HIGH = 1
        const val PRIORITY_DEFAULT = 0
        const val PRIORITY_LOW = -1
        const val PRIORITY_MIN = -2
    }

    /**
     * Return the layout ID of the dialog
     */
    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * Initialize elements in the dialog
     */
    abstract fun initView(savedInstanceState: Bundle?)

    /**
     * Initialize data in dialog, called from onStart after initView
     */
    open fun initData(savedInstanceState: Bundle?) {

    }

    var mSavedInstanceState: Bundle? = null

    open val windowAnimStyleId: Int = R.style.float_tip_anim

    open val shouldSetLayoutAfterShow: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Bundle is stored because the init hooks run later, in onStart, where the framework
        // no longer passes it.
        mSavedInstanceState = savedInstanceState
        window?.setWindowAnimations(windowAnimStyleId)
        window?.decorView?.background = DrawableFactory.createRoundRectDrawable(getBackgroundColor(), getBackgroundRoundRadius())
        val layoutId = getLayoutId()
        setCanceledOnTouchOutside(true)
        // A zero id means no content is set here; DialogForFragment relies on this so its fragment
        // can supply the view.
        if (layoutId != 0) {
            setContentView(getLayoutId())
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    open fun getBackgroundColor(): Int {
        return ColorResolver.getColor(context, R.color.secondPageBackgroundColor)
    }

    open fun getBackgroundRoundRadius(): Int {
        return Logger2.dpToPx(context, 4f)
    }

    override fun onStart() {
        super.onStart()
        val layoutId = getLayoutId()
        // The hooks run on every onStart, so showing the same instance again repeats initView,
        // initData and initEvent. With a zero layout id they are all skipped.
        if (layoutId != 0) {
            initView(mSavedInstanceState)
            initData(mSavedInstanceState)
            initEvent()
        }
    }

    var pendingDialog: BaseDialog? = null

    override fun show() {
        try {
            super.show()
            Logger2.debug(javaClass.simpleName, "show")
            DialogPriorityManager.getInstance().run {
                if (this@BaseDialog.needAddToDialogManager) {
                    dialogs.add(this@BaseDialog)
                }
            }
            // When a subclass sets this to false, the window keeps the size given by its theme and
            // getWidth/getHeight are ignored.
            if (!shouldSetLayoutAfterShow) {
                return
            }
            // The layout is set after super.show() because the window's size is applied once it is
            // attached. If super.show() throws, both the manager registration and the sizing are
            // skipped, and the exception is only logged.
            window!!.setLayout(getWidth(), getHeight())
        }catch (e: WindowManager.BadTokenException){
            Logger2.error("BaseDialog", e.message, e)
        }catch (e1: java.lang.IllegalArgumentException){
            Logger2.error("BaseDialog", e1.message, e1)
        }
    }

    /**
     * Initialize the event of component
     */
    open fun initEvent() {

    }

    @Suppress("MemberVisibilityCanBePrivate")
    open fun getWidth(): Int {
        return context.resources.getDimensionPixelSize(R.dimen.qb_px_280)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    open fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }
    var needRemoveFromManager: Boolean = true

    /**
     * The dialog stays in DialogPriorityManager.dialogs. dismiss() resets the flag, so only this
     * one dismissal skips removal.
     */
    fun customDismiss() {
        needRemoveFromManager = false
        dismiss()
    }

    override fun dismiss() {
        super.dismiss()
        Logger2.debug(javaClass.simpleName, "dismiss")
        if (needRemoveFromManager) {
            DialogPriorityManager.getInstance().dialogs.remove(this)
        }
        else {
            needRemoveFromManager = true
        }
        // This runs after every dismissal, including customDismiss. The field is not cleared, so
        // the same pending dialog is shown again on each later dismiss.
        pendingDialog?.show()
    }

    @Suppress("MemberVisibilityCanBePrivate")
    open val needAddToDialogManager: Boolean = true

    /**
     * Because the layout id is 0, onCreate sets no content view and onStart skips all init hooks;
     * the owning fragment supplies both.
     */
    open class DialogForFragment(context: Context, @StyleRes themeResId: Int) : BaseDialog(context, themeResId, PRIORITY_DEFAULT) {
        override fun getLayoutId(): Int {
            return 0
        }

        override fun initView(savedInstanceState: Bundle?) {

        }
    }
}
