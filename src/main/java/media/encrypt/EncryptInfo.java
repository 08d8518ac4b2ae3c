package media.encrypt;

import androidx.annotation.Nullable;

/**
 * The layout of an encrypted partner download (see CommonUtilsKt.loadMediaInfo): the video part
 * of videoLen bytes, then encryptLen bytes of the encrypted header, then the audio part of
 * audioLen bytes. length is the size of the whole media area; trackCount the number of parts.
 * The rest is what the encrypted header tells of the download (reported with the player's
 * stats), and the offset and flags that an FFmpeg retriever opens the file with.
 */
public class EncryptInfo {
    public long videoLen;
    public long encryptLen;
    public long audioLen;
    public long length;
    public int trackCount;
    public long thumbLen;
    public @Nullable String appVersion;
    public @Nullable String appChannel;
    public @Nullable String appName;
    public @Nullable String videoSource;
    public @Nullable String videoId;
    public long encryptTime;
    public boolean verifySucc;
    public boolean verFit;
    public int version;
    public int offset;
    public int flags;
}
