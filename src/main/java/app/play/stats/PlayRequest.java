/*
 * Describes one playback request. A Builder collects fields, with defaults, as plain public
 * assignments, and the nested Request copies them in its constructor. Request extends the outer
 * PlayRequest, which itself declares no members. The reporters read several of its fields: urls,
 * isPureAudioMode, mediaSource, protocol and playSessionId. Builder offers no build method, so a
 * Request is made with new Request(builder) after the builder's fields are set.
 */
package app.play.stats;

import android.view.ViewGroup;

import app.player.config.PlayerEventAdapter;
import media.encrypt.EncryptInfo;

import java.util.Arrays;
import java.util.Map;

public class PlayRequest {

    public static class Request extends PlayRequest {
        public boolean exoEnable;
        public boolean orientationChange;
        public boolean playerContainerChange;
        public boolean orientationAuto;
        public Map<String, String> httpHeaders;
        /**
         * Copied by reference from the Builder, so later changes to the array's elements are seen
         * through both. The reporters read urls.length, so it must be non-null before they run.
         */
        public String[] urls;
        /**
         * Not filled by the constructor. It stays null unless assigned directly on the Request.
         */
        public String[] extraUrls;
        public int position;
        public String ccUrl;
        public String movieId;
        // the danmaku model's request key (MediaPlayerManager.startDanmaku)
        public String danmakuTitle;
        public String mediaSource;
        public boolean orientationOpen;
        public boolean isPureAudioMode;
        public int surfaceType;
        public int audioVisualizeMode;
        public boolean phoneStateHandle;
        public boolean headsetHandle;
        public EncryptInfo encryptInfo;
        public boolean videoToAudio;
        public ViewGroup fullContainer;
        public String protocol;
        public boolean needControllerViewMan;
        public boolean isWebViewPauseTimers;
        public boolean needCoreBuffProg;
        public boolean indexDecrypted;
        public boolean ffmpegParseEnable;
        /**
         * Not filled by the constructor and absent from Builder, so it must be assigned on the
         * Request itself. The reporters send it as "play_session_id".
         */
        public String playSessionId;
        public boolean fixedFullscreen;
        public int playerType;
        public PlayerEventAdapter callBack;

        /**
         * Copies the builder's fields one by one. extraUrls, danmakuTitle and playSessionId are
         * not copied and keep their Java defaults. Arrays, maps and objects are shared with the
         * builder, not copied.
         */
        public Request(Builder builder) {
            this.playerType = builder.playerType;
            this.urls = builder.urls;
            this.callBack = builder.callBack;
            this.exoEnable = builder.exoEnable;
            this.orientationChange = builder.orientationChange;
            this.playerContainerChange = builder.playerContainerChange;
            this.orientationOpen = builder.orientationOpen;
            this.orientationAuto = builder.orientationAuto;
            this.httpHeaders = builder.httpHeaders;
            this.position = builder.position;
            this.ccUrl = builder.ccUrl;
            this.fullContainer = builder.fullContainer;
            this.movieId = builder.movieId;
            this.mediaSource = builder.mediaSource;
            this.isPureAudioMode = builder.isPureAudioMode;
            this.surfaceType = builder.surfaceType;
            this.audioVisualizeMode = builder.audioVisualizeMode;
            this.phoneStateHandle = builder.phoneStateHandle;
            this.headsetHandle = builder.headsetHandle;
            this.encryptInfo = builder.encryptInfo;
            this.fixedFullscreen = builder.fixedFullscreen;
            this.videoToAudio = builder.videoToAudio;
            this.protocol = builder.protocol;
            this.needControllerViewMan = builder.needControllerViewMan;
            this.isWebViewPauseTimers = builder.isWebViewPauseTimers;
            this.needCoreBuffProg = builder.needCoreBuffProg;
            this.indexDecrypted = builder.indexDecrypted;
            this.ffmpegParseEnable = builder.ffmpegParseEnable;
        }

        @Override
        public String toString() {
            return new StringBuilder()
                    .append("playerType=").append(this.playerType)
                    .append(", exoEnable=").append(this.exoEnable)
                    .append(", orientationChange=").append(this.orientationChange)
                    .append(", playerContainerChange=").append(this.playerContainerChange)
                    .append(", orientationAuto=").append(this.orientationAuto)
                    .append(", position=").append(this.position)
                    .append(", ccUrl=").append(this.ccUrl)
                    .append(", movieId=").append(this.movieId)
                    .append(", fullContainer=").append(this.fullContainer)
                    .append(", mediaSource=").append(this.mediaSource)
                    .append(", urls=").append(Arrays.toString(this.urls))
                    .append(", callBack=").append(this.callBack)
                    .append(", httpHeaders=").append(this.httpHeaders)
                    .append(", orientationOpen=").append(this.orientationOpen)
                    .append(", isPureAudioMode=").append(this.isPureAudioMode)
                    .append(", surfaceType=").append(this.surfaceType)
                    .append(", audioVisualizeMode=").append(this.audioVisualizeMode)
                    .append(", phoneStateInternalHandle=").append(this.phoneStateHandle)
                    .append(", headsetHandle=").append(this.headsetHandle)
                    .append(", encryptIndex=").append(this.encryptInfo != null ? this.encryptInfo.toString() : "null")
                    .append(",videoToAudio=").append(this.videoToAudio)
                    .append(", protocol=").append(this.protocol)
                    .append(", needControllerViewMan=").append(this.needControllerViewMan)
                    .append(", isWebViewPauseTimers=").append(this.isWebViewPauseTimers)
                    .append(", needCoreBuffProg=").append(this.needCoreBuffProg)
                    .append(", indexDecrypted=").append(this.indexDecrypted)
                    .append(", ffmpegParseEnable=").append(this.ffmpegParseEnable)
                    .append(", fixedFullscreen=").append(this.fixedFullscreen)
                    .toString();
        }
    }

    /**
     * A mutable holder whose public fields are set directly before being passed to the Request
     * constructor. A builder can be reused, but each Request made from it shares the same urls
     * array and header map.
     */
    public final static class Builder {
        public PlayerEventAdapter callBack;
        /**
         * Defaults differ from Java's zero values only where they are set to true. These are
         * exoEnable, headsetHandle, needControllerViewMan, isWebViewPauseTimers and
         * ffmpegParseEnable. Every other flag starts false, every int starts at 0, and every
         * reference starts null.
         */
        public boolean exoEnable = true;
        public boolean orientationChange = false;
        public boolean playerContainerChange = false;
        public boolean orientationOpen = false;
        public boolean orientationAuto = false;
        public Map<String, String> httpHeaders;
        public String[] urls;
        /**
         * Left at 0 unless set, and copied unchanged into Request.position.
         */
        public int position;
        public String ccUrl;
        public ViewGroup fullContainer;
        public String movieId;
        public String mediaSource;
        public boolean isPureAudioMode = false;
        public int playerType;
        public int surfaceType = 0;
        public int audioVisualizeMode = 0;
        public boolean phoneStateHandle = false;
        public boolean headsetHandle = true;
        public boolean fixedFullscreen = false;
        public EncryptInfo encryptInfo;
        public boolean videoToAudio = false;
        public String protocol;
        public boolean needControllerViewMan = true;
        public boolean isWebViewPauseTimers = true;
        public boolean needCoreBuffProg = false;
        public boolean indexDecrypted = false;
        public boolean ffmpegParseEnable = true;
    }
}
