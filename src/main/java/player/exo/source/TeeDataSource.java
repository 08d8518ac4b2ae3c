/*
 * Copies every byte read from an upstream DataSource into a DataSink while also returning it to
 * the caller. open opens upstream first and opens the sink only when upstream reports a non-zero
 * length, so empty content never opens the sink. read and readAndWriteCache both count
 * bytesRemaining down and return -1 once it is zero. close always closes upstream and closes the
 * sink only if open opened it, with cacheOpened and bytesRemaining as the state that links these
 * calls.
 */
package player.exo.source;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * A {@link DataSource} that writes the data read from an upstream {@link DataSource} into a {@link DataSink}.
 * It reports the end of the source once the number of bytes returned on opening has been read.
 */
public final class TeeDataSource implements DataSource {

  public final DataSource upstream;
  public final DataSink cacheSink;

  public boolean cacheOpened;
  /**
   * Holds the length that upstream.open returned. When that length is unknown it stays -1, so
   * reads go on until upstream itself returns end of input.
   */
  public long bytesRemaining;

  /**
   * @param upstream The upstream {@link DataSource}.
   * @param cacheSink The {@link DataSink} to which data should be written.
   */
  public TeeDataSource(DataSource upstream, DataSink cacheSink) {
    if (upstream == null) {
      throw new NullPointerException();
    }
    this.upstream = upstream;
    if (cacheSink == null) {
      throw new NullPointerException();
    }
    this.cacheSink = cacheSink;
  }

  @Override
  public void addTransferListener(TransferListener transferListener) {
    upstream.addTransferListener(transferListener);
  }

  @Override
  public Map<String, List<String>> getResponseHeaders() {
    return upstream.getResponseHeaders();
  }

  @Override
  @Nullable
  public Uri getUri() {
    return upstream.getUri();
  }

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    bytesRemaining = upstream.open(dataSpec);
    if (bytesRemaining == 0) {
      return 0;
    }
    // -1: length unknown
    if (dataSpec.length == -1L && bytesRemaining != -1L) {
      // Gives the sink a bounded spec: for example, a request with unset length whose upstream
      // reports 5000 bytes reaches the sink as a spec of length 5000.
      dataSpec = dataSpec.subrange(0, bytesRemaining);
    }
    cacheOpened = true;
    cacheSink.open(dataSpec);
    return bytesRemaining;
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    if (bytesRemaining == 0) {
      return -1;
    }
    int bytesRead = upstream.read(buffer, offset, readLength);
    if (bytesRead > 0) {
      cacheSink.write(buffer, offset, bytesRead);
      if (bytesRemaining != -1L) {
        bytesRemaining -= bytesRead;
      }
    }
    return bytesRead;
  }

  /**
   * Works like read, but writes to the sink only while the caller-supplied flushOnRange is under
   * the limit. Past that limit the bytes still reach the caller and bytesRemaining still counts
   * down, so end of input comes at the same point.
   */
  public int readAndWriteCache(byte[] buffer, int offset, int readLength, long flushOnRange) throws IOException {
    if (bytesRemaining == 0) {
      return -1;
    }
    int bytesRead = upstream.read(buffer, offset, readLength);
    if (bytesRead > 0) {
      // only the first 10 MB are written to the cache
      if(flushOnRange < 10485760L) {
        // When this is an EncryptedHttpSource reached through a SourceWrapper, with encryptInfo
        // set and encryptMode 3, a CacheDataSink is switched to flush on write before this chunk
        // goes in. Nothing here resets that flag.
        if (upstream instanceof SourceWrapper) {
          DataSource source = ((SourceWrapper) upstream).wrapped;
          if (source instanceof EncryptedHttpSource) {
            EncryptedHttpSource httpSource = (EncryptedHttpSource) source;
            boolean flushOnWrite = httpSource.encryptInfo != null && httpSource.encryptMode == 3;
            if (flushOnWrite) {
              if(cacheSink instanceof CacheDataSink){
                ((CacheDataSink) cacheSink).flushOnWrite = true;
              }
            }
          }
        }
        cacheSink.write(buffer, offset, bytesRead);
      }
      if (bytesRemaining != -1L) {
        bytesRemaining -= bytesRead;
      }
    }
    return bytesRead;
  }

  @Override
  public void close() throws IOException {
    // The sink is closed in the finally block even when upstream.close throws, and cacheOpened is
    // cleared first so a second close skips it.
    try {
      upstream.close();
    } finally {
      if (cacheOpened) {
        cacheOpened = false;
        cacheSink.close();
      }
    }
  }

  @Override
  public String getScheme() {
    return upstream != null? upstream.getScheme():null;
  }
}
