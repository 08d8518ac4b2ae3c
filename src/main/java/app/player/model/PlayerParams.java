/*
 * Carries the settings a player page is opened with. PlayerParamsBuilder holds the caller's
 * switches and their defaults. The ResolvedPlayerParams constructor copies every builder field and
 * fixes its own extra fields to zero, false or null. A few more switches are left for the opener
 * to set on the result. toString renders a chosen set of fields as labelled pairs joined by ", ".
 */
package app.player.model;

import android.view.ViewGroup;

import util.text.StringFormatter;
import app.player.config.PlayerVideoInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Has no fields of its own, but ResolvedPlayerParams inherits its Serializable marker. ViewGroup
 * is not Serializable, so Java serialization of the resolved params throws
 * NotSerializableException while fullContainer is non-null.
 */
public class PlayerParams implements Serializable {

    /**
     * All fields are public and mutable, so code that receives the object can overwrite any value
     * the constructor copied in.
     */
    public static class ResolvedPlayerParams extends PlayerParams {
        public int defaultHeight;
        public boolean immersiveSupport;
        /**
         * hideFullScreen and showFullScreenSwitch are copied independently, and nothing here keeps
         * them consistent with each other.
         */
        public boolean hideFullScreen;
        /**
         * Copied from the builder, where it stays 0 unless the caller sets it, because the builder
         * constructor never assigns it.
         */
        public int videoListIndex;
        public boolean orientationChange;
        /**
         * Holds the builder's own list object, not a copy, so adding to or removing from it shows
         * through both objects.
         */
        public List<PlayerVideoInfo> trackItems;
        public String mediaSourceAlt;
        /**
         * The constructor sets it to null, and the builder has no such field, so only a later
         * assignment gives it a view.
         */
        public ViewGroup fullContainer;
        /**
         * Null after construction; nothing here derives it from mediaSource or trackItems.
         */
        public String playUrl;
        public boolean continuousPlay;
        public boolean phoneStateHandle;
        /**
         * Always 0 after construction because it has no builder counterpart; playerType below is
         * handled the same way.
         */
        public int playScene;
        public boolean showSubtitle;
        public boolean showVideoList;
        public boolean showOrientationButton;
        public boolean showDownload;
        /**
         * showCollection, collection and playingFromCollection are always false after construction
         * and have no builder fields.
         */
        public boolean showCollection;
        public boolean gestureSupport;
        public int playerType;
        public boolean showMusic;
        public boolean orientationAuto;
        public boolean showFloatDialog;
        public boolean showQuality;
        public boolean collection;
        public int playEnterFlag;
        public String mediaSource;
        public boolean showDanmaku;
        public boolean showShare;
        public String from;
        public boolean orientationOpen;
        public String tag;
        public boolean showFullScreenSwitch;
        public boolean playingFromCollection;
        public boolean playerContainerChange;
        public boolean showTitle;
        /** Player switches that the opener may set after building: start muted, lock button, full screen, volume bar. */
        public boolean muted;
        public boolean lockable;
        public boolean fullScreen;
        public boolean showVolume;
        // The page is opened again for a session that plays on in the background.
        public boolean isBackgroundRecreate;
        // The playlist handed over when playback switches between the phone and a cast device.
        public List<PlayerVideoInfo> switchList;

        /**
         * Reads every builder field once and copies it. It then sets playScene, playerType and
         * defaultHeight to 0, fullContainer, mediaSourceAlt and playUrl to null, and the three
         * collection flags to false. muted, lockable, fullScreen, showVolume, isBackgroundRecreate
         * and switchList are left at Java's false or null. Later builder changes have no effect
         * here, except through the shared trackItems list.
         */
        public ResolvedPlayerParams(final PlayerParamsBuilder builder) {
            super();
            this.videoListIndex=builder.videoListIndex;
            this.playScene = 0;
            this.playerType = 0;
            this.orientationOpen = builder.orientationOpen;
            this.orientationChange = builder.orientationChange;
            this.playerContainerChange = builder.playerContainerChange;
            this.orientationAuto = builder.orientationAuto;
            this.from = builder.from;
            this.fullContainer = null;
            this.showDownload = builder.showDownload;
            this.showMusic = builder.showMusic;
            this.showShare = builder.showShare;
            this.showDanmaku = builder.showDanmaku;
            this.showFullScreenSwitch = builder.showFullScreenSwitch;
            this.hideFullScreen = builder.hideFullScreen;
            this.showTitle = builder.showTitle;
            this.showQuality = builder.showQuality;
            this.showVideoList = builder.showVideoList;
            this.defaultHeight = 0;
            this.gestureSupport = builder.gestureSupport;
            this.immersiveSupport = builder.immersiveSupport;
            this.phoneStateHandle = builder.phoneStateHandle;
            this.continuousPlay = builder.continuousPlay;
            this.showFloatDialog = builder.showFloatDialog;
            this.mediaSourceAlt = null;
            this.showCollection = false;
            this.collection = false;
            this.playingFromCollection = false;
            this.playEnterFlag = builder.playEnterFlag;
            this.playUrl = null;
            this.trackItems = builder.trackItems;
            this.mediaSource = builder.mediaSource;
            this.showSubtitle = builder.showSubtitle;
            this.showOrientationButton = builder.showOrientationButton;
            this.tag = builder.tag;
        }

        @Override
        public String toString() {
            // Appends labels and values in a fixed order. Some labels differ from the field names:
            // isShowDamaku is printed for showDanmaku, isPhoneStateChangedHandle for
            // phoneStateHandle, and mediaSource= for mediaSourceAlt. The mediaSource, trackItems,
            // playUrl, showSubtitle, showOrientationButton, showFullScreenSwitch and
            // playingFromCollection fields are not printed. Neither are the fields set after
            // construction.
            return StringFormatter.builder("playerType=").append(this.playerType)
                                                          .append(", playScene=")
                                                          .append(this.playScene)
                                                          .append(", isOrientationOpen=")
                                                          .append(this.orientationOpen)
                                                          .append(", isOrientationChange=")
                                                          .append(this.orientationChange)
                                                          .append(", isPlayerContainerChange=")
                                                          .append(this.playerContainerChange)
                                                          .append(", isOrientationAuto=")
                                                          .append(this.orientationAuto)
                                                          .append(", fullContainer=")
                                                          .append(this.fullContainer)
                                                          .append(", from=")
                                                          .append(this.from)
                                                          .append(", isShowDownload=")
                                                          .append(this.showDownload)
                                                          .append(", isShowMusic=")
                                                          .append(this.showMusic)
                                                          .append(", isShowShare=")
                                                          .append(this.showShare)
                                                          .append(", isShowDamaku=")
                                                          .append(this.showDanmaku)
                                                          .append(", isHideFullScreen=")
                                                          .append(this.hideFullScreen)
                                                          .append(", isShowTitle=")
                                                          .append(this.showTitle)
                                                          .append(", isShowQuality=")
                                                          .append(this.showQuality)
                                                          .append(", isShowVideoList=")
                                                          .append(this.showVideoList)
                                                          .append(", defaultHeight=")
                                                          .append(this.defaultHeight)
                                                          .append(", isGestureSupport=")
                                                          .append(this.gestureSupport)
                                                          .append(", isImmersiveSupport=")
                                                          .append(this.immersiveSupport)
                                                          .append(", videoListIndex=")
                                                          .append(this.videoListIndex)
                                                          .append(", isContinuousPlay=")
                                                          .append(this.continuousPlay)
                                                          .append(", isShowFloatDialog=")
                                                          .append(this.showFloatDialog)
                                                          .append(", mediaSource=")
                                                          .append(this.mediaSourceAlt)
                                                          .append(", isCollection=")
                                                          .append(this.collection)
                                                          .append(", isShowCollection=")
                                                          .append(this.showCollection)
                                                          .append(", isPhoneStateChangedHandle=")
                                                          .append(this.phoneStateHandle)
                                                          .append(", playEnterFlag=")
                                                          .append(this.playEnterFlag)
                                                          .append(", tag=")
                                                          .append(this.tag)
                                                          .toString();
        }
    }

    /**
     * A mutable holder the caller fills field by field before passing it to the
     * ResolvedPlayerParams constructor; no combination of values is rejected.
     */
    public static final class PlayerParamsBuilder {
        public boolean showDanmaku;
        public boolean orientationAuto;
        public boolean continuousPlay;
        public boolean showOrientationButton;
        public boolean immersiveSupport;
        public boolean showDownload;
        public boolean hideFullScreen;
        public boolean playerContainerChange;
        public boolean showQuality;
        public int videoListIndex;
        public List<PlayerVideoInfo> trackItems;
        public boolean showFloatDialog;
        public String mediaSource;
        public boolean orientationChange;
        public boolean showMusic;
        public boolean orientationOpen;
        public String from;
        public boolean phoneStateHandle;
        public int playEnterFlag;
        public boolean showShare;
        public boolean showSubtitle;
        public String tag;
        public boolean gestureSupport;
        public boolean showVideoList;
        public boolean showFullScreenSwitch;
        public boolean showTitle;

        /**
         * Of the fourteen flags set here, only showTitle and gestureSupport are true. Fields not
         * assigned keep Java defaults: videoListIndex and playEnterFlag are 0, the three
         * orientation flags are false, and trackItems, mediaSource, from and tag are null.
         */
        public PlayerParamsBuilder() {
            super();
            this.showDownload = false;
            this.showMusic = false;
            this.showShare = false;
            this.showDanmaku = false;
            this.hideFullScreen = false;
            this.showTitle = true;
            this.showQuality = false;
            this.showVideoList = false;
            this.showFullScreenSwitch = false;
            this.gestureSupport = true;
            this.immersiveSupport = false;
            this.phoneStateHandle = false;
            this.continuousPlay = false;
            this.showFloatDialog = false;
        }
    }
}
