package player.exo.source;

import android.net.Uri;

import androidx.annotation.Nullable;

import e.k.a.c.l1.b0;
import e.k.a.c.l1.l;
import e.k.a.c.l1.n_2;
import e.k.a.c.l1.q_2;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * A {@link n_2} that writes the data read from an upstream {@link n_2} into a {@link l}.
 * It reports the end of the source once the number of bytes returned on opening has been read.
 */
public final class TeeDataSource implements n_2 {

  /**
   * Both references are checked for null in the constructor and never reassigned.
   */
  public final n_2 upstream;
  public final l cacheSink;

  public boolean cacheOpened;
  public long bytesRemaining;

  /**
   * @param upstream The upstream {@link n_2}.
   * @param cacheSink The {@link l} to which data should be written.
   */
  public TeeDataSource(n_2 upstream, l cacheSink) {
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
  public void a(b0 transferListener) {
    upstream.a(transferListener);
  }

  @Override
  public Map<String, List<String>> a() {
    return upstream.a();
  }

  @Override
  @Nullable
  public Uri b() {
    return upstream.b();
  }

  @Override
  public long a(q_2 dataSpec) throws IOException {
    // A zero-length open leaves the sink unopened, so close will not close it.
    bytesRemaining = upstream.a(dataSpec);
    if (bytesRemaining == 0) {
      return 0;
    }
    // -1: length unknown
    if (dataSpec.g == -1L && bytesRemaining != -1L) {
      dataSpec = dataSpec.a(0, bytesRemaining);
    }
    cacheOpened = true;
    cacheSink.a(dataSpec);
    return bytesRemaining;
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    // Once a known length is used up, end is reported without calling upstream; with -1 the end
    // comes from upstream.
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
   * Like read, but bytes at or past flushOnRange 10485760 are counted without being written to the
   * sink.
   */
  public int readAndWriteCache(byte[] buffer, int offset, int readLength, long flushOnRange) throws IOException {
    if (bytesRemaining == 0) {
      return -1;
    }
    int bytesRead = upstream.read(buffer, offset, readLength);
    if (bytesRead > 0) {
      // only the first 10 MB are written to the cache
      if(flushOnRange < 10485760L) {
        if (upstream instanceof SourceWrapper) {
          n_2 source = ((SourceWrapper) upstream).wrapped;
          if (source instanceof EncryptedHttpSource) {
            EncryptedHttpSource httpSource = (EncryptedHttpSource) source;
            // flushOnWrite is only ever switched on here, never back off.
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
    // The sink is closed in finally, so it is closed even if closing upstream throws.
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
