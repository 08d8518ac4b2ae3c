/*
 * A BaseDialog whose content is always placed inside a bottom sheet. Every setContentView overload
 * routes through wrapInBottomSheet, which inflates a CoordinatorLayout container, attaches a
 * BottomSheetBehavior, and wires hide-to-cancel, outside-tap cancel and accessibility dismiss.
 * mCancelable is the shared flag: it sets behavior.isHideable and gates both kinds of dismissal,
 * and setCancelable and setCanceledOnTouchOutside keep it in sync. onCreate makes the window
 * transparent and full-screen so only the sheet shows. onStart re-shows a hidden sheet, applies
 * getHeight, and expands it.
 */
package com.elvino.transfer.feature.player.base.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import app.media.player.apollo.DrawableFactory
import app.base.common.module.ui.ext.screenWidth
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior.from
import com.elvino.transfer.feature.player.base.R

abstract class BaseBottomDialog @JvmOverloads constructor(context: Context,
    mCancelable: Boolean = true, theme: Int = R.style.float_dialog)
    : BaseDialog(context, theme) {

    /**
     * A concrete subclass with layout id 0 and an empty initView. BaseBottomDialogFragment
     * subclasses it anonymously so that sizing and styling come from the fragment.
     */
    internal open class DialogForFragment(context: Context)
        : BaseBottomDialog(context) {

        override fun getLayoutId(): Int = 0

        override fun initView(savedInstanceState: Bundle?) {
        }
    }

    /**
     * Replaced on each wrapInBottomSheet call and null until content is set, so setCancelable and
     * onStart check it for null.
     */
    private var behavior: BottomSheetBehavior<FrameLayout>? = null
    private var canceledOnTouchOutside = false
    /**
     * Records whether canceledOnTouchOutside came from the setter or an earlier theme lookup, so
     * the theme attribute is read at most once.
     */
    private var canceledOnTouchOutsideSet = false
    private var mCancelable = mCancelable

    /**
     * The no-title feature has to be requested before any content is set, which is why it happens
     * at construction.
     */
    init {
        this.mCancelable = mCancelable
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    /**
     * 默认对话框宽度
     */
    override fun getWidth(): Int {
            // Full screen width. wrapInBottomSheet applies it only when the content view already
            // has layout params.
            return screenWidth(context)
        }

    /**
     * 默认对话框背景圆角值
     */
    override fun getBackgroundRoundRadius(): Int {
            // A zero radius gives square corners to the round-rect background built in
            // wrapInBottomSheet.
            return 0
        }

    override val shouldSetLayoutAfterShow: Boolean
        get() = false

    /**
     * Swiping the sheet fully hidden is possible only while the behavior is hideable. When it
     * happens the dialog is cancelled, so cancel listeners fire and no invisible window is left
     * open.
     */
    private val bottomSheetCallback: BottomSheetCallback = object : BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                cancel()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

    /**
     * All three overloads wrap the content first, so the sheet container, not the caller's view,
     * becomes the dialog content.
     */
    override fun setContentView(@LayoutRes layoutResId: Int) {
        super.setContentView(wrapInBottomSheet(layoutResId))
    }

    override fun setContentView(view: View) {
        super.setContentView(wrapInBottomSheet(view = view))
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        super.setContentView(wrapInBottomSheet(view = view, params = params))
    }

    /**
     * Enabling outside-cancel also forces mCancelable to true, because outside taps are honoured
     * only while mCancelable holds. Disabling it leaves mCancelable unchanged.
     */
    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
        if (cancel && !mCancelable) {
            mCancelable = true
        }
        canceledOnTouchOutside = cancel
        canceledOnTouchOutsideSet = true
    }

    /**
     * Unless the setter already decided, reads android:windowCloseOnTouchOutside from the theme on
     * first use, with true as the default when the attribute is absent, and caches the result.
     */
    open fun shouldWindowCloseOnTouchOutside(): Boolean {
        if (!canceledOnTouchOutsideSet) {
            val a = context.obtainStyledAttributes(intArrayOf(android.R.attr.windowCloseOnTouchOutside))
            canceledOnTouchOutside = a.getBoolean(0, true)
            a.recycle()
            canceledOnTouchOutsideSet = true
        }
        return canceledOnTouchOutside
    }

   /**
    * Final, so the hideable sync below cannot be bypassed. The behavior is updated only when the
    * value changes and a sheet already exists.
    */
   final override fun setCancelable(cancelable: Boolean) {
        super.setCancelable(cancelable)
        if (mCancelable != cancelable) {
            mCancelable = cancelable

            if (behavior != null) {
                behavior!!.isHideable = cancelable
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun wrapInBottomSheet(
        layoutResId: Int = 0,
        view: View? = null,
        params: ViewGroup.LayoutParams? = null
    ): View {
        // Each call inflates a fresh container and replaces behavior, so setCancelable reaches
        // only the latest sheet.
        val container = View.inflate(context, R.layout.design_bottom_sheet_dialog, null) as FrameLayout
        val coordinator = container.findViewById<CoordinatorLayout>(R.id.coordinator)

        val bottomSheet = coordinator.findViewById<FrameLayout>(R.id.design_bottom_sheet)

        // Callers must pass a non-zero layout id or a view. A resource is inflated against the
        // coordinator with attachToRoot false, so it gets layout params without being attached.
        val newView: View = if ((layoutResId == 0) || view != null) view!! else layoutInflater.inflate(layoutResId, coordinator, false)

        // from() requires design_bottom_sheet to carry a BottomSheetBehavior; hideability starts
        // from mCancelable.
        behavior = from(bottomSheet)
        behavior!!.setBottomSheetCallback(bottomSheetCallback)
        behavior!!.isHideable = mCancelable
        // Replaces any background the content had, using the subclass colour and radius.
        newView.background = DrawableFactory.createRoundRectDrawable(getBackgroundColor(), getBackgroundRoundRadius())
        // Width and height are forced only when params already exist, as they do for an inflated
        // layout. Params passed in by the caller are added as given.
        if (newView.layoutParams != null) {
            newView.layoutParams.width = getWidth()
            newView.layoutParams.height = getHeight()
        }
        if (params == null) {
            bottomSheet.addView(newView)
        } else {
            bottomSheet.addView(newView, params)
        }

        // A tap on the area outside the sheet cancels only if the dialog is cancelable, is
        // showing, and outside-close is allowed by the setter or the theme.
        coordinator.findViewById<View>(R.id.touch_outside).setOnClickListener {
            if (mCancelable && isShowing && shouldWindowCloseOnTouchOutside()) {
                cancel()
            }
        }

        // Offers a dismiss action to accessibility services only while mCancelable holds, and
        // performs it as cancel(), matching the outside-tap rule.
        ViewCompat.setAccessibilityDelegate(
                bottomSheet,
                object : AccessibilityDelegateCompat() {
                    override fun onInitializeAccessibilityNodeInfo(
                            host: View,
                            info: AccessibilityNodeInfoCompat
                    ) {
                        super.onInitializeAccessibilityNodeInfo(host, info)
                        if (mCancelable) {
                            info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS)
                            info.isDismissable = true
                        } else {
                            info.isDismissable = false
                        }
                    }

                    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
                        if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS && mCancelable) {
                            cancel()
                            return true
                        }
                        return super.performAccessibilityAction(host, action, args)
                    }
                })

        // Consuming every touch on the sheet keeps taps on it from falling through to views behind
        // it, such as touch_outside.
        bottomSheet.setOnTouchListener(ConsumeTouchListener)

        return container
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // A transparent decor and a match-parent window let the coordinator cover the whole screen
        // while only the sheet is drawn.
        window?.decorView?.background = ColorDrawable(Color.TRANSPARENT)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setWindowAnimations(R.style.BaseBottomDialog_AnimationStyle)
        window?.setNavigationBarColor(Color.WHITE)
    }

    override fun onStart() {
        super.onStart()
        // A sheet left hidden by an earlier swipe would stay invisible when shown again, so it is
        // reset to collapsed first.
        if (behavior != null && behavior!!.state == BottomSheetBehavior.STATE_HIDDEN) {
            behavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        // The sheet is found through the AppCompat delegate, so this works even though behavior
        // belongs to the latest wrap only.
        val bottomSheet: FrameLayout? = delegate.findViewById(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            val layoutParams = bottomSheet.layoutParams as CoordinatorLayout.LayoutParams
            val bottomSheetBehavior: BottomSheetBehavior<*> = from(bottomSheet)
            // A positive height becomes both the sheet height and its peek height; for example,
            // 600 px gives a 600 px sheet that is fully visible when collapsed. A height of zero
            // or less keeps the layout's own height.
            if (getHeight() > 0) {
                layoutParams.height = getHeight()
                bottomSheet.layoutParams = layoutParams
                bottomSheetBehavior.peekHeight = getHeight()
            }
            // 初始化的时候让其为 STATE_EXPANDED，弹窗显示出来的时候就是展开状态，而不是先折叠再展开
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

}
