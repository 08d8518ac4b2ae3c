package player.exo.source;

import android.net.Uri;

import androidx.annotation.Nullable;

import encrypt.cipher.CipherStream;

import java.io.IOException;

/**
 * A {@link e.k.a.c.l1.n_2} for reading local files.
 */
public final class EncryptedFileDataSource extends e.k.a.c.l1.j {

  /** Thrown when IOException is encountered during local file read operation. */
  public static class WrappedIOException extends IOException {

    public WrappedIOException(IOException cause) {
      super(cause);
    }

  }

  @Nullable public Uri uri;
  public CipherStream cipherStream;

  public boolean opened;

  public EncryptedFileDataSource() {
    super(/* isNetwork= */ false);
  }

  @Override
  public long a(e.k.a.c.l1.q_2 dataSpec) throws IOException {
    try {
      this.uri = dataSpec.a_5;
      b(dataSpec);
      if(null == uri) {
        throw new IOException("dataSpec.uri is empty.");
      }
      String uriString = uri.getPath();
      if (null == uriString || "".equals(uriString)) {
        throw new IOException("filePath is empty.");
      }
      // Paths with neither suffix are opened as they are, in video mode.
      boolean isAudio = false;
      // 21: length of the encrypted file suffix
      if (uriString.endsWith(".ENCRYPT_VIDEO_SUFFIX")) {
        uriString = uriString.substring(0, uriString.length() - 21);
      } else if (uriString.endsWith(".ENCRYPT_AUDIO_SUFFIX")) {
        uriString = uriString.substring(0, uriString.length() - 21);
        isAudio = true;
      }
      cipherStream = new CipherStream(isAudio);
      cipherStream.open(uriString);
      cipherStream.seek(dataSpec.f);
    } catch (IOException e) {
      throw new WrappedIOException(e);
    }
    // opened is set only after a successful open, so close after a failed open skips c().
    opened = true;
    c(dataSpec);
    // The reported length is what the stream has available after seeking to dataSpec.f.
    return cipherStream.available();
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws WrappedIOException {
    // With no stream open, read returns 0 rather than -1.
    int bytesRead = 0;
    try {
      if(null != cipherStream) {
        bytesRead = cipherStream.read(buffer, offset, readLength);
      }
    } catch (IOException e) {
      throw new WrappedIOException(e);
    }
    if (bytesRead > 0) {
      a(bytesRead);
    }
    return bytesRead;
  }

  @Override
  @Nullable
  public Uri b() {
    return uri;
  }

  @Override
  public void close() throws WrappedIOException {
    // cipherStream is dropped in finally, so a failing close still leaves the source closed.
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
        c();
      }
    }
  }

    @Override
    public void a(long position) {
      if(null != cipherStream) {
        cipherStream.seek(position);
      }
    }

  @Override
  public String getScheme() {
    return "file";
  }

}
