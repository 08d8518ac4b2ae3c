/*
 * Keeps track of the user's chosen translation language. The chosen code is saved in private
 * SharedPreferences, and chosen language models are stored through a LanguageDao. Results go back
 * through three listener interfaces, so a caller must register the matching listener before it
 * calls a load or insert method. Loading a list merges a caller-supplied commonly used list with
 * the stored languages, then removes those codes from a second list. Inserting stamps the model's
 * time, stores it, saves its code as the selection and reports the new id.
 */
package com.elvino.transfer.feature.player.ui.subtitle.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.player.db.LanguageDao
import app.player.storage.PlayerDatabaseHolder
import com.elvino.transfer.feature.player.ui.model.LanguageModel
import com.elvino.transfer.feature.translate.R
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("ApplySharedPref")
class LanguageModelViewModel : ViewModel() {

    /**
     * Listeners are held only weakly. If a listener was never set or has been collected, its
     * result is dropped without any error.
     */
    private var languageModelListWeakRef: WeakReference<OnLanguageModelListListener>? = null
    private var languageModelWeakRef: WeakReference<OnLanguageModelListener>? = null
    private var insetLanguageModelWeakRef: WeakReference<OnInsetLanguageModelListener>? = null

    /**
     * The DAO is looked up from the holder only on first use, not when the ViewModel is built.
     */
    private val languageModelDao: LanguageDao by lazy { PlayerDatabaseHolder.INSTANCE.languageDao }

    fun getLocalSelectedLanguageModel(context: Context) {
        viewModelScope.launch {
            val languageCode = getSelectedLanguageCode(context)
            // An empty code means nothing is selected. That is both the default when nothing was
            // saved and what clearSelectedLanguageCode writes, so no callback fires. No callback
            // fires either when the DAO finds no row for the code.
            if (languageCode.isBlank()) {
                return@launch
            }
            languageModelDao.findLanguageByCode(languageCode)?.let { languageModel ->
                languageModelWeakRef?.get()?.onLanguageModelLoaded(languageModel)
            }
        }
    }

    fun getLanguageModelList(
        oldCommonlyUsedList: ArrayList<LanguageModel>,
        otherList: ArrayList<LanguageModel>
    ) {
        viewModelScope.launch {
            // The stored list is copied into a mutable ArrayList because
            // filterCommonlyUsedLanguageModelList appends to it in place.
            val localLanguageModelList = ArrayList(languageModelDao.getAllLanguages())
            // The order of the two filters matters: the second list is filtered against the merged
            // result. Example: stored [en], commonly used [fr, en], other [en, fr, de] gives
            // merged [en, fr] and other [de].
            val filteredCommonlyUsedLanguageModelList = filterCommonlyUsedLanguageModelList(
                oldCommonlyUsedList,
                localLanguageModelList
            )
            val filteredOtherLanguageModelList = filterOtherLanguageModelList(
                filteredCommonlyUsedLanguageModelList,
                otherList
            )
            languageModelListWeakRef?.get()?.onLanguageModelListLoaded(
                filteredCommonlyUsedLanguageModelList,
                filteredOtherLanguageModelList
            )
        }
    }

    fun insetLanguageModel(context: Context, languageModel: LanguageModel) {
        viewModelScope.launch {
            // This sets the timestamp on the caller's own object before the insert, so the stored
            // row carries the selection time.
            languageModel.timestamp = System.currentTimeMillis()
            val id: Long = languageModelDao.insertLanguage(languageModel)
            // The code is saved only after the insert returns, so the listener is told after both
            // steps are done.
            saveSelectedLanguageCode(context, languageModel.languageCode)
            insetLanguageModelWeakRef?.get()?.onLanguageModelInserted(id)
        }
    }

    // Removes from the other list every language already in the commonly used list
    suspend fun filterOtherLanguageModelList(
        filteredCommonlyUsedLanguageModelList: ArrayList<LanguageModel>,
        otherLanguageModelList: ArrayList<LanguageModel>
    ): ArrayList<LanguageModel> {
        // The nested scan compares every commonly used entry with every other-list entry, so it
        // runs on Dispatchers.Default.
        return withContext(Dispatchers.Default) {
            val duplicateLanguageModelList = ArrayList<LanguageModel>()
            // Only the last matching entry for each code is collected. removeAll then drops every
            // element equal to a collected one.
            filteredCommonlyUsedLanguageModelList.forEach { commonlyUsedLanguageModel ->
                otherLanguageModelList.lastOrNull { expressionModel ->
                    commonlyUsedLanguageModel.languageCode == expressionModel.languageCode
                }?.let { duplicate ->
                    duplicateLanguageModelList.add(duplicate)
                }
            }
            // The passed-in list itself is changed and returned, not a copy.
            otherLanguageModelList.removeAll(duplicateLanguageModelList)
            otherLanguageModelList
        }
    }

    // Appends the commonly used languages that are not stored locally yet
    suspend fun filterCommonlyUsedLanguageModelList(
        commonlyUsedLanguageModelList: ArrayList<LanguageModel>,
        localLanguageModelList: ArrayList<LanguageModel>
    ): ArrayList<LanguageModel> {
        // Stored entries stay first, in their own order. Commonly used entries with no stored
        // match are appended after them in their original order.
        return withContext(Dispatchers.Default) {
            val commonlyUsedLanguageModelCopyList = ArrayList<LanguageModel>()

            // The Elvis operator runs add only when firstOrNull finds no stored entry with the
            // same code.
            commonlyUsedLanguageModelList.forEach { commonlyUsedLanguageModel ->
                localLanguageModelList.firstOrNull { languageModel ->
                    commonlyUsedLanguageModel.languageCode == languageModel.languageCode
                } ?: commonlyUsedLanguageModelCopyList.add(commonlyUsedLanguageModel)
            }

            localLanguageModelList.addAll(commonlyUsedLanguageModelCopyList)
            localLanguageModelList
        }
    }

    fun setOnInsetLanguageModelListener(listener: OnInsetLanguageModelListener) {
        insetLanguageModelWeakRef = WeakReference(listener)
    }

    fun setOnLanguageModelListListener(listener: OnLanguageModelListListener) {
        languageModelListWeakRef = WeakReference(listener)
    }

    fun setOnLanguageModelListener(listener: OnLanguageModelListener) {
        languageModelWeakRef = WeakReference(listener)
    }

    interface OnLanguageModelListener {
        fun onLanguageModelLoaded(languageModel: LanguageModel)
    }

    interface OnInsetLanguageModelListener {
        fun onLanguageModelInserted(id: Long)
    }

    interface OnLanguageModelListListener {
        fun onLanguageModelListLoaded(
            commonlyUsedLanguageModelList: ArrayList<LanguageModel>,
            filteredOtherLanguageModelList: ArrayList<LanguageModel>
        )
    }

    companion object {
        /**
         * This is the name of the preferences file that every companion helper reads or writes.
         */
        const val TRANSLATE_LANGUAGE_MODEL = "TRANSLATE_LANGUAGE_MODEL"
        const val LANGUAGE_CODE = "LANGUAGE_CODE"
        const val FIRST_TRANSLATE_TAG = "FIRST_TRANSLATE_TAG"

        @JvmStatic
        fun handleFirstTranslate(context: Context) {
            // commit() writes synchronously and blocks the caller; the class-level SuppressLint
            // silences the lint warning about this. Writing false marks the first translation as
            // done.
            context.getSharedPreferences(TRANSLATE_LANGUAGE_MODEL, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(FIRST_TRANSLATE_TAG, false)
                .commit()
        }

        @JvmStatic
        fun isFirstTranslate(context: Context): Boolean {
            // This returns true until handleFirstTranslate has run once.
            return context.getSharedPreferences(TRANSLATE_LANGUAGE_MODEL, Context.MODE_PRIVATE)
                .getBoolean(FIRST_TRANSLATE_TAG, true)
        }

        @JvmStatic
        fun isSubtitleTranslateNew(context: Context, sessionTag: String): Boolean {
            return isFirstTranslate(context)
        }

        @JvmStatic
        fun clearSelectedLanguageCode(context: Context) {
            // An empty string counts as blank, so a later getLocalSelectedLanguageModel call does
            // nothing.
            saveSelectedLanguageCode(context, "")
        }

        @JvmStatic
        fun createLanguageModelList(context: Context): ArrayList<LanguageModel> {
            val languageModelList = ArrayList<LanguageModel>()
            val languageNameArray = context.resources.getStringArray(R.array.translate_language_name)
            val languageCodeArray = context.resources.getStringArray(R.array.translate_language_code)
            val languageLocalNameArray =
                context.resources.getStringArray(R.array.translate_local_lang_map_array)

            // The loop is driven by the name array, so the code and local-name arrays must be at
            // least as long. A shorter one throws ArrayIndexOutOfBoundsException.
            languageNameArray.indices.forEach { index ->
                languageModelList.add(
                    LanguageModel(
                        languageCodeArray[index],
                        languageNameArray[index],
                        languageLocalNameArray[index],
                        System.currentTimeMillis()
                    )
                )
            }
            return languageModelList
        }

        @JvmStatic
        fun getSelectedLanguageCode(context: Context): String {
            return context.getSharedPreferences(TRANSLATE_LANGUAGE_MODEL, Context.MODE_PRIVATE)
                .getString(LANGUAGE_CODE, "") ?: ""
        }

        @JvmStatic
        fun saveSelectedLanguageCode(context: Context, languageCode: String) {
            context.getSharedPreferences(TRANSLATE_LANGUAGE_MODEL, Context.MODE_PRIVATE)
                .edit()
                .putString(LANGUAGE_CODE, languageCode)
                .commit()
        }
    }
}
