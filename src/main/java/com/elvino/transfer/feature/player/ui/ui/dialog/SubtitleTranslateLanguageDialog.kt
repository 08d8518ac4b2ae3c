/*
 * Shows a fixed-size dialog where the user picks the language subtitles are translated into. On
 * opening, the full language list is split into one commonly used entry and the rest and handed to
 * LanguageModelViewModel. The view model reports back through two listeners, one with the lists
 * and one with the stored selection. Both push the current lists and stored selection into the
 * adapter, so it ends up complete whichever arrives last. A tap records the chosen model in
 * selectedLanguageModel, which the OK button's listener reads.
 */
package com.elvino.transfer.feature.player.ui.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.player.notification.listener.ItemActionListener
import app.common.util.dpToPx
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseDialog
import com.elvino.transfer.feature.player.ui.model.LanguageModel
import com.elvino.transfer.feature.player.ui.subtitle.viewmodel.LanguageModelViewModel
import com.elvino.transfer.feature.player.ui.ui.adapter.SubtitleTranslateLanguageAdapter

class SubtitleTranslateLanguageDialog(context: Context, val sessionTag: String) :
    BaseDialog(context) {

    /**
     * Lazy so the view model is built on first use in initView; the listener fields below are
     * declared later and would still be null if this ran during construction.
     */
    private val languageModelViewModel: LanguageModelViewModel by lazy {
        LanguageModelViewModel().apply {
            setOnLanguageModelListener(this@SubtitleTranslateLanguageDialog.onLanguageModelListener)
            setOnLanguageModelListListener(this@SubtitleTranslateLanguageDialog.onLanguageModelListListener)
        }
    }
    private val subtitleTranslateLanguageAdapter = SubtitleTranslateLanguageAdapter()
    /**
     * Selection the view model reports as stored, used only to mark the initial row;
     * selectedLanguageModel stays null until the user taps a row.
     */
    private var localSelectedLanguageModel: LanguageModel? = null
    private val commonlyUsedList = ArrayList<LanguageModel>()
    private val otherList = ArrayList<LanguageModel>()
    var selectedLanguageModel: LanguageModel? = null

    private val onLanguageModelListener = object : LanguageModelViewModel.OnLanguageModelListener {
        override fun onLanguageModelLoaded(languageModel: LanguageModel) {
            localSelectedLanguageModel = languageModel
            subtitleTranslateLanguageAdapter.setData(
                commonlyUsedList,
                otherList,
                localSelectedLanguageModel
            )
        }
    }

    private val onLanguageModelListListener =
        object : LanguageModelViewModel.OnLanguageModelListListener {
            override fun onLanguageModelListLoaded(
                commonlyUses: ArrayList<LanguageModel>,
                others: ArrayList<LanguageModel>
            ) {
                // Cleared before adding so a repeated callback replaces the lists instead of
                // appending duplicates.
                commonlyUsedList.clear()
                otherList.clear()
                commonlyUsedList.addAll(commonlyUses)
                otherList.addAll(others)

                subtitleTranslateLanguageAdapter.setData(
                    commonlyUsedList,
                    otherList,
                    localSelectedLanguageModel
                )
            }
        }

    override fun getLayoutId() = R.layout.layout_subtitle_translate_language
    override fun getWidth() = dpToPx(context, 320f)
    override fun getHeight() = dpToPx(context, 320f)
    override fun getBackgroundColor() = Color.parseColor("#cc292929")
    override fun getBackgroundRoundRadius() = dpToPx(context, 4f)

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<AppCompatTextView>(R.id.okTv)!!.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.player_ui_colorPrimary
            )
        )
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = subtitleTranslateLanguageAdapter

        // The adapter is attached above, so it is in place before either listener calls setData.
        updateLanguageList()
        initListener()

        languageModelViewModel.getLocalSelectedLanguageModel(context)
    }

    private fun initListener() {
        subtitleTranslateLanguageAdapter.onItemCLickListener =
            object : ItemActionListener<LanguageModel> {
                override fun onItemAction(itemView: View, position: Int, bean: LanguageModel) {
                    // Moves the highlight to the tapped row; notifyDataSetChanged rebinds every
                    // row so the previous highlight is cleared too.
                    selectedLanguageModel = bean
                    subtitleTranslateLanguageAdapter.selectedPosition = position
                    subtitleTranslateLanguageAdapter.notifyDataSetChanged()
                }
            }
        // Both buttons share one listener class told apart by type, 0 for cancel and 1 for OK,
        // with this dialog as owner.
        findViewById<AppCompatTextView>(R.id.cancelTv)!!.setOnClickListener(SubtitleTranslateLanguageDialogClickListener(0x00, this))
        findViewById<AppCompatTextView>(R.id.okTv)!!.setOnClickListener(SubtitleTranslateLanguageDialogClickListener(0x01, this))
    }

    private fun updateLanguageList() {
        val languageModelList: ArrayList<LanguageModel> =
            LanguageModelViewModel.createLanguageModelList(context)
        if (languageModelList.isNotEmpty()) {
            // The first language is offered as the commonly used one, the rest as others.
            val commonlyUseList = ArrayList<LanguageModel>()
            // For example [A, B, C] becomes commonly used [A] and others [B, C]; an empty list
            // skips the request and leaves the adapter without data.
            val commonlyUse = languageModelList[0]
            commonlyUseList.add(commonlyUse)
            languageModelList.remove(commonlyUse)
            languageModelViewModel.getLanguageModelList(commonlyUseList, languageModelList)
        }
    }

}
