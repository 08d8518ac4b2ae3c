/*
 * Parses MicroDVD-style subtitles, where each line starts with two brace-wrapped frame numbers
 * followed by the cue text. Each valid line becomes two cues, one holding the text at the start
 * time and one empty at the end time. All cues go into one list stored under a single track key,
 * and the parser returns a single default track.
 */
package app.subtitle.microdvd;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import player.core.subtitle.Cue;
import player.core.subtitle.SubtitleEntity;
import app.subtitle.SubtitleParser;
import app.subtitle.SubtitleTrack;
import player.core.subtitle.Subtitle;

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

public class MicroDvdParser implements SubtitleParser {

    /**
     * matches() must cover the whole line, so the reluctant text group still runs to the end of
     * the line; only lines that begin with two frame tags pass.
     */
    public static final Pattern frameLinePattern = Pattern.compile("(\\s*\\{\\d+\\}\\s*\\{\\d+\\}\\s*)(.*?)");
    public static final Pattern frameTagPattern = Pattern.compile("\\{\\d+\\}");

    @Override
    public Subtitle parse(InputStream data, String encoding, String name) throws IOException {
        SubtitleEntity subtitle = new SubtitleEntity();
        List<Cue> subtitles = new ArrayList<>();
        // A null or empty encoding falls back to UTF-8.
        InputStreamReader reader = new InputStreamReader(data, TextUtils.isEmpty(encoding) ? "utf-8" : encoding);
        BufferedReader bufferedReader = new BufferedReader(reader);
        String line;
        while (null != (line = bufferedReader.readLine())) {
            if (line.isEmpty()) {
                continue;
            }
            Matcher lineMatcher = frameLinePattern.matcher(line);
            if (!lineMatcher.matches()) {
                Log.w("a", "Skipping invalid timing: " + line);
                continue;
            }
            Matcher frameMatcher = frameTagPattern.matcher(line);

            long startTime = 0;
            long endTime = 0;
            int start = 0;
            int length = 0;

            boolean isEven = true;
            // The first tag found sets the start time and every later one overwrites the end time,
            // so with more than two tags the last one wins.
            while (frameMatcher.find()) {
                String timing = frameMatcher.group();
                start = frameMatcher.start();
                length = timing.length();
                timing = timing.replaceAll("\\}", "");
                timing = timing.replaceAll("\\{", "");
                timing = timing.trim();
                // Frame numbers are converted to milliseconds at 24 fps.
                if (isEven) {
                    // Example: frame 48 gives 48 * 1000 / 24 = 2000 ms; integer division drops
                    // fractions, so frame 25 gives 1041 ms.
                    startTime = ( Long.valueOf(timing) * 1000L) / 24L;
                    isEven = false;
                } else {
                    endTime = ( Long.valueOf(timing) * 1000L) / 24L;
                }
            }

            // The text begins right after the last {digits} tag found anywhere in the line, using
            // that match's start and length.
            String cueText = line.substring(start + length);
            if (cueText.contains("|")) {
                // A pipe separates text lines; turning it into <br> lets Html.fromHtml produce a
                // line break.
                cueText = cueText.replaceAll("\\|", "<br>");
            }
            Spanned fromHtml = Html.fromHtml(cueText);
            // The text cue is followed by an empty cue at the end time, so the list alternates
            // text and blank entries in file order.
            subtitles.add(new Cue(fromHtml.toString(), startTime));
            subtitles.add(new Cue("",endTime));
        }

        // One map entry and one track share the same key, tying the cue list to the track.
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
}
