/*
 * Serializable holder whose only member is the nested Builder. The Builder is a set of public
 * mutable fields with no methods, so options are set by direct assignment and read straight from
 * the fields.
 */
package app.player.config;

import android.view.View;

import media.encrypt.EncryptInfo;

import java.io.Serializable;

public class PlayerOptions implements Serializable {
    /**
     * Builder declares no build step and does not itself implement Serializable; its defaults come
     * only from the initialisers below.
     */
    public static final class Builder {

        public boolean recordable = false;
        public View.OnClickListener clickListener;
        public boolean doubleTapSeek;
        public EncryptInfo subtitle;
        /**
         * urls is a plain array reference, so storing one keeps the caller's array and later
         * changes to it show through.
         */
        public String[] urls;
        public String audioTrackId;
        /**
         * These two start at -1, while every other int field here starts at 0.
         */
        public int sourceType = -1, aspectMode = -1;
        public String audioPath;
        public String referrer;

        public String filePath;

        public int seekMode;
        public int rotation;
        public float speed;
        public String subtitlePath;

        public PlayerVideoInfo info;
        public String mediaSource;
        public long startPosition;
        public boolean loop = false;
        public boolean fullScreen = false;
        public boolean muted = false;
        public boolean keepScreenOn = false;
        public boolean autoPlay = false;
        public boolean hideAfterTimeout = false;
        public boolean showTimeBar = false;
        /**
         * showControls, touchEnabled, gestureEnabled and showTitle default to true; every other
         * boolean defaults to false.
         */
        public boolean showControls = true;
        public boolean showVolume = false;
        public boolean touchEnabled = true;
        public boolean showBrightness = false;
        public boolean gestureEnabled = true;
        public boolean showTitle = true;
        public int playIndex = 0;
        public PlaybackCallback listener;
        public boolean fastForward;
        public boolean isEncrypted;
        public boolean isCollection;
        public int decoderIndex;
        public String sourceName;
        public boolean lockable;
        public boolean hasLoaded;
        public String title;
        public String from;
        public String protocol;
        public String cacheKey;
        public EncryptInfo playerInfo;
        public boolean orientationOpen;
        public boolean continuousPlay;
        public boolean collection;
        public boolean showVideoList;
        public boolean showMusic;
        public boolean showFullScreenSwitch;
        public boolean isFloat;
        public boolean audioMode;
        public boolean isLocalPlay;
        public boolean backgroundPlay;
        public int startType;
        public int loopMode;
        public long startTime;
        // Read by PlayerConfig; nothing sets them yet.
        public String extra;
        public int position, activityId, videoType, surfaceType;
        public boolean showMediaControls, orientationAuto, isShowShare, isHideFullScreen, isShowTitle,
                isImmersiveSupport, handlePhoneState, isShowCollection, isLive, isResumable;
    }
}
