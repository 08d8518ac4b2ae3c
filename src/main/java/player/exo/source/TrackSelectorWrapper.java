/*
 * Reports and changes the player's track choice through a DefaultTrackSelector for the
 * TrackInfoHelper interface. Each query reads the selector's current MappedTrackInfo and finds one
 * renderer by ExoPlayer track type: type 1, C.TRACK_TYPE_AUDIO, for the methods named for video,
 * and type 3, C.TRACK_TYPE_TEXT, for the text ones. The listing methods turn that renderer's track
 * groups into TrackEntry lists inside a TrackGroup2 and mark the active track from
 * player.getCurrentTrackSelections. selectTrack and isTrackAvailable rebuild the selector
 * parameters: they clear overrides, may disable the renderer, and pin one track.
 */
package player.exo.source;

import android.text.TextUtils;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.MimeTypes;
import app.player.qt.TrackInfoHelper;
import media.metadata.TrackEntry;
import media.metadata.TrackGroup2;
import app.log2.BitmapCapture;

import java.util.ArrayList;
import java.util.List;

public class TrackSelectorWrapper implements TrackInfoHelper {
    public DefaultTrackSelector trackSelector;
    public SimpleExoPlayer player;
    public TrackSelectorWrapper(SimpleExoPlayer player, DefaultTrackSelector trackSelector) {
        this.player = player;
        this.trackSelector = trackSelector;

    }
    @Override
    public boolean hasVideoTrack() {
        // Every query below returns null, -1 or false until tracks are mapped.
        return null != player && trackSelector != null && trackSelector.getCurrentMappedTrackInfo() != null;
    }

    @Override
    public boolean hasTextTrack() {
        return true;
    }

    /**
     * Scans renderers in index order and returns the first that has mapped track groups and a
     * player renderer type of 1. For example, if renderer 0 is type 2 and renderer 1 is type 1,
     * both with tracks, the result is 1. It returns -1 when no renderer qualifies or nothing is
     * mapped.
     */
    public final int findVideoRendererIndex() {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) return -1;
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            if (mappedTrackInfo.getTrackGroups(rendererIndex).length != 0) {
                int trackType = player.getRendererType(rendererIndex);
                if (trackType == 1) {
                    return rendererIndex;
                }
            }
        }
        return -1;
    }

    /**
     * Uses the same scan with renderer type 3. A type-3 renderer with no mapped groups is skipped,
     * so the result can be -1 even when a text renderer exists.
     */
    public final int findTextRendererIndex() {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) return -1;
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            if (mappedTrackInfo.getTrackGroups(rendererIndex).length != 0) {
                int trackType = player.getRendererType(rendererIndex);
                if (trackType == 3) {
                    return rendererIndex;
                }
            }
        }
        return -1;
    }

    public TrackGroup2 getVideoTracks() {
        if (null == player || trackSelector == null)
            return null;
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) return null;

        int rendererIndex = findVideoRendererIndex();

        if (rendererIndex == -1) {
            return null;
        }
        String curId = null;
        // The active track is the first selection whose first format has an audio MIME type. Its
        // format id is compared below to set title.
        TrackSelectionArray trackSelections = player.getCurrentTrackSelections();
        for (int j=0; j<trackSelections.length; j++) {
            TrackSelection ts = trackSelections.get(j);
            if (ts != null) {
                Format fmt = ts.getFormat(0);
                if (MimeTypes.isAudio(fmt.sampleMimeType)) {
                    curId = fmt.id;
                    break;
                }
            }
        }
        // Each track of each group becomes one entry, in group order and then track order, so the
        // list length equals the renderer's total track count. Each entry takes the format id as
        // name and the language display name as mimeType.
        TrackGroup2 curTracks = new TrackGroup2();
        ArrayList<TrackEntry> curGroup = new ArrayList<>();
        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup trackGroup = trackGroups.get(groupIndex);
            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                Format trackFormat = trackGroup.getFormat(trackIndex);
                TrackEntry trackEntry = new TrackEntry();
                trackEntry.name = trackFormat.id;
                trackEntry.mimeType = BitmapCapture.languageName(trackFormat.language);
                int trackIsSelected = mappedTrackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex);
                // 4: the format is handled by the renderer
                if (trackIsSelected == 4) {
                    trackEntry.selected = true;
                } else {
                    trackEntry.selected = false;
                }
                // title is set only when a listed track's id matches the active one; otherwise
                // this method leaves it unset.
                if (curId != null && curId.equals(trackFormat.id)) {
                    curTracks.title = trackFormat.id;
                }
                curGroup.add(trackEntry);
            }
        }
        // This listing fills extraTracks and title, while getTextTracks fills tracks and groupId,
        // so getTrackGroups can merge the two without overwriting.
        curTracks.extraTracks = curGroup;
        return curTracks;

    }

    public TrackGroup2 getTextTracks() {
        if (null == player || trackSelector == null)
            return null;
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) return null;

        int rendererIndex = findTextRendererIndex();

        if (rendererIndex == -1) {
            return null;
        }
        String curId = null;
        TrackSelectionArray trackSelections = player.getCurrentTrackSelections();
        for (int j=0; j<trackSelections.length; j++) {
            TrackSelection ts = trackSelections.get(j);
            if (ts != null) {
                Format fmt = ts.getFormat(0);
                // A selection counts as text when its MIME type is text or starts with
                // application/, whichever the first matching selection is.
                if (MimeTypes.isText(fmt.sampleMimeType) || (fmt.sampleMimeType != null && fmt.sampleMimeType.startsWith("application/"))) {
                    curId = fmt.id;
                    break;
                }
            }
        }
        TrackGroup2 curTracks = new TrackGroup2();
        ArrayList<TrackEntry> curGroup = new ArrayList<>();
        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup trackGroup = trackGroups.get(groupIndex);
            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                Format trackFormat = trackGroup.getFormat(trackIndex);
                TrackEntry trackEntry = new TrackEntry();
                trackEntry.name = trackFormat.id;
                trackEntry.mimeType = BitmapCapture.languageName(trackFormat.language);
                int trackIsSelected = mappedTrackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex);
                // 4: the format is handled by the renderer
                if (trackIsSelected == 4) {
                    trackEntry.selected = true;
                } else {
                    trackEntry.selected = false;
                }
                if (curId != null && curId.equals(trackFormat.id)) {
                    // groupId stays unset when none of the listed tracks is the active text track.
                    curTracks.groupId = trackFormat.id;
                }
                curGroup.add(trackEntry);
            }
        }
        curTracks.tracks = curGroup;
        return curTracks;

    }

    /**
     * Returns whichever listing exists when the other is null, and null when both are. When both
     * exist, the text listing's tracks and groupId are copied into the type-1 listing, which keeps
     * its title and extraTracks, so one object carries both.
     */
    @Override
    public TrackGroup2 getTrackGroups() {
        TrackGroup2 videoTracks = getVideoTracks();
        TrackGroup2 textTracks = getTextTracks();

        if(null == textTracks){
            return videoTracks;
        }
        if(null == videoTracks){
            return textTracks;
        }
        videoTracks.tracks = textTracks.tracks;
        videoTracks.groupId = textTracks.groupId;
        return videoTracks;
    }

    /**
     * Returns true at once, without touching parameters, when id already matches the current
     * title. Otherwise the first track with that id is pinned, and id "-1" also disables the
     * renderer. An unmatched id still clears overrides and still returns true. The result is false
     * only for an empty id, no selector, nothing mapped or no type-1 renderer.
     */
    @Override
    public boolean selectTrack(String id) {
        if (!TextUtils.isEmpty(id) && trackSelector != null) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo == null) return false;

            TrackGroup2 curTrack = getVideoTracks();
            if (curTrack != null && id.equals(curTrack.title)) {
                return true;
            }
            int rendererIndex = findVideoRendererIndex();
            if (rendererIndex == -1) {
                return false;
            }
            boolean selected = false;
            DefaultTrackSelector.SelectionOverride override = null;

            // Both loops stop at the first match, so the list holds at most one override, and only
            // overrides.get(0) is applied.
            List<DefaultTrackSelector.SelectionOverride> overrides = new ArrayList<>();
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            for (int k = 0; k < trackGroups.length; k++) {
                TrackGroup group = trackGroups.get(k);
                for (int track = 0; track < group.length; track++) {
                    if (id.equals(group.getFormat(track).id)) {
                        override = new DefaultTrackSelector.SelectionOverride(k, track);
                        overrides.add(override);
                        selected = true;
                        break;
                    }
                }
                if (selected)
                    break;
            }
            DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
            // Clearing first keeps an earlier pin on this renderer from surviving. Calling
            // setRendererDisabled with false also re-enables a renderer that an earlier "-1" call
            // disabled.
            parametersBuilder.clearSelectionOverrides(rendererIndex);
            parametersBuilder.setRendererDisabled(rendererIndex, "-1".equals(id));
            if (!overrides.isEmpty()) {
                parametersBuilder.setSelectionOverride(rendererIndex, trackGroups, overrides.get(0));
            }
            trackSelector.setParameters(parametersBuilder);
            return true;
        }
        return false;
    }

    /**
     * Applies a text track selection with the same parameter steps selectTrack uses for the type-1
     * renderer. It returns true when the id is already the active text track or the parameters
     * were updated, and false for an empty id, no selector, nothing mapped or no text renderer.
     */
    @Override
    public boolean isTrackAvailable(String id) {
        if (!TextUtils.isEmpty(id) && null != trackSelector) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo == null) return false;

            // check current track select
            TrackGroup2 curTrack = getTextTracks();
            if (curTrack != null && id.equals(curTrack.groupId)) {
                return true;
            }

            int rendererIndex = findTextRendererIndex();
            if (rendererIndex == -1) {
                return false;
            }
            boolean selected = false;
            // existDefault covers only the tracks scanned before a match stops the loops. It is
            // read only when nothing matched, and in that case every track was scanned.
            boolean existDefault = false;
            DefaultTrackSelector.SelectionOverride override = null;

            List<DefaultTrackSelector.SelectionOverride> overrides = new ArrayList<>();
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            for (int k = 0; k < trackGroups.length; k++) {
                TrackGroup group = trackGroups.get(k);
                for (int track = 0; track < group.length; track++) {
                    Format fmt = group.getFormat(track);
                    // selection flag 1: default track
                    if ((fmt.selectionFlags & 1) != 0) {
                        existDefault = true;
                    }
                    if (id.equals(fmt.id)) {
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
            if ("00".equals(id) && overrides.isEmpty() && !existDefault && trackGroups.length >= 1) {
                overrides.add(new DefaultTrackSelector.SelectionOverride(0, 0));
            }

            // 如果id为-1，关闭字幕显示
            DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
            parametersBuilder.clearSelectionOverrides(rendererIndex);
            // Any id other than "-1", "00" included, re-enables a text renderer that an earlier
            // "-1" call disabled.
            parametersBuilder.setRendererDisabled(rendererIndex, "-1".equals(id));
            if (!overrides.isEmpty()) {
                parametersBuilder.setSelectionOverride(rendererIndex, trackGroups, overrides.get(0));
            }
            trackSelector.setParameters(parametersBuilder);
            return true;
        }
        return false;
    }
}
