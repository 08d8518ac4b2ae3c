/*
 * Holds a flat, mutable set of playback settings for one player, copied field by field from a
 * PlayerOptions.Builder when it is constructed. Most fields take the builder value of the same
 * meaning, some under a different name. playScene, movieId, videoId, ccUrl, fullContainer and
 * defaultHeight start from fixed values instead. All fields are public, so other code can change
 * them directly, and toString renders a selection of them as one text line.
 */
package app.player.config;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import media.encrypt.EncryptInfo;

public class PlayerConfig extends PlayerOptions {
    public String ccUrl;
    public String from;
    public String movieId;
    public String videoId;
    public String protocol;
    public String referrer;
    public String subtitleUrl;
    public EncryptInfo subtitle;
    public PlayerVideoInfo playItem;
    public String[] urls;
    public String title;
    public String extra;
    public String mediaSource;
    public PlaybackCallback wrapperCallback;
    public View.OnClickListener clickListener;
    public int playScene;
    public int playerType;
    public int taskId;
    public int videoType;

    public int defaultHeight;
    public int position;
    public int surfaceType;
    public long startTime;
    public float speedRate;
    public boolean playerContainerChange;
    public boolean orientationChange;
    public int loopMode;
    public boolean isHideFullScreen;
    public boolean isLooping;
    public boolean isMute;
    public boolean isLive;
    public boolean isShowShare;
    public boolean isShowVideoList;
    public boolean isCollection;
    public boolean isShowCollection;
    public boolean isResumable;
    public boolean isShowMusic;
    public boolean isGestureSupport;
    public boolean isImmersiveSupport;
    public boolean orientationAuto;
    public boolean isShowTitle;
    public boolean isPhoneStateChangedHandle;
    public boolean orientationOpen;
    public boolean isAutoPlay;
    public boolean audioMode;
    public boolean isEncrypted;
    public ViewGroup fullContainer;

    /**
     * Reads each builder field it uses once, so later changes to the builder do not reach this
     * object. Arrays and objects such as urls, playItem and the callbacks are shared references,
     * not copies.
     */
    public PlayerConfig(PlayerOptions.Builder builder) {
        this.playItem = builder.info;
        // These values are not taken from the builder: the play scene starts at 0, and there is no
        // movie or video id.
        this.playScene = 0;
        // playerType is copied from builder.sourceType.
        this.playerType = builder.sourceType;
        this.urls = builder.urls;
        this.movieId = null;
        this.videoId = null;
        this.wrapperCallback = builder.listener;
        this.clickListener = builder.clickListener;
        // orientationChange and playerContainerChange take builder fields with other names.
        this.orientationOpen = builder.orientationOpen;
        this.orientationChange = builder.showTitle;
        this.playerContainerChange = builder.showMediaControls;
        this.orientationAuto = builder.orientationAuto;
        this.title = builder.title;
        this.position = builder.position;
        this.from = builder.from;
        this.extra = builder.extra;
        // Starts without a full-screen container; ccUrl and defaultHeight below are likewise fixed
        // at null and 0.
        this.fullContainer = null;
        this.isShowMusic = builder.showMusic;
        this.isShowShare = builder.isShowShare;
        this.isHideFullScreen = builder.isHideFullScreen;
        // taskId comes from builder.activityId.
        this.taskId = builder.activityId;
        this.videoType = builder.videoType;
        this.isShowTitle = builder.isShowTitle;
        this.ccUrl = null;
        this.isShowVideoList = builder.showVideoList;
        this.defaultHeight = 0;
        // Several flags take renamed builder fields: gestureEnabled, handlePhoneState and loop
        // become isGestureSupport, isPhoneStateChangedHandle and isLooping.
        this.isGestureSupport = builder.gestureEnabled;
        this.isImmersiveSupport = builder.isImmersiveSupport;
        this.isPhoneStateChangedHandle = builder.handlePhoneState;
        this.surfaceType = builder.surfaceType;
        // startTime comes from builder.startPosition.
        this.startTime = builder.startPosition;
        this.isLooping = builder.loop;
        this.mediaSource = builder.mediaSource;
        this.loopMode = builder.loopMode;
        this.isMute = builder.muted;
        // speedRate comes from builder.speed, and isMute above comes from builder.muted.
        this.speedRate = builder.speed;
        this.isCollection = builder.isCollection;
        this.isShowCollection = builder.isShowCollection;
        this.isLive = builder.isLive;
        // subtitleUrl is the builder's subtitlePath; the EncryptInfo for the subtitle is stored
        // next to it.
        this.subtitleUrl = builder.subtitlePath;
        this.subtitle = builder.subtitle;
        this.isAutoPlay = builder.autoPlay;
        this.protocol = builder.protocol;
        this.isResumable = builder.isResumable;
        this.referrer = builder.referrer;
        this.audioMode = builder.audioMode;
        this.isEncrypted = builder.isEncrypted;
    }

    @NonNull
    @Override
    public String toString() {
        // Lists only some fields. playItem, extra, both subtitle fields, isLooping, isLive,
        // isAutoPlay, isResumable, referrer, audioMode and isEncrypted are left out.
        return "playerType=" + this.playerType + ", playScene=" + this.playScene + ", urls=" + this.urls + ", orientationOpen=" + this.orientationOpen + ", orientationChange=" + this.orientationChange + ", playerContainerChange=" + this.playerContainerChange + ", orientationAuto=" + this.orientationAuto + ", position=" + this.position + ", ccUrl=" + this.ccUrl + ", movieId=" + this.movieId + ", fullContainer=" + this.fullContainer + ", wrapperCallback=" + this.wrapperCallback + ", clickListener=" + this.clickListener + ", title=" + this.title + ", from=" + this.from + ", isShowMusic=" + this.isShowMusic + ", isShowShare=" + this.isShowShare + ", isHideFullScreen=" + this.isHideFullScreen + ", taskId=" + this.taskId + ", videoType=" + this.videoType + ", isShowTitle=" + this.isShowTitle + ", isShowVideoList=" + this.isShowVideoList + ", defaultHeight=" + this.defaultHeight + ", isGestureSupport=" + this.isGestureSupport + ", isImmersiveSupport=" + this.isImmersiveSupport + ", isPhoneStateChangedHandle=" + this.isPhoneStateChangedHandle + ", videoId=" + this.videoId + ", startTime=" + this.startTime + ", mediaSource=" + this.mediaSource + ", isMute=" + this.isMute + ", loopMode=" + this.loopMode + ", speedRate=" + this.speedRate + ", isCollection=" + this.isCollection + ", isShowCollection=" + this.isShowCollection + ", surfaceType=" + this.surfaceType + ", protocol=" + this.protocol;
    }
}
