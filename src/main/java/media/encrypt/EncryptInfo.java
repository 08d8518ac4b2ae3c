package media.encrypt;

/**
 * The layout of an encrypted partner download (see CommonUtilsKt.loadMediaInfo): the video part
 * of videoLen bytes, then encryptLen bytes of the encrypted header, then the audio part of
 * audioLen bytes. length is the size of the whole media area; trackCount the number of parts.
 */
public class EncryptInfo {
    public long videoLen;
    public long encryptLen;
    public long audioLen;
    public long length;
    public int trackCount;
}
