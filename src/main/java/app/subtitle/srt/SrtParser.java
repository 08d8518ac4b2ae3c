/*
 * Parses SRT subtitles block by block: a numeric index line, a timing line, then text lines up to
 * a blank line. Each valid block adds a text cue at its start time and an empty cue at its end
 * time. Override tags in braces are removed and the remaining HTML is flattened to plain text. The
 * cues are stored under one track key, with one default track.
 */
package app.subtitle.srt;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import player.core.subtitle.Cue;
import player.core.subtitle.SubtitleEntity;
import app.subtitle.SubtitleParser;
import app.subtitle.SubtitleTrack;
import player.core.subtitle.Subtitle;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SrtParser implements SubtitleParser {

    /**
     * Groups 1 to 5 hold the start time: the full match, then optional hours, minutes, seconds and
     * milliseconds. Groups 6 to 10 hold the end time in the same order.
     */
    public static final Pattern timingPattern = Pattern.compile("\\s*((?:(\\d+):)?(\\d+):(\\d+),(\\d+))\\s*-->\\s*((?:(\\d+):)?(\\d+):(\\d+),(\\d+))\\s*");
    /**
     * Matches override tags such as {\i1}, which are removed from the text.
     */
    public static final Pattern tagPattern = Pattern.compile("\\{\\\\.*?\\}");
    /**
     * This buffer is reused for every cue and cleared before each one, so an instance should parse
     * one stream at a time.
     */
    public final StringBuilder textBuffer = new StringBuilder();
    public ParsableByteArray byteBuffer;

    public SrtParser() {
        byteBuffer = new ParsableByteArray();
    }

    @Override
    public Subtitle parse(InputStream data, String encoding, String name) throws IOException {
        data.available();
        SubtitleEntity subtitle = new SubtitleEntity();
        List<Cue> subtitles = new ArrayList<>();
        InputStreamReader reader = new InputStreamReader(data, TextUtils.isEmpty(encoding) ? "utf-8" : encoding);
        BufferedReader bufferedReader = new BufferedReader(reader);
        String line;
        while (null != (line = bufferedReader.readLine())) {
            if(line.length() == 0){
                continue;
            }
            // The line must hold the numeric cue index.
            byteBuffer.reset(line.getBytes());
            // The line goes through the byte buffer before the index check.
            line = byteBuffer.readLine();
            try {
                // A line that is not an integer is skipped, so stray lines are passed over until
                // the next index.
                Integer.parseInt(line);
            }catch (NumberFormatException exception){
                continue;
            }
            // The timing line must come straight after the index; the end of the stream stops
            // parsing.
            line = bufferedReader.readLine();
            if (line == null) {
                break;
            }
            Matcher matcher = timingPattern.matcher(line);
            if (matcher.matches()) {
                // The cue at the start time carries the text and the cue at the end time stays
                // blank.
                Cue oldCue = new Cue();
                oldCue.startTime = parseTimestamp(matcher, 1);
                Cue currentCue = new Cue();
                currentCue.startTime = parseTimestamp(matcher, 6);
                // Read and parse the text and tags.
                textBuffer.setLength(0);
                // TextUtils.isEmpty also covers the null returned at the end of the stream, so the
                // last block ends cleanly without a trailing blank line.
                while (!TextUtils.isEmpty(line = bufferedReader.readLine())) {
                    if (textBuffer.length() > 0) {
                        textBuffer.append("<br>");
                    }
                    StringBuilder text = new StringBuilder(line.trim());
                    Matcher tagMatcher = tagPattern.matcher(line.trim());
                    int removePosition = 0;
                    while (tagMatcher.find()) {
                        String tag = tagMatcher.group();
                        // Earlier removals shift later positions. Example: in "{\i1}Hi{\i0}", the
                        // first tag is removed at 0 with length 5, and the second tag's original
                        // start of 7 becomes 2, leaving "Hi".
                        int start = tagMatcher.start() - removePosition;
                        int length = tag.length();
                        text.replace(start, start + length, "");
                        removePosition += length;
                    }
                    textBuffer.append(text.toString());
                }

                // Html.fromHtml turns <br> into line breaks and drops the markup; toString keeps
                // only plain text.
                Spanned fromHtml = Html.fromHtml(textBuffer.toString());
                oldCue.text = fromHtml.toString();
                currentCue.text = "";
                subtitles.add(oldCue);
                subtitles.add(currentCue);
            } else {
                // The text lines of this rejected block are then read as candidate index lines and
                // skipped unless they are numeric.
                Log.w("a", "Skipping invalid timing: " + line);
            }
        }
        String trackKey = subtitle.createTrackKey(name);
        HashMap<String, List<Cue>> subtitleMap = new HashMap<>();
        subtitleMap.put(trackKey, subtitles);
        subtitle.cueMap = subtitleMap;
        subtitle.name = name;
        List<SubtitleTrack> tracks = new ArrayList<>();
        tracks.add(new SubtitleTrack(name, trackKey, name, true));
        subtitle.tracks = tracks;
        return subtitle;
    }

    /**
     * groupOffset is 1 for the start time and 6 for the end time. Example: 01:02:03,456 gives
     * 3600000 + 120000 + 3000 + 456 = 3723456 ms. The millisecond digits are added as written, so
     * ",5" counts as 5 ms.
     */
    public static long parseTimestamp(Matcher matcher, int groupOffset) {
        // The hours part of the timing is optional.
        String hours = matcher.group(groupOffset + 1);
        long timestamp = hours != null ? Long.parseLong(hours) * 60 * 60 * 1000 : 0L;
        timestamp += Long.parseLong(matcher.group(groupOffset + 2)) * 60 * 1000;
        timestamp += Long.parseLong(matcher.group(groupOffset + 3)) * 1000;
        timestamp += Long.parseLong(matcher.group(groupOffset + 4));
        return timestamp;
    }
}
