package player.exo.source;

import android.net.Uri;
import android.os.Handler;

import androidx.annotation.Nullable;

import e.k.a.c.i1.u_2;
import e.k.a.c.i1.z_2;
import e.k.a.c.l1.b0;
import e.k.a.c.l1.w_2;
import e.k.a.c.u0;

/**
 * A media source that plays audio/video from a single media stream through a wrapped
 * extractor media source.
 */
@Deprecated
public final class SingleExtractorMediaSource extends e.k.a.c.i1.o_2 {


  /**
   * All loading is done by this wrapped source; this class only forwards to it.
   */
  public final z_2 extractorSource;

    public e.k.a.c.i1.t_2 mediaPeriod;
  /**
   * Creates a new source that loads the media stream from {@code uri}.
   *
   * @param uri The {@link Uri} to the media stream.
   * @param dataSourceFactory The data source factory that will be used to obtain the underlying
   *     data source.
   * @param extractorsFactory The factory that will be used to obtain the extractors for
   *     reading the stream.
   * @param loadErrorHandlingPolicy The {@link w_2} for the wrapped source.
   * @param customCacheKey An optional custom key that will be used for caching the source.
   * @param continueLoadingCheckIntervalBytes The number of bytes that should be loaded between each
   *     continue loading check.
   * @param tag An optional tag for the media source.
   */
  public SingleExtractorMediaSource(
      Uri uri,
      e.k.a.c.l1.n_2.a dataSourceFactory,
      e.k.a.c.d1.j extractorsFactory,
      w_2 loadErrorHandlingPolicy,
      @Nullable String customCacheKey,
      int continueLoadingCheckIntervalBytes,
      @Nullable Object tag) {
    this.extractorSource = new z_2(uri, dataSourceFactory,
              extractorsFactory,
              e.k.a.c.a1.n_2.a(),
              loadErrorHandlingPolicy,
              customCacheKey,
              continueLoadingCheckIntervalBytes,
              tag);
  }

  @Override
  public void a(@Nullable b0 mediaTransferListener) {
    this.h = mediaTransferListener;
    g = new Handler();
    // prepare the wrapped extractor source as the only child
    a(null, extractorSource);
  }

  @Override
  public void b(@Nullable Object id, u_2 mediaSource, u0 timeline) {
      this.a(timeline);
  }

  @Override
  public e.k.a.c.i1.t_2 a(u_2.a id, e.k.a.c.l1.r_2 allocator, long startPositionUs) {
    // Only the most recently created period is kept; earlier ones are overwritten.
    mediaPeriod = extractorSource.a(id, allocator, startPositionUs);
    return mediaPeriod;
  }

  @Override
  public void a(e.k.a.c.i1.t_2 mediaPeriod) {
      // The mediaPeriod field is not cleared when a period is released.
      extractorSource.a(mediaPeriod);
  }
}
