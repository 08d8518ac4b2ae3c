/*
 * Translates a subtitle's cue texts into one target language and turns the result into a new
 * SubtitleEntity that keeps the original cue timing. handleMultiTranslate collects the texts per
 * source language with getTranslateLangMap and sends each list through multiTranslate, which
 * builds a fresh translator chain from remote config. It then rebuilds cues with
 * createSubtitleEntity, notifies the weakly held listener, saves the map under the id "path_lang"
 * and trims stored records to 30. loadLocalSubtitleEntity reads a saved map under the same id and
 * rebuilds the subtitle without translating. transJob holds the one running translation, and
 * starting a new one cancels the previous job.
 */
package com.elvino.transfer.feature.player.ui.subtitle.viewmodel

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config.ConfigFileUtil
import app.config.RemoteConfigManager
import app.player.db.TranslateContentDao
import app.player.config.isShowTranslate
import app.player.storage.PlayerDatabaseHolder
import app.common.CommonEnv
import app.log.watch.SharedPreferencesUtils
import player.core.subtitle.Cue
import player.core.subtitle.SubtitleEntity
import com.google.gson.reflect.TypeToken
import com.elvino.transfer.feature.player.ui.model.LanguageModel
import com.elvino.transfer.feature.player.ui.model.TranslateContentModel
import com.elvino.transfer.feature.translate.translator.TranslatorSetting
import com.elvino.transfer.feature.translate.translator.handler.MultiResultHandler
import com.elvino.transfer.feature.translate.translator.iterface.multi.IMultiTranslator
import com.elvino.transfer.feature.translate.translator.multi.BingMultiTranslator
import com.elvino.transfer.feature.translate.translator.multi.GoogleMultiTranslator
import com.elvino.transfer.feature.translate.translator.multi.MultiTransData
import com.elvino.transfer.feature.translate.translator.multi.MultiTransResult
import com.elvino.transfer.feature.translate.translator.multi.MultiTranslateChain
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class TranslateViewModel : ViewModel() {
    companion object {
        /**
         * Keys read from the remote config sections named by SECTION_KEY, TRANSLATE_CONFIG and
         * GOOGLE_TRANSLATE_CONFIG.
         */
        const val TRANSLATE_CHAIN = "translate_chain"
        const val TRANSLATE_CHAIN_NEW_USER = "translate_chain_new_user"
        const val TRANSLATE_NEW_USER_DAY = "translate_new_user_day"
        const val TRANSLATE_CONFIG = "translate_config"
        const val GOOGLE_TRANSLATE_CONFIG = "google_translate_config"
        const val TRANSLATE_COUNT = "translate_count"
        /**
         * Channel names matched against each entry of the configured chain list; any other name is
         * ignored.
         */
        const val BING = "bing"
        const val GOOGLE = "google"

        const val TRANSLATE_RETRY_CODE = "translate_retry_code"
        const val TRANSLATE_TOKEN_KEY_LIST = "translate_token_key_list"
        const val TRANSLATE_TKK_INDEX_STR = "translate_tkk_index_str"
        const val TRANSLATE_TTK_MATCHER = "translate_ttk_matcher"
        const val TRANSLATE_TTK_SUB_START = "translate_ttk_sub_start"
        const val TRANSLATE_TTK_SUB_END_OFFSET = "translate_ttk_sub_end_offset"


        /**
         * Maximum number of saved translation records left after checkTranslateContentModelCount
         * runs.
         */
        const val TRANSLATE_CONTENT_MODEL_KEEP_COUNT = 30
        /**
         * Default count given to every translator constructor when remote config has no
         * TRANSLATE_COUNT value.
         */
        const val SINGLE_TRANSLATE_TEXT_LENGTH = 9000

        const val SECTION_KEY = "player_ui"
    }

    /**
     * Listeners are held weakly, so a listener that has been garbage collected simply gets no
     * callback.
     */
    private var onMultiTranslateWeakRef: WeakReference<MultiTranslateListener>? = null
    private var onSubtitleEntityWeakRef: WeakReference<SubtitleEntityListener>? = null

    /**
     * Set by handleMultiTranslate and set back to null only when that job reaches its end;
     * cancelTranslate cancels it but leaves the reference in place.
     */
    var transJob: Job? = null

    private val translateContentModelDao: TranslateContentDao by lazy { PlayerDatabaseHolder.INSTANCE.translateContentDao }

    private val languageModelViewModel: LanguageModelViewModel by lazy { LanguageModelViewModel() }

    /**
     * Holds the first-use time that decides which chain order is used.
     */
    private val transSp: SharedPreferences by lazy { (SharedPreferencesUtils.getSharedPreferences(CommonEnv.AppContext, "subtitle_trans")) }

    /**
     * Returns the translators in the order they are tried; the order depends on whether the first
     * use is older than the configured number of days.
     */
    private fun createMultiTranslatorChains(): List<IMultiTranslator> {
        ConfigFileUtil.ensure(RemoteConfigManager.hostContext, "please call init method first")
        val configService = RemoteConfigManager.getFunction(SECTION_KEY, TRANSLATE_CONFIG)
        val translateNewUserDay = configService.getLong(TRANSLATE_NEW_USER_DAY, 3)
        // Zero means no first use has been recorded yet, so the current time is written once and
        // reused on later calls.
        var firstUserTime = transSp.getLong("tran_first_user_time", 0)
        if(firstUserTime == 0L){
            firstUserTime = System.currentTimeMillis()
            transSp.edit().putLong("tran_first_user_time", firstUserTime).apply()
        }
        // The factor 1000 * 3600 * 24 is an Int, 86,400,000, and multiplying it by the Long day
        // count yields a Long; with the default of 3 days the limit is 259,200,000 ms.
        val isOldUser = System.currentTimeMillis() - firstUserTime > 1000 * 3600 * 24 * translateNewUserDay
        // Without config, older users try Google and then Bing, and newer users try Bing and then
        // Google.
        val translateChain =
            if (isOldUser) configService.getObject(TRANSLATE_CHAIN, object : TypeToken<List<String>>() {}.type, listOf(GOOGLE, BING))
            else configService.getObject(TRANSLATE_CHAIN_NEW_USER, object : TypeToken<List<String>>() {}.type, listOf(BING, GOOGLE))
        val translateCount = configService.getInt(TRANSLATE_COUNT, SINGLE_TRANSLATE_TEXT_LENGTH)

        // A new list instance is built and returned on every call, so each translation
        // rereads remote config and rebuilds the chain.
        val multiTranslatorList = ArrayList<IMultiTranslator>()
        // An empty or null list gives Bing followed by Google, and the Google settings below are
        // not refreshed in that case.
        if (translateChain.isNullOrEmpty()) {
            multiTranslatorList.add(BingMultiTranslator(translateCount))
            multiTranslatorList.add(GoogleMultiTranslator(translateCount))
        } else {
            // A name that appears twice adds two translators of that kind.
            for (chain in translateChain) {
                when (chain) {
                    BING -> {
                        multiTranslatorList.add(BingMultiTranslator(translateCount))
                    }

                    GOOGLE -> {

                        //多个翻译渠道，id: google，需要自己写几行，获取到需要的key list 交给到 translator
                        // 更新google translate token key
                        ConfigFileUtil.ensure(RemoteConfigManager.hostContext, "please call init method first")
                        // Each Google entry pushes its config into the shared TranslatorSetting
                        // before its translator is created.
                        val googleTranslateConfigService = RemoteConfigManager.getFunction(SECTION_KEY, GOOGLE_TRANSLATE_CONFIG)
                        val googleTokenKeyList = googleTranslateConfigService.getObject<List<String>>(
                            TRANSLATE_TOKEN_KEY_LIST, object : TypeToken<List<String>>() {}.type,
                            TranslatorSetting.curTokenKeyList())
                        // The default is the current key list, and only a non-empty list replaces
                        // it.
                        if (googleTokenKeyList != null && googleTokenKeyList.isNotEmpty()) {
                            TranslatorSetting.updateGoogleTokenKey(googleTokenKeyList)
                        }

                        val tTkk: String = googleTranslateConfigService.getString(TRANSLATE_TKK_INDEX_STR, "")
                        val tTk: String = googleTranslateConfigService.getString(TRANSLATE_TTK_MATCHER, "")
                        val tTkkSubStart: Int = googleTranslateConfigService.getInt(TRANSLATE_TTK_SUB_START, -1)
                        val tTkkSubEnd: Int = googleTranslateConfigService.getInt(TRANSLATE_TTK_SUB_END_OFFSET, -1)
                        // The empty strings and -1 values are the defaults used when the keys are
                        // missing, and they are passed on unchanged.
                        TranslatorSetting.fetchGoogleTokenKeySetting(tTkk, tTk, tTkkSubStart, tTkkSubEnd)

                        // If no retry code is configured, the current one is written back, so the
                        // setting stays as it is.
                        val retryCode = googleTranslateConfigService.getInt(
                            TRANSLATE_RETRY_CODE,
                            TranslatorSetting.curRetryCode()
                        )
                        TranslatorSetting.retryCode(retryCode)

                        multiTranslatorList.add(GoogleMultiTranslator(translateCount))
                    }
                }
            }
        }
        return multiTranslatorList
    }

    fun cancelTranslate() {
        transJob?.cancel()
    }

    /**
     * Deletes the surplus beyond 30 records, passed as a string; for example, 33 records lead to a
     * call with "3", and 30 or fewer lead to no deletion.
     */
    suspend fun checkTranslateContentModelCount() {
        val totalCount = translateContentModelDao.countContents()
        if (totalCount > TRANSLATE_CONTENT_MODEL_KEEP_COUNT) {
            val needDeleteCount: Int = totalCount - TRANSLATE_CONTENT_MODEL_KEEP_COUNT
            translateContentModelDao.deleteOldestContents(needDeleteCount.toString())
        }
    }

    /**
     * Returns an empty SubtitleEntity when originalSubtitle is null. Cues are rebuilt only when
     * translateMap has exactly as many languages as the original cueMap; otherwise the copy keeps
     * path and language with an empty cue map. Cue i takes text i of its language, so 3 cues with
     * 2 translated texts leave the third cue blank.
     */
    suspend fun createSubtitleEntity(
        translateMap: HashMap<String, List<String>>,
        originalSubtitle: SubtitleEntity?
    ): SubtitleEntity = withContext(Dispatchers.IO) {
        val resultSubtitleEntity = SubtitleEntity()
        originalSubtitle?.let { subtitleEntity ->
            resultSubtitleEntity.path = subtitleEntity.path
            resultSubtitleEntity.language = subtitleEntity.language
            val originCuesByLang = subtitleEntity.cueMap
            val newCuesByLang = HashMap<String, List<Cue>>()
            if (originCuesByLang != null && translateMap.isNotEmpty() && translateMap.size == originCuesByLang.size) {
                for ((lan, cues) in originCuesByLang) {
                    val newCues = ArrayList<Cue>()
                    for (index in cues.indices) {
                        val originCue = cues[index]
                        val newCue = Cue()
                        newCue.startTime = originCue.startTime
                        newCue.endTime = originCue.endTime
                        val translateTextList = translateMap[lan]
                        if (translateTextList != null) {
                            newCue.text = translateTextList.getOrNull(index).orEmpty()
                        } else {
                            newCue.text = ""
                        }
                        newCues.add(newCue)
                    }
                    newCuesByLang[lan] = newCues
                }
            }
            resultSubtitleEntity.cueMap = newCuesByLang
        }
        return@withContext resultSubtitleEntity
    }

    /**
     * The id format matches the one used by saveTranslateLangMap and loadLocalSubtitleEntity.
     */
    fun deleteTranslateContentModel(toLang: String, subtitlePath: String) {
        viewModelScope.launch {
            val id = "${subtitlePath}_${toLang}"
            translateContentModelDao.deleteContentById(id)
        }
    }

    /**
     * Texts stay in cue order, so position i in each list matches cue i, which
     * createSubtitleEntity relies on.
     */
    suspend fun getTranslateLangMap(originalSubtitle: SubtitleEntity): HashMap<String, List<String>> =
        withContext(Dispatchers.IO) {
            val needTranslateText: HashMap<String, List<String>> = HashMap()
            val cuesByLang = originalSubtitle.cueMap
            if (cuesByLang != null) {
                for ((lan, cues) in cuesByLang) {
                    val innerList = ArrayList<String>()
                    for (cue in cues) {
                        innerList.add(cue.text)
                    }
                    needTranslateText[lan] = innerList
                }
            }
            return@withContext needTranslateText
        }

    fun handleMultiTranslate(
        subtitleEntity: SubtitleEntity,
        languageModel: LanguageModel,
        subtitlePath: String
    ) {
        // Cancelling first means only the latest request calls the listener and saves a result.
        transJob?.cancel()
        transJob = viewModelScope.launch {
            val toLang = languageModel.languageCode
            val needTranslateText = getTranslateLangMap(subtitleEntity)
            val needTranslateDataMap = HashMap<String, List<String>>()
            var transResult: MultiTransResult? = null
            var costTime = SystemClock.elapsedRealtime()
            try {
                // One 60-second limit covers all languages together; on timeout, languages already
                // finished stay in needTranslateDataMap.
                withTimeout(60000) {
                    // transResult is overwritten for each language, so the listener and costTime
                    // get the last language's result.
                    for ((sourceLangCode, list) in needTranslateText) {
                        val transData = MultiTransData("", toLang, list.toMutableList(), "")
                        //并且index 有顺序，最后得到的 数组：MultiTransResult.result 可以直接映射到见第二层 SubtitleEntity
                        transResult = multiTranslate(transData)
                        // A language whose translation fails is left out of the map, and then the
                        // size check in createSubtitleEntity yields no cues.
                        if (transResult!!.isTranslateSuc) {
                            needTranslateDataMap[sourceLangCode] = transResult!!.result
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception, timeout included, is turned into a result with status -100 and
                // the exception message.
                transResult = MultiTransResult(0, "", toLang)
                transResult!!.errorMsg = e.message
                transResult!!.statusCode = -100
            }
            // The time covers every language in the loop together, not only the last call.
            costTime = SystemClock.elapsedRealtime() - costTime
            transResult?.costTime = costTime
            val deepCopyTranslateSubtitle = createSubtitleEntity(needTranslateDataMap, subtitleEntity)
            // The listener is called even after a failure and receives whatever subtitle could be
            // built, possibly with no cues.
            onMultiTranslateWeakRef?.get()?.onMultiTranslateResult(deepCopyTranslateSubtitle, languageModel, transResult)
            //翻译结果入库
            saveTranslateLangMap(
                translateMap = needTranslateDataMap,
                toLang = toLang,
                videoPath = subtitlePath
            )
            // Trimming runs after saving, so the new record counts toward the limit of 30.
            checkTranslateContentModelCount()
            // Reached only when the job was not cancelled on the way.
            transJob = null
        }
    }

    fun handleTranslateSuccessDb(context: Context, languageModel: LanguageModel) {
        // Passes the chosen language straight to LanguageModelViewModel.
        languageModelViewModel.insetLanguageModel(context, languageModel)
    }

    fun loadLocalSubtitleEntity(
        subtitleEntity: SubtitleEntity,
        toLang: String,
        subtitlePath: String
    ) {
        viewModelScope.launch {
            val id = "${subtitlePath}_${toLang}"
            val contentModel = translateContentModelDao.findContentById(id)
            // Nothing is sent to the listener when no saved record exists or when
            // isShowTranslate() is false.
            if (contentModel == null || isShowTranslate().not()) {
                return@launch
            }

            // 检查translateLangMap是否为空
            val translateLangMap = contentModel.translateLangMap
            if (translateLangMap.isNullOrEmpty()) {
                return@launch
            }

            // Saved lists go through the same index mapping as a fresh translation.
            val copySubtitleEntity = createSubtitleEntity(translateLangMap, subtitleEntity)
            onSubtitleEntityWeakRef?.get()?.onSubtitleEntity(copySubtitleEntity)
        }
    }

    suspend fun multiTranslate(transData: MultiTransData): MultiTransResult =
        withContext(Dispatchers.IO) {
            //准备代码耗时
            val beginTime = SystemClock.elapsedRealtime()
            // Building the chain here rereads remote config and updates TranslatorSetting for
            // every source language.
            val mtTranslatorList: List<IMultiTranslator> = createMultiTranslatorChains()
            // The chain starts at index 0 of the list and uses a new MultiResultHandler for each
            // call.
            val mainChain = MultiTranslateChain(
                mtTranslatorList, 0, MultiResultHandler()
            )
            return@withContext mainChain.process(transData)
        }

    override fun onCleared() {
        super.onCleared()
        // Clearing the references ensures that no listener is called after the view model is
        // cleared.
        onMultiTranslateWeakRef?.clear()
        onSubtitleEntityWeakRef?.clear()
    }

    /**
     * 保存翻译结果到数据库
     */
    suspend fun saveTranslateLangMap(translateMap: HashMap<String, List<String>>, toLang: String, videoPath: String): Long {
        // The id is built the same way as in the delete and load methods, so a later load for this
        // path and language finds this record.
        val id = "${videoPath}_${toLang}"
        val oldData = TranslateContentModel()
        oldData.id = id
        oldData.translateLangMap = translateMap
        // The current time is stored with the map on each save.
        oldData.timestamp = System.currentTimeMillis()
        return translateContentModelDao.insertContent(oldData)
    }

    /**
     * Only one listener is kept, and a new call replaces the previous one.
     */
    fun setOnLanguageSubtitleEntityListener(listener: SubtitleEntityListener) {
        this.onSubtitleEntityWeakRef = WeakReference(listener)
    }

    /**
     * Only one listener is kept, and a new call replaces the previous one.
     */
    fun setOnTranslateDataListener(listener: MultiTranslateListener) {
        onMultiTranslateWeakRef = WeakReference(listener)
    }

    /**
     * Called on the coroutine of handleMultiTranslate; transResult can be null if the loop had no
     * language to translate.
     */
    interface MultiTranslateListener {
        fun onMultiTranslateResult(subtitleEntity: SubtitleEntity, languageModel: LanguageModel, transResult: MultiTransResult?)
    }

    /**
     * Receives subtitles rebuilt from saved translations by loadLocalSubtitleEntity.
     */
    interface SubtitleEntityListener {
        fun onSubtitleEntity(subtitleEntity: SubtitleEntity)
    }
}
