package player.exo.source;

import android.text.TextUtils;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import e.k.a.c.s0;
import app.player.qt.TrackInfoHelper;
import media.metadata.TrackEntry;
import media.metadata.TrackGroup2;
import app.log2.BitmapCapture;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists video and text tracks from the selector's mapped track info as TrackGroup2 and applies
 * selections by track id.
 */
public class TrackSelectorWrapper implements TrackInfoHelper {
    public DefaultTrackSelector trackSelector;
    public s0 player;
    public TrackSelectorWrapper(s0 player, DefaultTrackSelector trackSelector) {
        this.player = player;
        this.trackSelector = trackSelector;

    }
    @Override
    public boolean isAvailable() {
        // Every query below returns null, -1 or false until trackSelector.c is set.
        return null != player && trackSelector != null && trackSelector.c != null;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * Returns the first renderer that has at least one track group and reports type 1, or -1 if
     * none does.
     */
    public final int findVideoRendererIndex() {
        e.k.a.c.k1.d.a mappedTrackInfo = trackSelector.c;
        if (mappedTrackInfo == null) return -1;
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.a; rendererIndex++) {
            // Renderers with no track groups are skipped even if their type matches.
            if (mappedTrackInfo.c[rendererIndex].a != 0) {
                player.q();
                int trackType = player.c.c_3[rendererIndex].p();
                if (trackType == 1) {
                    return rendererIndex;
                }
            }
        }
        return -1;
    }

    /**
     * Same scan as findVideoRendererIndex but for type 3.
     */
    public final int findTextRendererIndex() {
        e.k.a.c.k1.d.a mappedTrackInfo = trackSelector.c;
        if (mappedTrackInfo == null) return -1;
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.a; rendererIndex++) {
            if (mappedTrackInfo.c[rendererIndex].a != 0) {
                player.q();
                int trackType = player.c.c_3[rendererIndex].p();
                if (trackType == 3) {
                    return rendererIndex;
                }
            }
        }
        return -1;
    }

    /**
     * Null when the player, selector, mapped info or a matching renderer is missing; otherwise
     * every track of every group, flattened in group order then track order.
     */
    public TrackGroup2 getVideoTracks() {
        if (null == player || trackSelector == null)
            return null;
        e.k.a.c.k1.d.a mappedTrackInfo = trackSelector.c;
        if (mappedTrackInfo == null) return null;

        int rendererIndex = findVideoRendererIndex();

        if (rendererIndex == -1) {
            return null;
        }
        String curId = null;
        player.q();
        e.k.a.c.k1.g trackSelections = player.c.t.i.c;
        // The current id comes from the first non-null active selection whose sample mime type
        // passes r_2.f; if none does, selectedVideoId stays null.
        for (int j=0; j<trackSelections.a; j++) {
            e.k.a.c.k1.f ts = trackSelections.b[j];
            if (ts != null) {
                Format fmt = ts.e();
                if (e.k.a.c.m1.r_2.f(fmt.p)) {
                    curId = fmt.b;
                    break;
                }
            }
        }
        TrackGroup2 curTracks = new TrackGroup2();
        ArrayList<TrackEntry> curGroup = new ArrayList<>();
        TrackGroupArray trackGroups = mappedTrackInfo.c[rendererIndex];
        for (int groupIndex = 0; groupIndex < trackGroups.a; groupIndex++) {
            TrackGroup trackGroup = trackGroups.b[groupIndex];
            for (int trackIndex = 0; trackIndex < trackGroup.a; trackIndex++) {
                Format trackFormat = trackGroup.b_4[trackIndex];
                TrackEntry trackEntry = new TrackEntry();
                trackEntry.id = trackFormat.b;
                trackEntry.label = trackFormat.I;
                trackEntry.name = BitmapCapture.convert(trackFormat.H);
                // Despite its name this holds the renderer's support level, not selection state.
                int trackIsSelected = mappedTrackInfo.a(rendererIndex, groupIndex, trackIndex);
                // 4: the format is handled by the renderer
                if (trackIsSelected == 4) {
                    trackEntry.supported = true;
                } else {
                    trackEntry.supported = false;
                }
                if (curId != null && curId.equals(trackFormat.b)) {
                    curTracks.selectedVideoId = trackFormat.b;
                }
                curGroup.add(trackEntry);
            }
        }
        curTracks.videoTracks = curGroup;
        return curTracks;

    }

    public TrackGroup2 getTextTracks() {
        if (null == player || trackSelector == null)
            return null;
        e.k.a.c.k1.d.a mappedTrackInfo = trackSelector.c;
        if (mappedTrackInfo == null) return null;

        int rendererIndex = findTextRendererIndex();

        if (rendererIndex == -1) {
            return null;
        }
        String curId = null;
        player.q();
        e.k.a.c.k1.g trackSelections = player.c.t.i.c;
        for (int j=0; j<trackSelections.a; j++) {
            e.k.a.c.k1.f ts = trackSelections.b[j];
            if (ts != null) {
                Format fmt = ts.e();
                // Text selections are matched by r_2.g or by a top-level mime type of
                // "application".
                if (e.k.a.c.m1.r_2.g(fmt.p) || "application".equals(e.k.a.c.m1.r_2.d(fmt.p))) {
                    curId = fmt.b;
                    break;
                }
            }
        }
        TrackGroup2 curTracks = new TrackGroup2();
        ArrayList<TrackEntry> curGroup = new ArrayList<>();
        TrackGroupArray trackGroups = mappedTrackInfo.c[rendererIndex];
        for (int groupIndex = 0; groupIndex < trackGroups.a; groupIndex++) {
            TrackGroup trackGroup = trackGroups.b[groupIndex];
            for (int trackIndex = 0; trackIndex < trackGroup.a; trackIndex++) {
                Format trackFormat = trackGroup.b_4[trackIndex];
                TrackEntry trackEntry = new TrackEntry();
                trackEntry.id = trackFormat.b;
                trackEntry.label = trackFormat.I;
                trackEntry.name = BitmapCapture.convert(trackFormat.H);
                int trackIsSelected = mappedTrackInfo.a(rendererIndex, groupIndex, trackIndex);
                // 4: the format is handled by the renderer
                if (trackIsSelected == 4) {
                    trackEntry.supported = true;
                } else {
                    trackEntry.supported = false;
                }
                if (curId != null && curId.equals(trackFormat.b)) {
                    curTracks.selectedTextId = trackFormat.b;
                }
                curGroup.add(trackEntry);
            }
        }
        curTracks.textTracks = curGroup;
        return curTracks;

    }

    /**
     * When one side is null the other is returned unchanged, so the result is null only if both
     * are.
     */
    @Override
    public TrackGroup2 getTrackInfo() {
        TrackGroup2 videoTracks = getVideoTracks();
        TrackGroup2 textTracks = getTextTracks();

        if(null == textTracks){
            return videoTracks;
        }
        if(null == videoTracks){
            return textTracks;
        }
        videoTracks.textTracks = textTracks.textTracks;
        videoTracks.selectedTextId = textTracks.selectedTextId;
        return videoTracks;
    }

    /**
     * Returns true without changes if id is already selected; otherwise replaces this renderer's
     * settings and returns true even when no track has that id.
     */
    @Override
    public boolean selectVideoTrack(String id) {
        if (!TextUtils.isEmpty(id) && trackSelector != null) {
            e.k.a.c.k1.d.a mappedTrackInfo = trackSelector.c;
            if (mappedTrackInfo == null) return false;

            TrackGroup2 curTrack = getVideoTracks();
            if (curTrack != null && id.equals(curTrack.selectedVideoId)) {
                return true;
            }
            int rendererIndex = findVideoRendererIndex();
            if (rendererIndex == -1) {
                return false;
            }
            boolean selected = false;
            DefaultTrackSelector.SelectionOverride override = null;

            List<DefaultTrackSelector.SelectionOverride> overrides = new ArrayList<>();
            TrackGroupArray trackGroups = mappedTrackInfo.c[rendererIndex];
            // Only the first track with a matching id is used; the break leaves both loops.
            for (int k = 0; k < trackGroups.a; k++) {
                TrackGroup group = trackGroups.b[k];
                for (int track = 0; track < group.a; track++) {
                    if (id.equals(group.b_4[track].b)) {
                        override = new DefaultTrackSelector.SelectionOverride(k, track);
                        overrides.add(override);
                        selected = true;
                        break;
                    }
                }
                if (selected)
                    break;
            }
            DefaultTrackSelector.d parametersBuilder = trackSelector.a();
            parametersBuilder.a(rendererIndex);
            // For id "-1" no track is expected to match, so only this renderer flag changes.
            parametersBuilder.a(rendererIndex, "-1".equals(id));
            if (!overrides.isEmpty()) {
                parametersBuilder.a(rendererIndex, trackGroups, overrides.get(0));
            }
            trackSelector.a(parametersBuilder.a());
            return true;
        }
        return false;
    }

    @Override
    public boolean selectTextTrack(String id) {
        if (!TextUtils.isEmpty(id) && null != trackSelector) {
            e.k.a.c.k1.d.a mappedTrackInfo = trackSelector.c;
            if (mappedTrackInfo == null) return false;

            // check current track select
            TrackGroup2 curTrack = getTextTracks();
            if (curTrack != null && id.equals(curTrack.selectedTextId)) {
                return true;
            }

            int rendererIndex = findTextRendererIndex();
            if (rendererIndex == -1) {
                return false;
            }
            boolean selected = false;
            boolean existDefault = false;
            DefaultTrackSelector.SelectionOverride override = null;

            List<DefaultTrackSelector.SelectionOverride> overrides = new ArrayList<>();
            TrackGroupArray trackGroups = mappedTrackInfo.c[rendererIndex];
            for (int k = 0; k < trackGroups.a; k++) {
                TrackGroup group = trackGroups.b[k];
                for (int track = 0; track < group.a; track++) {
                    Format fmt = group.b_4[track];
                    // selection flag 1: default track
                    if (fmt.d == 1) {
                        existDefault = true;
                    }
                    if (id.equals(fmt.b)) {
                        override = new DefaultTrackSelector.SelectionOverride(k, track);
                        overrides.add(override);
                        selected = true;
                        break;
                    }
                }
                if (selected)
                    break;
            }

            // 如果id为00，而且列表中没有，添加第一个轨道为优先显示
            if ("00".equals(id) && overrides.isEmpty() && !existDefault && trackGroups.a >= 1) {
                overrides.add(new DefaultTrackSelector.SelectionOverride(0, 0));
            }

            // 如果id为-1，关闭字幕显示
            DefaultTrackSelector.d parametersBuilder = trackSelector.a();
            parametersBuilder.a(rendererIndex);
            parametersBuilder.a(rendererIndex, "-1".equals(id));
            if (!overrides.isEmpty()) {
                parametersBuilder.a(rendererIndex, trackGroups, overrides.get(0));
            }
            trackSelector.a(parametersBuilder.a());
            return true;
        }
        return false;
    }
}
