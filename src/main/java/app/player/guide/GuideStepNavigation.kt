/*
 * Runs a multi-step new-user guide for the video player: startNewUserGuide builds an ordered list
 * of guide steps from playback feature checks, then reads the stored step in a coroutine and shows
 * it, sometimes after a rotate guide. nextGuide moves to the next list entry, stores its stepIndex
 * and shows it. The steps list, guideShown flag, orientationListener and cached video size are
 * shared by all methods, and the stored values "sp_key_cur_guide_step" and "sp_key_finish_guide"
 * persist progress. startNewUserGuide must run first, because until it fills steps, indexOfStep
 * returns -1 and no guide can be found.
 */
package app.player.guide

import android.content.Context
import android.view.OrientationEventListener
import android.view.Surface
import android.view.ViewGroup
import android.view.WindowManager
import app.util.AppUtils
import app.common.CommonEnv
import app.media.player.apollo.ApolloHelper
import app.player.controller.VideoPlayerPresenter
import app.guide.step.BackToVideoGuide
import app.guide.step.BaseGuide
import app.guide.step.CongratulationsGuide
import app.guide.step.EqualizerGuide
import app.guide.step.FastForwardGuide
import app.guide.step.FloatGuide
import app.guide.step.MoreMenuGuide
import app.guide.step.MusicBubbleGuide
import app.guide.step.RotateGuide
import app.guide.step.ScreenGuide
import app.guide.step.SpeedGuide
import app.guide.step.SpeedRateGuide
import app.player.model.PlaybackCallback
import app.service.ServiceLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 管理引导步骤流转和导航逻辑的单例对象
 *
 * 职责包括：
 * - 初始化和管理引导步骤列表
 * - 控制新用户引导的启动
 * - 处理方向切换（横屏/竖屏）逻辑
 * - 引导信息的显示与隐藏
 * - 视频元数据相关处理
 * - 保存引导步骤进度
 */
internal object GuideStepNavigation {

    // 引导步骤对象列表
    internal var steps = mutableListOf<BaseGuide>()

    // 引导是否已经显示
    private var guideShown = false

    // 设备方向监听器
    internal var orientationListener: OrientationEventListener? = null

    // 记录视频宽度
    private var videoWidth = 0

    // 记录视频高度
    private var videoHeight = 0

    // 记录视频旋转角度
    private var videoRotation = 0

    // 上次显示引导的时间
    internal var lastShowTime: Long? = null

    // 检查是否应该显示引导
    @JvmStatic
    fun shouldShowGuide(sessionTag: String): Boolean {
        // 如果引导已经显示过，检查当前步骤是否在允许范围内
        if (guideShown) {
            // In replay mode the stored step must sit at list position 0 or 1. An unmatched value
            // gives -1, which also passes; a step stored for the third entry gives 2 and fails.
            val current = AppUtils.getInt("sp_key_cur_guide_step")
            return indexOfStep(current) <= 1
        }

        val callback = ServiceLocator.get(PlaybackCallback::class.java)

        if (callback.isShareAndGuideEnabled()) {
            // Continues only when shouldSkipGuide returns true, meaning the player type is not an
            // Apollo source or is an Apollo fallback; otherwise the guide is refused.
            if (!shouldSkipGuide(sessionTag)) {
                return false
            }
            // 本地未完成引导时显示
            if (!AppUtils.getValue("sp_key_finish_guide", false)) {
                // True only when the finish flag has not been stored. A finished guide falls
                // through to false.
                return true
            }
        } else {
            // 直接标记引导已完成
            AppUtils.putValue("sp_key_finish_guide", true)
        }
        return false
    }

    // 判断是否是第一个需要引导的步骤
    @JvmStatic
    fun isFirstGuideStep(sessionTag: String): Boolean {
        if (!shouldShowGuide(sessionTag)) return false
        val cur = AppUtils.getInt("sp_key_cur_guide_step")
        val index = indexOfStep(cur)
        // Unlike the replay branch of shouldShowGuide, an unmatched step (-1) is excluded here.
        return index in 0..1
    }

    // 当前屏幕是否是竖屏
    internal fun isPortrait(): Boolean {
            val windowsManager =
                CommonEnv.getContext().getSystemService(
                    Context.WINDOW_SERVICE
                ) as WindowManager
            val rotation = windowsManager.defaultDisplay.rotation
            // Rotation is measured from the display's natural orientation. Here 0 and 180 count as
            // portrait, and 90 and 270 as landscape.
            val isPort = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
            return isPort
    }

    // 获取当前引导步骤
    internal suspend fun curStep(): Int = withContext(Dispatchers.IO) {
        AppUtils.getInt("sp_key_cur_guide_step")
    }

    // 保存当前引导步骤
    internal suspend fun saveStep(value: Int): Unit = withContext(Dispatchers.IO) {
        AppUtils.putInt("sp_key_cur_guide_step", value)
    }

    // 获取当前步骤对应的引导
    private suspend fun getGuideCurrentStep(): BaseGuide? = withContext(Dispatchers.IO) {
        // getOrNull turns an unmatched stored step (index -1) into null, so callers return early.
        steps.getOrNull(indexOfStep(AppUtils.getInt("sp_key_cur_guide_step")))
    }

    // 显示引导步骤
    private suspend fun showGuide(container: ViewGroup, guide: BaseGuide) {
        // lastShowTime is stamped only for the guide whose stepIndex is 0.
        if (guide.stepIndex == 0) {
            lastShowTime = System.currentTimeMillis()
        }

        withContext(Dispatchers.Main) {
            try {
                // Any earlier orientation listener is stopped and dropped before the next guide is
                // drawn. A failure to disable is only logged.
                orientationListener?.disable()
            } catch (e: Exception) {
                AppUtils.logError("GuideStepNavigation", "sensors disable fail", e)
            }
            orientationListener = null
            val finished = withContext(Dispatchers.IO) {
                AppUtils.getValue("sp_key_finish_guide", false)
            }
            // 已完成引导且不是重新展示时不显示
            if (!finished || guideShown) {
                guide.resetGuide(container)
            }
        }

    }

    // 检查是否应该跳过引导
    private fun shouldSkipGuide(sessionTag: String): Boolean {
        val presenter = VideoPlayerPresenter.getOrCreate(sessionTag)
        // Without a playerWrapper, the type 0 is checked instead.
        val videoSource = presenter.playerWrapper?.playerType ?: 0
        return !ApolloHelper.isApolloSource(videoSource) || ApolloHelper.isApolloFallback(
            videoSource
        )
    }

    // 清理引导步骤显示
    @JvmStatic
    fun clearGuide(contentView: ViewGroup) {
        hideAllSteps(contentView)

        // 取消方向监听
        orientationListener?.disable()
        orientationListener = null
    }

    // 显示当前引导步骤
    private fun showCurrentGuide(contentView: ViewGroup) {
        // Does nothing when the stored step matches no list entry.
        GlobalScope.launch(Dispatchers.Main) {
            val guide = getGuideCurrentStep() ?: return@launch
            showGuide(contentView, guide)
        }
    }

    // 根据步骤值查找引导在列表中的位置（取最后一个匹配项）
    internal fun indexOfStep(stepIndex: Int): Int {
        var result = -1
        // The loop never breaks, so the last match wins. If entries at positions 2 and 5 share
        // stepIndex 3, the result is 5.
        steps.forEachIndexed { index, step ->
            if (step.stepIndex == stepIndex) {
                result = index
            }
        }
        return result
    }

    // 启动新用户引导流程
    @JvmStatic
    fun startNewUserGuide(
        sessionTag: String,
        contentView: ViewGroup,
        videoWidth: Int,
        videoHeight: Int,
        videoRotation: Int
    ) {
        val presenter = VideoPlayerPresenter.getOrCreate(sessionTag)
        val config = VideoPlayerPresenter.getOrCreate(sessionTag)
        // 创建新的步骤列表
        val newSteps = mutableListOf<BaseGuide>()

        // 依次添加所有引导步骤
        newSteps.clear()

        // 1. 添加屏幕引导步骤
        newSteps.add(ScreenGuide(sessionTag))

        // 2. 添加快进步骤
        newSteps.add(FastForwardGuide(sessionTag))

        // 3. 如果开启后台播放，添加悬浮窗引导步骤
        val playback = ServiceLocator.get(PlaybackCallback::class.java)
        // Optional steps make the list length and positions vary, which is why progress is stored
        // as stepIndex and mapped back through indexOfStep.
        if (playback.isBackgroundPlayEnabled()) {
            newSteps.add(FloatGuide(sessionTag))
        }

        // 4. 如果可以切换横竖屏且不是 YouTube 视频，添加音频气泡和返回视频引导
        val isLocal = config.canSwitchOrientation && !config.isYoutubeVideo()
        if (isLocal) {
            newSteps.add(MusicBubbleGuide(sessionTag))
            newSteps.add(BackToVideoGuide(sessionTag))
        }

        // 5. 添加速度引导步骤
        newSteps.add(SpeedGuide(sessionTag))

        // 6. 添加速度速率引导步骤
        newSteps.add(SpeedRateGuide(sessionTag))

        // 7. 如果站点支持，添加均衡器引导步骤
        if (playback.isEqualizerItemEnabled()) {
            newSteps.add(EqualizerGuide(sessionTag))
        }

        // 8. 添加更多菜单引导步骤
        newSteps.add(MoreMenuGuide(sessionTag))

        // 9. 如果静音，添加祝贺引导步骤
        if (playback.isMuted()) {
            newSteps.add(CongratulationsGuide(sessionTag))
        }

        // 更新步骤列表
        steps = newSteps

        // 记录视频尺寸和旋转角度，供判断是否需要转屏引导
        if (videoWidth > 0 && videoHeight > 0) {
            this.videoWidth = videoWidth
            this.videoHeight = videoHeight
            this.videoRotation = videoRotation
        }

        // null is passed as the container to every step's disableOrientation.
        hideAllSteps(null)


        GlobalScope.launch {
            // 检查是否应该显示引导；不显示直接返回
            if (!shouldShowGuide(sessionTag)) {
                return@launch
            }

            var cur = curStep()

            // 当前步骤为 4 或 6 时直接进入下一步
            if (cur == 4 || cur == 6) {
                // A stored 4 becomes 5, and 6 becomes 7, saved before the lookup. If no entry has
                // that stepIndex, nothing is shown.
                cur++
                saveStep(cur)
            }

            // 获取当前步骤
            val guide = getGuideCurrentStep() ?: return@launch

            // 如有需要先展示“转屏”指引，其他直接进入当前引导
            val isRotation = needsRotationGuide(sessionTag)
            val index = indexOfStep(guide.stepIndex)
            // The rotate guide is considered only for the first two positions, a portrait screen,
            // and a video that needsRotationGuide returns false for.
            val showRotation = index < 2 && isPortrait() && !isRotation

            if (showRotation) {
                val rotateGuide = RotateGuide(presenter.sessionTag)
                // The rotate guide is shown first, and its onRotated callback shows the stored
                // guide in a new coroutine.
                rotateGuide.onRotated = {
                    GlobalScope.launch {
                        showGuide(contentView, guide)
                    }
                }
                showGuide(contentView, rotateGuide)
            } else {
                // 显示当前步骤
                showGuide(contentView, guide)
            }
        }
    }

    // 重置并显示当前引导步骤
    @JvmStatic
    fun resetShowGuide(sessionTag: String, contentView: ViewGroup) {
        hideAllSteps(null)

        GlobalScope.launch(Dispatchers.Main) {
            // Progress restarts at step 0 before the finish flag is read.
            saveStep(0)

            val finished = withContext(Dispatchers.IO) {
                AppUtils.getValue("sp_key_finish_guide", false)
            }

            // guideShown is set unless the guide is unfinished and shouldSkipGuide returns true.
            if (!finished && shouldSkipGuide(sessionTag)) {
            } else {
                guideShown = true
            }

            // 如有需要先展示“转屏”指引，其他直接进入当前引导
            val isRotation = needsRotationGuide(sessionTag)
            // Unlike startNewUserGuide, there is no list-position check here.
            val showRotation = isPortrait() && !isRotation
            if (showRotation) {
                val rotateGuide = RotateGuide(sessionTag)
                rotateGuide.onRotated = {
                    showCurrentGuide(contentView)
                }
                showGuide(contentView, rotateGuide)
            } else {
                showCurrentGuide(contentView)
            }
        }
    }

    // 判断当前视频是否需要旋转（转屏说明）
    private fun needsRotationGuide(sessionTag: String): Boolean {
        val presenter = VideoPlayerPresenter.getOrCreate(sessionTag)
        val info = presenter.videoInfo
        // Without video info, or for a "youtube" source, the result is false, so a portrait screen
        // gets the rotate guide.
        if (info == null || "youtube" == info.mediaSource) return false

        var rotation: Int
        var width: Int
        var height: Int

        // Cached dimensions from startNewUserGuide take precedence over the presenter's videoInfo.
        if (videoHeight > 0 && videoWidth > 0) {
            width = videoWidth
            height = videoHeight
            rotation = videoRotation
        } else {
            width = info.width
            height = info.height
            rotation = info.rotationDegrees
        }
        // For example, 1080x1920 at 0 gives true, 1920x1080 at 0 gives false, any size at 90 gives
        // true, and an angle like 45 gives false.
        return when (rotation) {
            0, 180 -> width < height
            90, 270 -> true
            else -> false
        }
    }

    // 切换到下一个引导步骤
    @JvmStatic
    fun nextGuide(sessionTag: String, contentView: ViewGroup, step: Int) {
        if (!shouldShowGuide(sessionTag)) {
            return
        }

        GlobalScope.launch(Dispatchers.Main) {
            val cur = curStep()
            // Acts only when the caller's step equals the stored step, so a repeated call for an
            // already advanced step is dropped.
            if (cur != step) {
                return@launch
            }

            val index = indexOfStep(cur)
            if (index < 0) return@launch
            // On the last entry nothing happens and the stored step is left unchanged.
            if (index >= steps.size - 1) {
                return@launch
            }

            val currentGuide = steps[index]
            currentGuide.disableOrientation(contentView)

            val nextIndex = index + 1

            val guide = steps[nextIndex]

            val nextStep = guide.stepIndex
            // The next entry's stepIndex is stored, not its list position.
            saveStep(nextStep)

            // Rechecked after saving. In replay mode, moving to position 2 makes shouldShowGuide
            // false, so the step is stored but not shown.
            if (!shouldShowGuide(sessionTag)) {
                return@launch
            }

            showGuide(contentView, guide)
        }
    }

    // 隐藏所有引导步骤
    private fun hideAllSteps(contentView: ViewGroup?) {
        // Every step receives the same container, which may be null.
        steps.forEach { step ->
            step.disableOrientation(contentView)
        }
    }
}
