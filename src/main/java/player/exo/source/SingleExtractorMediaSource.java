package player.exo.source;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.CompositeMediaSource;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * A media source that plays audio/video from a single media stream through a wrapped
 * extractor media source.
 */
@Deprecated
public final class SingleExtractorMediaSource extends CompositeMediaSource<Object> {


  /**
   * All loading is done by this wrapped source; this class only forwards to it.
   */
  public final ProgressiveMediaSource extractorSource;

    public MediaPeriod mediaPeriod;
  /**
   * Creates a new source that loads the media stream from {@code uri}.
   *
   * @param uri The {@link Uri} to the media stream.
   * @param dataSourceFactory The data source factory that will be used to obtain the underlying
   *     data source.
   * @param extractorsFactory The factory that will be used to obtain the extractors for
   *     reading the stream.
   * @param loadErrorHandlingPolicy The {@link LoadErrorHandlingPolicy} for the wrapped source.
   * @param customCacheKey An optional custom key that will be used for caching the source.
   * @param continueLoadingCheckIntervalBytes The number of bytes that should be loaded between each
   *     continue loading check.
   * @param tag An optional tag for the media source.
   */
  public SingleExtractorMediaSource(
      Uri uri,
      DataSource.Factory dataSourceFactory,
      ExtractorsFactory extractorsFactory,
      LoadErrorHandlingPolicy loadErrorHandlingPolicy,
      @Nullable String customCacheKey,
      int continueLoadingCheckIntervalBytes,
      @Nullable Object tag) {
    this.extractorSource = new ProgressiveMediaSource.Factory(dataSourceFactory,
              extractorsFactory)
              .setDrmSessionManager(DrmSessionManager.getDummyDrmSessionManager())
              .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
              .setCustomCacheKey(customCacheKey)
              .setContinueLoadingCheckIntervalBytes(continueLoadingCheckIntervalBytes)
              .setTag(tag).createMediaSource(uri);
  }

  @Override
  public MediaItem getMediaItem() {
    return extractorSource.getMediaItem();
  }

  @Override
  public void prepareSourceInternal(@Nullable TransferListener mediaTransferListener) {
    super.prepareSourceInternal(mediaTransferListener);
    // prepare the wrapped extractor source as the only child
    prepareChildSource(null, extractorSource);
  }

  @Override
  public void onChildSourceInfoRefreshed(@Nullable Object id, MediaSource mediaSource, Timeline timeline) {
      refreshSourceInfo(timeline);
  }

  @Override
  public MediaPeriod createPeriod(MediaSource.MediaPeriodId id, Allocator allocator, long startPositionUs) {
    // Only the most recently created period is kept; earlier ones are overwritten.
    mediaPeriod = extractorSource.createPeriod(id, allocator, startPositionUs);
    return mediaPeriod;
  }

  @Override
  public void releasePeriod(MediaPeriod mediaPeriod) {
      // The mediaPeriod field is not cleared when a period is released.
      extractorSource.releasePeriod(mediaPeriod);
  }
}
