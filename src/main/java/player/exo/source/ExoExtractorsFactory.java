package player.exo.source;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import app.extractor.sample.AviExtractor;
import app.media.wmv.WmvExtractor;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The extractors of ExoMediaPlayer's extractor sources: the app's own WMV/ASF and AVI extractors,
 * then ExoPlayer's default ones.
 */
public class ExoExtractorsFactory implements ExtractorsFactory {

    public ExoMediaSource mediaSource;

    public void setMediaSource(ExoMediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    @Override
    public Extractor[] createExtractors() {
        return createExtractors(Uri.EMPTY, Collections.emptyMap());
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
        Extractor[] defaults = new DefaultExtractorsFactory().createExtractors(uri, responseHeaders);
        Extractor[] extractors = new Extractor[defaults.length + 2];
        extractors[0] = new WmvExtractor();
        AviExtractor avi = new AviExtractor();
        avi.uri = uri;
        extractors[1] = avi;
        System.arraycopy(defaults, 0, extractors, 2, defaults.length);
        return extractors;
    }
}
