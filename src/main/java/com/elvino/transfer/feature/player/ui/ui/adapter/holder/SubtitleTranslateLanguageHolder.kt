/*
 * Renders one selectable language row for subtitle translation. bind stores the model, shows its
 * name and draws a radio icon at the start of the button. The icon is checked and theme-tinted
 * only when the row's adapter position equals the selected position. A click on the row passes the
 * view, position and last bound model to the optional listener.
 */
package com.elvino.transfer.feature.player.ui.ui.adapter.holder

import android.graphics.LightingColorFilter
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.player.ui.R
import com.elvino.transfer.feature.player.ui.model.LanguageModel
import app.player.notification.listener.ItemActionListener
import kotlinx.android.extensions.LayoutContainer
import skin.support.content.res.SkinCompatResources as ThemeColors

class SubtitleTranslateLanguageHolder(itemView: View, listener: ItemActionListener<LanguageModel>?) :
    RecyclerView.ViewHolder(itemView), LayoutContainer {

    private lateinit var languageModel: LanguageModel

    private val languageBtn: TextView
        get() = containerView!!.findViewById(R.id.languageBtn)

    init {
        // Reads languageModel at click time, so bind must run before the first click or the
        // lateinit access throws.
        itemView.setOnClickListener {
            listener?.onItemAction(it, adapterPosition, languageModel)
        }
    }

    fun bind(bean: LanguageModel, selectedItemPosition: Int) {

        languageModel = bean

        languageBtn.text = languageModel.languageName

        val radioIcon = if (selectedItemPosition == adapterPosition) {
            ContextCompat.getDrawable(languageBtn.context, R.drawable.ic_radio_checked)?.apply {
                val color = ThemeColors.getColor(itemView.context, R.color.player_ui_colorPrimary)
                // Multiplying by 0 and adding the color replaces the icon's RGB with the theme
                // color while keeping its alpha.
                colorFilter = LightingColorFilter(0, color)
            }
        } else {
            ContextCompat.getDrawable(languageBtn.context, R.drawable.ic_radio_unchecked)
        }

        languageBtn.setCompoundDrawablesWithIntrinsicBounds(radioIcon, null, null, null)
    }

    override val containerView: View?
        get() = itemView
}
