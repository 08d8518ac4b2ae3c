/*
 * Track query contract that PlayerStateUtils.isReady accepts, covering selection, availability
 * checks and grouped tracks.
 */
package app.player.qt;

import media.metadata.TrackGroup2;

public interface TrackInfoHelper {
    //是否支持调整轨道
    boolean selectTrack(String trackId);

    //是否有字幕
    boolean hasTextTrack();

    //是否有轨道信息
    boolean hasVideoTrack();

    //轨道是否可用
    boolean isTrackAvailable(String trackId);

    //获取轨道组
    TrackGroup2 getTrackGroups();
}
