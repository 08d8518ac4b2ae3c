/*
 * Wraps a Window's callback so key events can be intercepted. It captures the window's current
 * callback and exposes a replacement that offers each key event to keyEventHandler first and
 * forwards every other call unchanged. Constructing it installs nothing; the replacement takes
 * effect only once callback is assigned to the window.
 */
package app.player.subtitle

import android.os.Build
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent

class WindowCallbackWrapper(
    val window: Window,
    var keyEventHandler: ((KeyEvent) -> Boolean)?
) {

    /**
     * Read once at construction; the window must already have a callback, because a null here
     * fails the non-null type.
     */
    var originalCallback: Window.Callback = window.callback
    var callback = object: Window.Callback {
        override fun dispatchKeyEvent(event: KeyEvent): Boolean {
            // Elvis binds tighter than ||, so a handler returning true consumes the event and the
            // original never sees it; a null handler or false passes it on. The handler is read
            // per event, so replacing keyEventHandler takes effect immediately.
            return keyEventHandler?.invoke(event) ?: false
                    || originalCallback.dispatchKeyEvent(event)
        }

        override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
            // Shortcut keys bypass keyEventHandler and go straight to the original callback.
            return originalCallback.dispatchKeyShortcutEvent(event)
        }

        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            // Touch, trackball, generic-motion and accessibility events are forwarded without
            // inspection.
            return originalCallback.dispatchTouchEvent(event)
        }

        override fun dispatchTrackballEvent(event: MotionEvent): Boolean {
            return originalCallback.dispatchTrackballEvent(event)
        }

        override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
            return originalCallback.dispatchGenericMotionEvent(event)
        }

        override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent): Boolean {
            return originalCallback.dispatchPopulateAccessibilityEvent(event)
        }

        override fun onCreatePanelView(featureId: Int): View? {
            // Panel and menu calls pass through with their original results.
            return originalCallback.onCreatePanelView(featureId)
        }

        override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
            return originalCallback.onCreatePanelMenu(featureId, menu)
        }

        override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
            return originalCallback.onPreparePanel(featureId, view, menu)
        }

        override fun onMenuOpened(featureMode: Int, menu: Menu): Boolean {
            return originalCallback.onMenuOpened(featureMode, menu)
        }

        override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
            return originalCallback.onMenuItemSelected(featureId, item);
        }

        override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams) {
            // Window notifications are relayed so the wrapped callback still sees attribute,
            // content, focus and attachment changes.
            originalCallback.onWindowAttributesChanged(attrs)
        }

        override fun onContentChanged() {
            originalCallback.onContentChanged()
        }

        override fun onWindowFocusChanged(hasFocus: Boolean) {
            originalCallback.onWindowFocusChanged(hasFocus)
        }

        override fun onAttachedToWindow() {
            originalCallback.onAttachedToWindow()
        }

        override fun onDetachedFromWindow() {
            originalCallback.onDetachedFromWindow()
        }

        override fun onPanelClosed(featureId: Int, menu: Menu) {
            originalCallback.onPanelClosed(featureId, menu)
        }

        override fun onSearchRequested(): Boolean {
            return originalCallback.onSearchRequested()
        }

        override fun onSearchRequested(searchEvent: SearchEvent?): Boolean {
            // This overload exists from API 23; below it the wrapper answers false without
            // delegating.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                originalCallback.onSearchRequested(searchEvent)
            } else {
                false
            }
        }

        override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
            return originalCallback.onWindowStartingActionMode(callback)
        }

        override fun onWindowStartingActionMode(
            callback: ActionMode.Callback?,
            type: Int
        ): ActionMode? {
            // The typed action-mode overload is likewise API 23; below it the wrapper returns null
            // without delegating.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                originalCallback.onWindowStartingActionMode(callback, type)
            } else {
                null
            }
        }

        override fun onActionModeStarted(mode: ActionMode?) {
            originalCallback.onActionModeStarted(mode)
        }

        override fun onActionModeFinished(mode: ActionMode?) {
            originalCallback.onActionModeFinished(mode)
        }
    }

}
