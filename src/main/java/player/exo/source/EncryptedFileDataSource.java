/*
 * Serves playback bytes from a local encrypted media file by handing reads to a DecryptReader.
 * open turns the URI path into a file path, picks audio or video decryption from the suffix, then
 * opens the reader and seeks it to the requested position. read pulls no more than the remaining
 * byte count on each call and reports each transfer to the BaseDataSource listeners. close
 * releases the reader and ends the transfer, so uri, cipherStream and opened are state shared by
 * these calls.
 */
package player.exo.source;

import android.net.Uri;

import androidx.annotation.Nullable;

import app.base.lib.util.crypt.io.DecryptReader;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

/**
 * A {@link com.google.android.exoplayer2.upstream.DataSource} for reading local files.
 */
public final class EncryptedFileDataSource extends BaseDataSource {

  /** Thrown when IOException is encountered during local file read operation. */
  public static class WrappedIOException extends IOException {

    /**
     * Every I/O failure in open, read and close is rethrown in this wrapper, with the original
     * exception as its cause.
     */
    public WrappedIOException(IOException cause) {
      super(cause);
    }

  }

  @Nullable public Uri uri;
  public DecryptReader cipherStream;

  public boolean opened;

  /**
   * Counts down in read; once it reaches zero, read returns C.RESULT_END_OF_INPUT.
   */
  private long bytesRemaining;

  public EncryptedFileDataSource() {
    super(/* isNetwork= */ false);
  }

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    try {
      this.uri = dataSpec.uri;
      // Listeners hear transferInitializing before the URI is checked, so a failed open leaves
      // them with no matching transferStarted.
      transferInitializing(dataSpec);
      if(null == uri) {
        throw new IOException("dataSpec.uri is empty.");
      }
      String uriString = uri.getPath();
      if (null == uriString || "".equals(uriString)) {
        throw new IOException("filePath is empty.");
      }
      boolean isAudio = false;
      // 21: length of the encrypted file suffix
      if (uriString.endsWith(".ENCRYPT_VIDEO_SUFFIX")) {
        // For example, /a/b.mp4.ENCRYPT_VIDEO_SUFFIX becomes /a/b.mp4, and a path with neither
        // suffix is opened unchanged in video mode.
        uriString = uriString.substring(0, uriString.length() - 21);
      } else if (uriString.endsWith(".ENCRYPT_AUDIO_SUFFIX")) {
        uriString = uriString.substring(0, uriString.length() - 21);
        isAudio = true;
      }
      cipherStream = new DecryptReader(isAudio);
      cipherStream.open(uriString);
      cipherStream.seek(dataSpec.position);
    } catch (IOException e) {
      throw new WrappedIOException(e);
    }
    // opened is set only after a successful open, so close after a failed open skips transferEnded().
    opened = true;
    transferStarted(dataSpec);
    // The reported length is dataSpec.length, or when unset what the stream has available after seeking to dataSpec.position.
    long available = cipherStream.available();
    bytesRemaining = dataSpec.length == C.LENGTH_UNSET ? available : dataSpec.length;
    return bytesRemaining;
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws WrappedIOException {
    int bytesRead = 0;
    try {
      if(null != cipherStream) {
        // A zero-length request at the end returns 0 instead of end of input, which matches the
        // DataSource read contract.
        if (bytesRemaining == 0 && readLength > 0) {
          return C.RESULT_END_OF_INPUT;
        }
        // The cast cannot overflow because the minimum never exceeds readLength. When no reader is
        // open, nothing is read and 0 is returned.
        bytesRead = cipherStream.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
      }
    } catch (IOException e) {
      throw new WrappedIOException(e);
    }
    if (bytesRead > 0) {
      bytesRemaining -= bytesRead;
      bytesTransferred(bytesRead);
    }
    return bytesRead;
  }

  @Override
  @Nullable
  public Uri getUri() {
    return uri;
  }

  @Override
  public void close() throws WrappedIOException {
    uri = null;
    try {
      if(null != cipherStream) {
        cipherStream.close();
      }
    } catch (IOException e) {
      throw new WrappedIOException(e);
    } finally {
      cipherStream = null;
      if (opened) {
        opened = false;
        transferEnded();
      }
    }
  }

    /**
     * Moves only the reader, and leaves bytesRemaining and the transfer counters as they were.
     */
    public void seek(long position) {
      if(null != cipherStream) {
        cipherStream.seek(position);
      }
    }

  public String getScheme() {
    return "file";
  }

}
