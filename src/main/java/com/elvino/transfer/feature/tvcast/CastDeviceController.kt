/*
 * Acts as one process-wide controller for casting, sitting in front of three collaborators:
 * CastEnableHelper says whether casting is possible, MediaRouterManager discovers routes and holds
 * the selected device, and CastPlayerManager runs playback on the current player. The usual order
 * is init, then startSearchDevices, then connectedDevice, then play, with transport calls such as
 * pause or seek after that and release at the end. play stores the last route and CastModel in
 * this object, and later logging and track edits read them. Most actions also log a "cast_action"
 * event tagged with the device that is selected when the event is built. Nearly every public call
 * catches and prints its own exceptions rather than throwing.
 */
package com.elvino.transfer.feature.tvcast

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.annotation.MainThread
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import app.activation.state.Logger2
import app.cast.listener.CompletionListener
import app.cast.listener.DeviceListener
import app.cast.listener.ErrorListener
import app.cast.listener.PlaybackListener
import app.cast.listener.ReadyListener
import app.cast.listener.ResultCallback
import app.cast.listener.StateListener
import app.cast.listener.StopListener
import app.cast.manager.CastPlayerManager
import app.cast.util.CastMediaMapper
import app.cast.model.CastDeviceModel
import app.cast.model.CastModel
import app.cast.model.CastStatusModel
import app.cast.model.CastTrackModel
import app.cast.player.GoogleCastPlayer
import app.common.util.lazyValue
import app.stats.event.EventBuilder
import com.elvino.transfer.feature.tvcast.helper.CastEnableHelper
import com.elvino.transfer.feature.tvcast.manager.MediaRouterManager
import com.elvino.transfer.feature.tvcast.player.FireStickCastPlayer
import java.util.ArrayList
import java.util.Collections

/**
 * 外接设备管理中心
 *
 */
class CastDeviceController private constructor() {

    /**
     * Both manager delegates dereference context with !!, so neither manager can be built before
     * init has stored a context; any earlier access throws.
     */
    private val castPlayerManager by lazyValue {
        CastPlayerManager(context!!)
    }
    private val mediaRouterManager by lazyValue {
        MediaRouterManager(context!!)
    }
    /**
     * Created eagerly, unlike the two managers, because init registers it right away.
     */
    private val castEnableHelper = CastEnableHelper()
    /**
     * Set by the first init call only; release never clears it, so a later init call does not
     * register the helper again.
     */
    private var context: Context? = null
    /**
     * Last media model passed to the private play; it is not cleared by stop or disconnect, so
     * later log events keep reporting its URL as item_src.
     */
    private var castModel: CastModel? = null
    /**
     * Route stored alongside castModel each time the private play starts a new cast.
     */
    private var routeInfo: MediaRouter.RouteInfo? = null

    /**
     * 投屏切换设备的监听
     */
    private val onCastSwitchDeviceListenerList: MutableList<ReadyListener> = mutableListOf()

    /**
     * 投屏播放状态的监听，播放出错时上报日志
     */
    private val onCastPlayerStatusListener = object : PlaybackListener {
        // Caller tag for the next error report; the private play overwrites it on every new cast,
        // so a later failure is logged under the most recent caller.
        var from = ""

        // Only state 7 leads to a report here; the onSuccess and onError callbacks below are left
        // empty on purpose.
        override fun onChangePlaybackState(state: Int) {
            // 7 表示播放出错
            if (state == 7) {
                logReport()
            }
        }

        override fun onSuccess(castStatusModel: CastStatusModel) {}

        override fun onError(errorType: String?, statusCode: Int?, extraData: Bundle?) {}

        // Item_src is read when the error happens, so it is the URL of the model stored most
        // recently, which may not be the one that started this listener.
        private fun logReport() {
            getILogReporter(from).apply {
                addParam("act", "cast_play_fail")
                addParam("item_src", castModel?.url ?: "")
                addParam("state", "1")
                addParam("msg", "playing error")
            }.apply()
        }
    }

    /**
     * 开启或者关闭投屏
     */
    private val onCastEnableListener = object : StateListener {
        // Only the switch to disabled has an effect: the selected route is released, and nothing
        // happens when casting becomes possible again.
        override fun onChange(enable: Boolean) {
            if (!enable) {
                mediaRouterManager.releaseRoute()
            }
        }
    }

    /**
     * 初始化
     */
    @MainThread
    fun init(context: Context) {
        // Only the first context is kept; if another call passes a different context it is
        // ignored, and no second receiver or listener gets registered.
        try {
            if (this.context == null) {
                this.context = context
                castEnableHelper.register(context)
                castEnableHelper.addListener(onCastEnableListener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 释放资源
     */
    @MainThread
    fun release() {
        // All steps share a single try, so if one throws, the steps after it are skipped and the
        // exception is only printed.
        try {
            clearOnCastConnectListenerList()
            clearOnCastEnableListenerList()
            castPlayerManager.currentPlayer?.release()
            mediaRouterManager.callbacks.clear()
            removeOnCastEnableListener(onCastEnableListener)
            // The Wi-Fi receiver is unregistered through the context that init stored, and it must
            // be the same context that CastEnableHelper.register received.
            context!!.unregisterReceiver(castEnableHelper.wifiReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 开始搜索设备
     */
    @MainThread
    fun startSearchDevices() {
        try {
            // Every known player connects before route discovery begins, so a player can pick up a
            // route that the scan turns up.
            castPlayerManager.players.forEach {
                it.connect()
            }
            mediaRouterManager.apply {
                // The manager's own release runs before the optional provider and the callback are
                // registered again.
                release()
                if (flingEnabled) {
                    getMediaRouter().addProvider(flingProvider)
                }
                // CALLBACK_FLAG_PERFORM_ACTIVE_SCAN asks MediaRouter for active discovery and not
                // only passive updates, and this stays in effect until the callback is removed.
                getMediaRouter().addCallback(
                    getMediaRouteSelector(),
                    mediaRouterCallback,
                    MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 停止搜索设备
     */
    @MainThread
    private fun stopSearchDevices() {
        try {
            castPlayerManager.players.forEach {
                it.disconnect()
            }
            mediaRouterManager.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 增加监听
     */
    private fun addMediaRouterCallback(
        callback: MediaRouter.Callback
    ) {
        mediaRouterManager.apply {
            // The contains check keeps each callback in the list only once, and the removal below
            // checks the same way.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }
        }
    }

    /**
     * 移除监听
     */
    private fun removeMediaRouterCallback(
        callback: MediaRouter.Callback
    ) {
        mediaRouterManager.apply {
            if (callbacks.contains(callback)) {
                callbacks.remove(callback)
            }
        }
    }

    /**
     * 断开连接
     */
    @MainThread
    fun disconnectedDevice(isStopPlay: Boolean = false, from: String = "") {
        // The event is built before releaseRoute, so its item_name and tag_name come from the
        // device that is still selected.
        getILogReporter(from).apply {
            addParam("act", "disconnect")
        }.apply()
        mediaRouterManager.releaseRoute()
        if (isStopPlay) {
            stop()
        }
    }

    /**
     * 比对是否是同一部（投屏）影片
     */
    private fun isCurrentPlayMedia(routeInfo: MediaRouter.RouteInfo, castModel: CastModel): Boolean {
        val currentCastModel = castPlayerManager.getCastModel()
        val currentRouteInfo = castPlayerManager.getRouteInfo()
        // A null current route counts as name "", type 0 and description "", so a new route only
        // matches it if it has those same values.
        val res = castModel.url == currentCastModel.url
            && routeInfo.name == (currentRouteInfo?.name ?: "")
            && routeInfo.deviceType == (currentRouteInfo?.deviceType ?: 0)
            && routeInfo.description == (currentRouteInfo?.description ?: "")
        // Even when URL and route match, the media counts as current only while the player can
        // take commands. For example, the same URL on the same device with an idle player gives
        // false, and play starts the cast again.
        return res && isPlayAndPause()
    }

    /**
     * 增加投屏连接的监听
     */
    fun addOnCastConnectListener(listener: DeviceListener) {
        mediaRouterManager.apply {
            // A listener that is already registered is ignored. A new one gets an immediate
            // callback based on the current selectedRoute before it is stored.
            if (!releaseListeners.contains(listener)) {
                val router = selectedRoute
                if (router != null) {
                    listener.onDeviceRemoved(router)
                } else {
                    listener.onDeviceAdded(router)
                }
                releaseListeners.add(listener)
            }
        }
    }

    /**
     * 移除投屏连接的监听
     */
    fun removeOnCastConnectListener(listener: DeviceListener) {
        mediaRouterManager.apply {
            if (releaseListeners.contains(listener)) {
                releaseListeners.remove(listener)
            }
        }
    }

    /**
     * 清空
     */
    fun clearOnCastConnectListenerList() {
        // This empties the connect listeners held by mediaRouterManager, so the lists that callers
        // filled through addOnCastConnectListener are lost too.
        mediaRouterManager.releaseListeners.clear()
    }

    /**
     * 移除设备变化的监听
     */
    fun removeOnCastDeviceChangeListener(listener: ErrorListener) {
        mediaRouterManager.apply {
            if (changeListeners.contains(listener)) {
                changeListeners.remove(listener)
            }
        }
    }

    /**
     * 增加设备变化的监听
     */
    fun addOnCastDeviceChangeListener(listener: ErrorListener) {
        mediaRouterManager.apply {
            // The add and remove methods for the different listener kinds all check contains
            // first, so a listener is stored at most once and removing an unknown listener does
            // nothing.
            if (!changeListeners.contains(listener)) {
                changeListeners.add(listener)
            }
        }
    }

    /**
     * 增加投屏开关的监听
     */
    fun addOnCastEnableListener(listener: StateListener) {
        // Unlike the other add methods, this one passes straight to CastEnableHelper.addListener
        // without its own duplicate check.
        castEnableHelper.addListener(listener)
    }

    /**
     * 移除监听
     */
    fun removeOnCastEnableListener(listener: StateListener) {
        castEnableHelper.apply {
            if (listeners.contains(listener)) {
                listeners.remove(listener)
            }
        }
    }

    /**
     * 清空
     */
    fun clearOnCastEnableListenerList() {
        // This also drops onCastEnableListener, which init registered, so after this a
        // disabled-casting change no longer releases the route.
        castEnableHelper.listeners.clear()
    }

    /**
     * 播放结束的通知
     */
    fun addOnCastPlayDestroyListener(listener: StopListener) {
        castPlayerManager.apply {
            if (!stopListeners.contains(listener)) {
                stopListeners.add(listener)
            }
        }
    }

    /**
     * 移除播放结束的通知
     */
    fun removeOnCastPlayDestroyListener(listener: StopListener) {
        castPlayerManager.apply {
            if (stopListeners.contains(listener)) {
                stopListeners.remove(listener)
            }
        }
    }

    /**
     * 播放超时的监听
     */
    fun addOnCastPlayTimeoutListener(listener: CompletionListener) {
        castPlayerManager.apply {
            if (!completionListeners.contains(listener)) {
                completionListeners.add(listener)
            }
        }
    }

    /**
     * 移除播放超时的监听
     */
    fun removeOnCastPlayTimeoutListener(listener: CompletionListener) {
        castPlayerManager.apply {
            if (completionListeners.contains(listener)) {
                completionListeners.remove(listener)
            }
        }
    }

    /**
     * 通知投屏设备切换回调
     */
    fun addOnCastSwitchDeviceListenerList(listener: ReadyListener) {
        // The device-switch listeners are the only ones kept in this class;
        // updateCastSwitchDeviceListenerList calls them after a device change that stops playback.
        if (!onCastSwitchDeviceListenerList.contains(listener)) {
            onCastSwitchDeviceListenerList.add(listener)
        }
    }

    /**
     * 移除通知投屏设备切换回调
     */
    fun removeOnCastSwitchDeviceListenerList(listener: ReadyListener) {
        if (onCastSwitchDeviceListenerList.contains(listener)) {
            onCastSwitchDeviceListenerList.remove(listener)
        }
    }

    /**
     * 监听投屏播放器的状态
     */
    @MainThread
    fun addOnCastPlayerStatusListener(listener: PlaybackListener) {
        castPlayerManager.apply {
            // onCastPlayerStatusListener is added to this same list by the private play, beside
            // any listener added from outside.
            if (!playbackListeners.contains(listener)) {
                playbackListeners.add(listener)
            }
        }
    }

    /**
     * 移除投屏播放器的状态的监听
     */
    @MainThread
    fun removeOnCastPlayerStatusListener(listener: PlaybackListener) {
        castPlayerManager.apply {
            if (playbackListeners.contains(listener)) {
                playbackListeners.remove(listener)
            }
        }
    }

    /**
     * 设置投屏按钮
     */
    @MainThread
    fun setUpMediaRouteButton(
        activity: FragmentActivity,
        mediaRouteButton: MediaRouteButton
    ) {
        // This relies on the Cast framework's CastButtonFactory and does not use
        // mediaRouterManager.
        com.google.android.gms.cast.framework.CastButtonFactory.setUpMediaRouteButton(activity, mediaRouteButton)
    }

    /**
     * 校验投屏开关功能
     */
    fun isCastEnable(): Boolean {
        // Casting is reported as possible when either Wi-Fi or mobile data is enabled, going by
        // the helper's flags.
        return castEnableHelper.isWifiEnabled || castEnableHelper.isMobileEnabled
    }

    /**
     * 投屏设备的集合
     */
    @MainThread
    fun getCastDeviceList(): List<CastDeviceModel> {
        // The routes are copied into a new list first, so the filtering and sorting below never
        // change MediaRouter's own list.
        val mediaRouterList = arrayListOf<MediaRouter.RouteInfo>()
        try {
            mediaRouterList.addAll(mediaRouterManager.getMediaRouter().routes)
            // 只保留可用且符合选择器的路由
            for (i in mediaRouterList.size - 1 downTo 0) {
                // The loop walks backward so that removeAt does not move elements still to be
                // visited. With [A, B, C], removing B at index 1 leaves A at index 0 for the last
                // step.
                val route = mediaRouterList[i]
                if (!(route.isEnabled && route.matchesSelector(mediaRouterManager.getMediaRouteSelector()))) {
                    mediaRouterList.removeAt(i)
                }
            }
            // If anything above throws, the catch keeps whatever routes are in the list at that
            // point, and they are still mapped below.
            Collections.sort(mediaRouterList, mediaRouterManager.routeComparator)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val deviceList = arrayListOf<CastDeviceModel>()
        mediaRouterList.forEach {
            val device = CastDeviceModel()
            device.id = it.id
            device.name = it.name ?: ""
            device.description = it.description ?: ""
            device.deviceType = it.deviceType
            // A null name or description becomes "" and a null icon becomes Uri.EMPTY, so the
            // models never carry these nulls.
            device.iconUri = it.iconUri ?: Uri.EMPTY
            deviceList.add(device)
        }
        return deviceList
    }

    /**
     * 连接某个设备
     */
    @MainThread
    fun connectedDevice(
        device: CastDeviceModel,
        isStopPlay: Boolean = false,
        from: String = ""
    ) {
        try {
            // The change_device event is built while the old device is still selected, so it
            // carries the old device's type and name.
            getConnectedDevice()?.apply {
                if (id != device.id && name != device.name) {
                    getILogReporter(from).apply {
                        addParam("act", "change_device")
                    }.apply()
                }
            }
            mediaRouterManager.apply {
                // Every connect listener is told about the route being replaced before
                // selectedRoute is set to the new device.
                releaseListeners.forEach {
                    it.onDeviceRemoved(selectedRoute)
                }
                selectedRoute = device
            }
            // This event is built after the assignment, so its tag_name is the new device's name.
            getILogReporter(from).apply {
                addParam("act", "select_device")
            }.apply()
            // Only when isStopPlay is true does switching devices stop the current cast and notify
            // the switch listeners.
            if (isStopPlay) {
                handleChangeDevicePlay()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取媒体路由
     */
    @MainThread
    fun getMediaRouter(): MediaRouter {
        return mediaRouterManager.getMediaRouter()
    }

    /**
     * 获取当前选择的投屏设备
     */
    @MainThread
    fun getConnectedDevice(): CastDeviceModel? {
        return mediaRouterManager.selectedRoute
    }

    /**
     * 播放影片
     */
    @MainThread
    fun play(url: String, title: String = "video") {
        // The MIME type is worked out from the URL and passed into the full play overload.
        play(url, CastMediaMapper.getMimeType(url), title)
    }

    /**
     * 播放影片
     */
    @MainThread
    fun play(url: String, currentTime: Long, title: String = "video") {
        // Same as the short overload, plus a start position that becomes the model's currentTime.
        play(url, CastMediaMapper.getMimeType(url), title, currentTime = currentTime)
    }

    /**
     * 播放影片
     */
    @MainThread
    fun play(
        url: String,
        mimeType: String? = "",
        title: String? = "video",
        subTitle: String? = "Cast from MediaBox",
        description: String? = "Cast from MediaBox",
        currentTime: Long? = 0,
        duration: Long? = 0,
        imgUrl: String? = "",
        bigImageUrl: String? = "",
        selectedTrackUrl: String? = "",
        from: String = "",
        listener: ResultCallback? = null
    ) {
        // The selected device is mapped to a live MediaRouter route by id. If no device is
        // selected, or that route is no longer among the router's routes, nothing plays and the
        // listener is never called.
        val route = getRouteInfo()
        if (route != null) {
            val c = context!!
            val model = CastModel()
            model.url = url
            // A null or blank mimeType falls back to the type worked out from the URL.
            model.mimeType = if (mimeType.isNullOrBlank()) CastMediaMapper.getMimeType(url) else mimeType
            model.title = title ?: ""
            // A null subTitle gets the same default text as the parameter default, while null
            // title and description become "".
            model.subTitle = subTitle ?: "Cast from MediaBox"
            model.description = description ?: ""
            model.currentTime = currentTime ?: 0
            model.duration = duration ?: 0
            model.imgUrl = imgUrl ?: ""
            model.bigImageUrl = bigImageUrl ?: ""
            // The track list always holds exactly one entry, made from selectedTrackUrl, even when
            // that URL is the default "".
            val tracks = CastMediaMapper.createTrack(selectedTrackUrl)
            val arrayList = arrayListOf<CastTrackModel>()
            arrayList.add(tracks)
            model.tracks = arrayList
            play(route, model, from, listener)
        }
    }

    /**
     * 播放影片
     */
    @MainThread
    private fun play(
        routeInfo: MediaRouter.RouteInfo?,
        castModel: CastModel?,
        from: String = "",
        listener: ResultCallback? = null
    ) {
        // Null route or model ends the call quietly, without calling the listener.
        if (routeInfo != null && castModel != null) {
            // When the same media is already active on the same route, success is reported at once
            // and the cast is not started again.
            if (isCurrentPlayMedia(routeInfo, castModel)) {
                listener?.onSuccess("SUCCESS", null)
            } else {
                // The route and model are stored before casting starts, so pause, seek and the
                // other commands log this model's URL from now on.
                this@CastDeviceController.routeInfo = routeInfo
                this@CastDeviceController.castModel = castModel
                try {
                    getILogReporter(from).apply {
                        addParam("act", "cast_play")
                        addParam("item_src", castModel.url)
                    }.apply()
                    // The shared status listener is reused across casts; only its caller tag
                    // changes, and the check below keeps it registered once.
                    onCastPlayerStatusListener.apply {
                        this.from = from
                    }
                    castPlayerManager.apply {
                        if (!playbackListeners.contains(onCastPlayerStatusListener)) {
                            playbackListeners.add(onCastPlayerStatusListener)
                        }
                    }
                    // The caller's listener is wrapped, so every success or failure is logged
                    // first and then passed on unchanged.
                    castPlayerManager.startCasting(
                        routeInfo = routeInfo,
                        castModel = castModel,
                        listener = object : ResultCallback {
                            override fun onSuccess(successType: String?, successData: Bundle?) {
                                getILogReporter(from).apply {
                                    addParam("act", "cast_play_success")
                                    addParam("item_src", castModel.url)
                                    addParam("state", "0")
                                }.apply()
                                if (listener != null) {
                                    listener.onSuccess(successType, successData)
                                }
                            }

                            override fun onError(errorType: String?, statusCode: Int?, extraData: Bundle?) {
                                // The failure message comes from the "EXCEPTION" string in
                                // extraData and is "" when that key or the bundle is missing.
                                val errorMessage = extraData?.getString("EXCEPTION", "") ?: ""
                                getILogReporter(from).apply {
                                    addParam("act", "cast_play_fail")
                                    addParam("item_src", castModel.url)
                                    addParam("state", "1")
                                    addParam("msg", errorMessage)
                                }.apply()
                                if (listener != null) {
                                    listener.onError(errorType, statusCode, extraData)
                                }
                            }
                        }
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 切换设备之后，停止当前播放并通知设备切换
     */
    @MainThread
    private fun handleChangeDevicePlay() {
        castPlayerManager.apply {
            // cancelled is set on the manager before stop(), so the flag is already in place when
            // the stop request runs.
            cancelled = true
        }
        stop()
        updateCastSwitchDeviceListenerList()
    }

    /**
     * 通知设备切换的监听
     */
    private fun updateCastSwitchDeviceListenerList() {
        // Listeners are called in the order they were added, after playback has been stopped.
        onCastSwitchDeviceListenerList.forEach {
            it.onReady()
        }
    }

    /**
     * 获取轨道列表
     */
    fun getMediaTrackList(): ArrayList<CastTrackModel> {
        // With no current player this returns a new empty list.
        return castPlayerManager.currentPlayer?.getTracks() ?: arrayListOf()
    }

    /**
     * 更新轨道
     */
    @MainThread
    fun updateTracks(track: CastTrackModel, listener: ResultCallback? = null) {
        try {
            // Unlike the String overload, this one leaves castModel's track list and
            // currentSessionId unchanged.
            castPlayerManager.currentPlayer?.updateTrack(track, listener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 更新轨道
     */
    @MainThread
    fun updateTracks(trackUrl: String, listener: ResultCallback? = null) {
        // The local CastModel is updated before the player is asked to switch tracks, so
        // isHaveMediaTrack and castModel reflect the new track even if the player call fails.
        val tracks = CastMediaMapper.createTrack(trackUrl)
        updateCastTrackModel(tracks)
        // The track URL is stored as currentSessionId, and getSelectedTrackUrl returns that field.
        castPlayerManager.currentSessionId = trackUrl
        try {
            castPlayerManager.currentPlayer?.updateTrack(tracks, listener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 更新轨道
     */
    @MainThread
    fun updateTracks(tracks: ArrayList<CastTrackModel>, listener: ResultCallback? = null) {
        // Sent straight to the player with no exception handling and no change to castModel.
        castPlayerManager.currentPlayer?.updateTracks(tracks, listener)
    }

    /**
     * 更新当前投屏模型中的轨道
     */
    private fun updateCastTrackModel(track: CastTrackModel) {
        val tracks = castModel?.tracks
        // A missing or empty track list is left alone, so the new track is never added to it.
        if (tracks != null && tracks.isNotEmpty()) {
            // Tracks are matched by contentId. For example, [A, B] plus a new B2 with B's
            // contentId becomes [B2, A], and a track with no match becomes [new, A, B].
            val urlEqualTrack = tracks.find { activity -> activity.contentId == track.contentId }
            if (urlEqualTrack != null) {
                tracks.remove(urlEqualTrack)
            }
            tracks.add(0, track)
        }
    }

    /**
     * 获取当前投屏的URL
     */
    fun getCurrentCastUrl(): String {
        return castPlayerManager.getCastModel().url
    }

    /**
     * 获取当前投屏的媒体模型
     */
    fun getCurrentCastModel(): CastModel {
        return castPlayerManager.getCastModel()
    }

    /**
     * 获取当前投屏的通道类型
     */
    fun getCurrentCastDeviceType(): String {
        val id = getConnectedDevice()?.id
        // The Google Cast check is made first; otherwise an id containing the Fling provider name
        // gives "FIRE_TV", and anything else, including a null id, gives "".
        return if (CastMediaMapper.isGoogleCastDevice(id)) {
            "GOOGLE_CAST"
        } else if (id?.contains("FlingMediaRouteProviderCompat") == true) {
            "FIRE_TV"
        } else {
            ""
        }
    }

    /**
     * 获取当前投屏通道的名字
     */
    fun getCurrentCastDeviceName(): String {
        return getConnectedDevice()?.name ?: ""
    }

    /**
     * 获取当前投屏通道的Id
     */
    fun getCurrentRouteInfoId(): String {
        // This reads the route CastPlayerManager is casting to, which can differ from the device
        // that connectedDevice selected until play runs.
        return castPlayerManager.getRouteInfo()?.id ?: ""
    }

    /**
     * 获取当前投屏的通道
     */
    fun getCurrentRouteInfo(): MediaRouter.RouteInfo? {
        return castPlayerManager.getRouteInfo()
    }

    /**
     * 获取投屏的播放器类型
     */
    fun getCastPlayerType(): String {
        // stop() compares against the "GoogleCastPlayer" string returned here.
        return when (castPlayerManager.currentPlayer) {
            is GoogleCastPlayer -> {
                "GoogleCastPlayer"
            }

            is FireStickCastPlayer -> {
                "FireTvCastPlayer"
            }

            else -> {
                "DefaultCastPlayer"
            }
        }
    }

    /**
     * 获取当前播放的位置
     */
    fun getCurrentPosition(): Long {
        // With no current player, position, duration and playback state all come back as 0.
        return castPlayerManager.currentPlayer?.getCurrentPosition() ?: 0
    }

    /**
     * 获取当前总时长
     */
    fun getCurrentDuration(): Long {
        return castPlayerManager.currentPlayer?.getDuration() ?: 0
    }

    /**
     * 获取投屏的当前播放状态
     */
    fun getCurrentPlaybackState(): Int {
        return castPlayerManager.currentPlayer?.getPlaybackState() ?: 0
    }

    /**
     * 播放器是否处于空闲状态
     */
    @MainThread
    fun isIdleStatus(): Boolean {
        // 状态 1、2、3 均不视为空闲
        return getCurrentPlaybackState().let {
            // With no player the state is 0, so the player counts as idle.
            it != 3
                && it != 1
                && it != 2
        }
    }

    /**
     * 播放器是否处于播放状态
     */
    @MainThread
    fun isPlaying(): Boolean {
        // With no current player, isPlaying and isPlayAndPause return false and isCastPlayDestroy
        // returns true.
        return castPlayerManager.currentPlayer?.isPlaying() ?: false
    }

    /**
     * 播放器是否处于暂停状态
     */
    @MainThread
    fun isPause(): Boolean {
        return getCurrentPlaybackState() == 2
    }

    /**
     * 播放器是否处于暂停状态或者播放状态
     */
    @MainThread
    fun isPlayAndPause(): Boolean {
        val currentPlayback = castPlayerManager.currentPlayer
        // Being able to accept commands is what counts as playing or paused here;
        // isCurrentPlayMedia relies on this check.
        return currentPlayback?.canSendCommand() ?: false
    }

    /**
     * 获取投屏路由
     */
    private fun getRouteInfo(): MediaRouter.RouteInfo? {
        // This is a linear search by id; the return inside forEach leaves getRouteInfo itself,
        // because forEach is inline.
        val routerList = getMediaRouter().routes
        getConnectedDevice()?.apply {
            routerList.forEach {
                if (this.id == it.id) {
                    return it
                }
            }
        }
        return null
    }

    /**
     * 恢复播放
     */
    @MainThread
    fun resume(listener: ResultCallback? = null, from: String = "") {
        try {
            getILogReporter(from).apply {
                addParam("act", "play")
                // Item_src comes from the last stored castModel and is "" if nothing has been
                // played yet.
                addParam("item_src", castModel?.url ?: "")
            }.apply()
            // Every transport command is ignored when there is no current player, but its event is
            // still logged beforehand.
            castPlayerManager.currentPlayer?.resume(listener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 暂停播放
     */
    @MainThread
    fun pause(listener: ResultCallback? = null, from: String = "") {
        try {
            getILogReporter(from).apply {
                addParam("act", "pause")
                addParam("item_src", castModel?.url ?: "")
            }.apply()
            castPlayerManager.currentPlayer?.pause(listener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 停止播放
     */
    @MainThread
    fun stop(listener: ResultCallback? = null) {
        try {
            // Only for GoogleCastPlayer is the MediaRouter route unselected with
            // UNSELECT_REASON_STOPPED before the player's own stop runs. stop() is not logged.
            if (getCastPlayerType() == "GoogleCastPlayer") {
                mediaRouterManager.getMediaRouter().unselect(MediaRouter.UNSELECT_REASON_STOPPED)
            }
            castPlayerManager.currentPlayer?.stop(listener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 媒体流跳转到指定播放位置
     */
    @MainThread
    fun seek(position: Long, listener: ResultCallback? = null, from: String = "") {
        try {
            getILogReporter(from).apply {
                addParam("act", "drag_pos")
                addParam("item_src", castModel?.url ?: "")
            }.apply()
            castPlayerManager.currentPlayer?.seek(position, listener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 媒体流快进
     */
    @MainThread
    fun fastForward(listener: ResultCallback? = null, from: String = "") {
        try {
            getILogReporter(from).apply {
                addParam("act", "fast_forward")
                addParam("item_src", castModel?.url ?: "")
            }.apply()
            castPlayerManager.currentPlayer?.fastForward(listener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 媒体流快退
     */
    @MainThread
    fun rewind(listener: ResultCallback? = null, from: String = "") {
        try {
            getILogReporter(from).apply {
                addParam("act", "rewind")
                addParam("item_src", castModel?.url ?: "")
            }.apply()
            castPlayerManager.currentPlayer?.rewind(listener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 执行音量增加
     */
    @MainThread
    fun volumeUp(listener: ResultCallback? = null, from: String = "") {
        try {
            getILogReporter(from).apply {
                addParam("act", "add_volume")
                addParam("item_src", castModel?.url ?: "")
            }.apply()
            castPlayerManager.currentPlayer?.volumeUp(listener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 执行音量减少
     */
    @MainThread
    fun volumeDown(listener: ResultCallback? = null, from: String = "") {
        try {
            getILogReporter(from).apply {
                addParam("act", "decrease_volume")
                addParam("item_src", castModel?.url ?: "")
            }.apply()
            castPlayerManager.currentPlayer?.volumeDown(listener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 切换播放和暂停
     */
    @MainThread
    fun togglePlayback(from: String = "") {
        try {
            // The action is worked out before toggling, so "pause" is logged when the player was
            // playing.
            val act = if (isPlaying()) "pause" else "play"
            getILogReporter(from).apply {
                addParam("act", act)
                addParam("item_src", castModel?.url ?: "")
            }.apply()
            castPlayerManager.currentPlayer?.togglePlayPause()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 是否有媒体轨道（同样的媒体可以有不同的轨道）
     */
    fun isHaveMediaTrack(): Boolean {
        // The return inside apply leaves the function itself, and a null model or track list falls
        // through to false.
        castModel?.tracks?.apply {
            return isNotEmpty()
        }
        return false
    }

    /**
     * 获取播放器中选择轨道的URL
     */
    fun getSelectedTrackUrl(): String {
        return castPlayerManager.currentSessionId
    }

    /**
     * 播放器播放结束
     */
    @MainThread
    fun isCastPlayDestroy(): Boolean {
        // No current player counts as finished, so this returns true.
        return castPlayerManager.currentPlayer?.isReady() ?: true
    }

    /**
     * 是否已经缓存连接设备
     */
    fun isConnectedDevice(): Boolean {
        // This only checks that a device is selected, and says nothing about whether its route
        // still exists.
        return getConnectedDevice() != null
    }

    /**
     * 获取投屏路由的选择器
     */
    @MainThread
    fun getRouteSelector(): MediaRouteSelector {
        return mediaRouterManager.getMediaRouteSelector()
    }

    /**
     * 请求外部存储的写权限
     */
    @MainThread
    fun requestPermissions(activity: FragmentActivity) {
        // Runtime permission checks exist only from API 23, so on older versions nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")
            val grant = permissions.all { permission ->
                ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
            }
            if (!grant) {
                // The request code 100 comes back in the activity's onRequestPermissionsResult,
                // and the request is made only when the permission is not already granted.
                ActivityCompat.requestPermissions(activity, permissions, 100)
            }
        }
    }

    /**
     * 日志记录
     */
    private fun getILogReporter(from: String): EventBuilder {
        // Each event starts with the caller tag and the connected device's type and name. The
        // no-argument apply() that callers chain on afterwards is EventBuilder's own member, not
        // Kotlin's scope function.
        return Logger2.getReporter("cast_action").apply {
            addParam("from", from)
            addParam("item_name", getCurrentCastDeviceType())
            addParam("tag_name", getCurrentCastDeviceName())
        }
    }

    companion object {
        private const val TAG = "CastDeviceController"
        const val PLAY_TIME_OUT = 404
        const val NOT_SUPPORT = "NOT_SUPPORT"

        @Volatile
        private var INSTANCE: CastDeviceController? = null

        @JvmStatic
        fun get(): CastDeviceController {
            // Double-checked locking: the unlocked read skips synchronization after the first
            // creation, and the second read inside the lock stops two threads that race here from
            // creating two instances.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: CastDeviceController().also { INSTANCE = it }
            }
        }
    }
}
