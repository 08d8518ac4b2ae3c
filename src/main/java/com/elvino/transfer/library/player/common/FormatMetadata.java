package com.elvino.transfer.library.player.common;

/**
 * The index of a media file as the ffmpeg extension's loadIndex fills it: per frame its byte
 * offset, time (us), flags (bit 0 a key frame) and size.
 */
public class FormatMetadata {
    public long[] offsetArray;
    public long[] timeArray;
    public int[] flagArray;
    public int[] sizeArray;
}
