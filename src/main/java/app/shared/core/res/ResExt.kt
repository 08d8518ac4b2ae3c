package app.shared.core.res

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.common.CommonEnv

fun getResColor(id: Int): Int = ContextCompat.getColor(CommonEnv.getContext(), id)

fun getResDrawable(id: Int): Drawable? = ContextCompat.getDrawable(CommonEnv.getContext(), id)

fun getResString(id: Int): String = CommonEnv.getContext().getString(id)
