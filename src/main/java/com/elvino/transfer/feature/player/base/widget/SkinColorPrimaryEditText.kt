/*
 * Gives an editable text field the skin's accent color for its cursor and, unless the
 * showUnderLine attribute turns it off, an underline background that changes with focus. The
 * constructor reads that attribute and then calls applySkin, which can run again after
 * construction. applySkin looks up the accent color once and passes it to the cursor and underline
 * helpers. The cursor helper reaches private platform fields by reflection and shares a ROM name
 * and version with Logger2, so detection is skipped once a name is stored there.
 */
package com.elvino.transfer.feature.player.base.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView
import app.media.player.apollo.DrawableFactory
import app.activation.state.Logger2
import com.elvino.transfer.feature.player.base.R
import skin.support.content.res.SkinCompatResources
import skin.support.widget.SkinCompatEditText
import skin.support.widget.SkinCompatSupportable

open class SkinColorPrimaryEditText @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) :
    SkinCompatEditText(context, attrs), SkinCompatSupportable {
    /**
     * Read in init before the first applySkin call; when false, applySkin leaves the background as
     * it is. Changing it later takes effect only on the next applySkin call.
     */
    var showUnderLine = true

    init {
        val a = context!!.obtainStyledAttributes(attrs, R.styleable.SkinColorPrimaryEditText, 0, 0)
        showUnderLine = a.getBoolean(R.styleable.SkinColorPrimaryEditText_showUnderLine, true)
        a.recycle()

        // Runs after showUnderLine is read, so the attribute decides whether the underline is set
        // on first display.
        applySkin()
    }

    /**
     * Reads the cursor drawable resource id and the editor object from private TextView fields,
     * loads fresh copies of that drawable, tints them, and writes them into the editor's cursor
     * field. If a field lookup fails, the exception goes up to applySkin, which swallows it.
     */
    private fun setCursorDrawableColor(color: Int) {
        val textViewClass = TextView::class.java
        val cursorDrawableRes = textViewClass.getDeclaredField("mCursorDrawableRes")
        cursorDrawableRes.isAccessible = true
        val mCursorDrawableRes = cursorDrawableRes.getInt(this)
        val editor = textViewClass.getDeclaredField("mEditor")
        editor.isAccessible = true
        val mEditor = editor.get(this)
        // The ROM name is detected once and cached
        val isEmui: Boolean
        val romName = Logger2.romName
        if (romName != null) {
            isEmui = romName == "EMUI"
        } else {
            when {
                // Each probe first stores its property value in romVersion through also, so a
                // probe that finds nothing leaves its empty value there until the next probe
                // overwrites it. The first non-empty property wins: if only the second property is
                // set, romVersion ends up holding its value.
                !TextUtils.isEmpty(Logger2.getSystemProperty("ro.miui.ui.version.name").also { Logger2.romVersion = it }) ->
                    Logger2.romName = "MIUI"
                !TextUtils.isEmpty(Logger2.getSystemProperty("ro.build.version.emui").also { Logger2.romVersion = it }) ->
                    Logger2.romName = "EMUI"
                !TextUtils.isEmpty(Logger2.getSystemProperty("ro.build.version.opporom").also { Logger2.romVersion = it }) ->
                    Logger2.romName = "OPPO"
                !TextUtils.isEmpty(Logger2.getSystemProperty("ro.vivo.os.version").also { Logger2.romVersion = it }) ->
                    Logger2.romName = "VIVO"
                !TextUtils.isEmpty(Logger2.getSystemProperty("ro.smartisan.version").also { Logger2.romVersion = it }) ->
                    Logger2.romName = "SMARTISAN"
                // This is the last named check before the manufacturer fallback, and it tests the
                // build display string instead of a system property.
                Build.DISPLAY.also { Logger2.romVersion = it }.toUpperCase().contains("FLYME") ->
                    Logger2.romName = "FLYME"
                else -> {
                    Logger2.romVersion = "unknown"
                    Logger2.romName = Build.MANUFACTURER.toUpperCase()
                }
            }
            // Computed from the name just stored, so this first call decides the same way as later
            // calls that read the stored name.
            isEmui = Logger2.romName == "EMUI"
        }
        // For the matching ROM the fields are looked up on the editor's superclass, and otherwise
        // on its own class, because getDeclaredField only sees fields declared directly on the
        // class it is called on.
        val editorClass: Class<*> =
            if (isEmui) mEditor.javaClass.superclass as Class<*> else mEditor.javaClass
        // From API 28 the editor holds a single cursor drawable, tinted with SRC_ATOP. Earlier
        // levels hold an array of two, each loaded by its own getDrawable call and tinted with
        // SRC_IN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val mDrawableForCursor = editorClass.getDeclaredField("mDrawableForCursor")
            mDrawableForCursor.isAccessible = true
            val drawable: Drawable? = context.resources.getDrawable(mCursorDrawableRes)
            drawable?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            mDrawableForCursor.set(mEditor, drawable)
        } else {
            val mCursorDrawable = editorClass.getDeclaredField("mCursorDrawable")
            mCursorDrawable.isAccessible = true
            val mCursorDrawables: Array<Drawable?> = arrayOfNulls(2)
            mCursorDrawables[0] = context.resources.getDrawable(mCursorDrawableRes)
            mCursorDrawables[1] = context.resources.getDrawable(mCursorDrawableRes)
            mCursorDrawables[0]?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            mCursorDrawables[1]?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            mCursorDrawable.set(mEditor, mCursorDrawables)
        }
    }

    private fun setUnderLineColor(color: Int) {
        val inner = DrawableFactory.createStrokedRoundRectDrawable(
            0,
            0,
            color, Logger2.dpToPx(context, 2f)
        )
        // The negative insets below extend the layer 2.5 dp past the view bounds on the left, top
        // and right, while the bottom edge stays flush.
        val drawable = LayerDrawable(arrayOf(inner))
        val inset = Logger2.dpToPx(context, -2.5f)
        drawable.setLayerInset(
            0,
            inset, inset,
            inset,
            0
        )
        val innerDefault = DrawableFactory.createStrokedRoundRectDrawable(
            0,
            0, Color.parseColor("#88AAAAAA"), Logger2.dpToPx(context, 2f)
        )
        val drawableDefault = LayerDrawable(arrayOf(innerDefault))
        drawableDefault.setLayerInset(
            0,
            inset,
            inset,
            inset,
            0
        )
        // The focused entry is added first because a StateListDrawable uses the first entry that
        // matches. The unfocused entry covers every other case, so some drawable is always chosen.
        val stateListDrawable = StateListDrawable()
        stateListDrawable.addState(intArrayOf(android.R.attr.state_focused), drawable)
        stateListDrawable.addState(intArrayOf(-android.R.attr.state_focused), drawableDefault)
        background = stateListDrawable
    }

    override fun applySkin() {
        // Each step has its own catch. If the cursor step throws, the underline step still runs.
        try {
            setCursorDrawableColor(SkinCompatResources.getColor(context, R.color.player_base_colorAccent))
        } catch (ignored: Exception) {
        }
        try {
            // When this is false the background is not reset, so an underline set by an earlier
            // call stays in place.
            if (showUnderLine) {
                setUnderLineColor(SkinCompatResources.getColor(context, R.color.player_base_colorAccent))
            }
        } catch (ignored: Exception) {
        }
    }
}
