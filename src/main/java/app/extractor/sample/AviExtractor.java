/*
 * Parses AVI files for ExoPlayer's Extractor interface by moving read() through four states: the
 * avih main header, up to two stream lists that create a video track and possibly an audio track,
 * the index, and then chunk-by-chunk sample delivery. The index comes from one of three sources: a
 * SampleTable cached under the uri, an idx1 list read after skipping the whole movi list, or
 * FfmpegBridge when a video stream list holds an indx chunk. Once built, the index is served
 * through this object's own SeekMap methods. seek() only chooses a key frame and sets seekPending,
 * and the next read() turns that into a skip or a seek request. Video chunks go to
 * VideoSampleReader at a per-frame running time. Audio chunks go straight to
 * PassthroughSampleReader or, when a ChunkExtractor exists, are resynchronised and cut into
 * fixed-size blocks. init() must come before read(), since tracks and seek maps are sent to the
 * stored output.
 */
package app.extractor.sample;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.Format;
import com.elvino.transfer.library.player.common.FormatMetadata;

import app.extractor.ffmpeg.FfmpegBridge;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.audio.AacUtil;
import com.google.android.exoplayer2.audio.MpegAudioUtil;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.SeekPoint;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;
import player.core.cache.ModelCache;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Extracts data from an AVI file.
 */
public class AviExtractor implements Extractor, SeekMap {

  /**
   * Chunk-type codes are the two-letter suffix of a chunk id packed as ('d' << 8) | 'b' and so on,
   * which matches the big-endian short read from bytes 2 and 3 of each chunk header; db and dc
   * both count as video and wb as audio.
   */
  public static final int VIDEO_CHUNK_DB = Util.getIntegerCodeForString("db");
  public static final int VIDEO_CHUNK_DC = Util.getIntegerCodeForString("dc");
  public static final int AUDIO_CHUNK_WB = Util.getIntegerCodeForString("wb");
  /**
   * Holds the character code of '2' and is compared with the raw second byte of an audio chunk id,
   * so audio is accepted only while that byte sorts below '2'.
   */
  public static final int MAX_STREAM_INDEX = Util.getIntegerCodeForString("2");

  private static final String TAG = "b";

  /**
   * read() only moves forward through these values; checkBroken and each finished index path jump
   * straight to STATE_END.
   */
  private static final int STATE_HEADER_INFO = 1;
  private static final int STATE_STREAM_INFO = 2;
  private static final int STATE_HEADER_END = 3;
  private static final int STATE_END = 4;

  /**
   * Four-byte tag buffers: readString decodes a whole backing array, so these must stay exactly 4
   * bytes for the tag comparisons to work.
   */
  public final ParsableByteArray scratchBuffer;
  public final ParsableByteArray headerBuffer;
  public final ParsableByteArray streamBuffer;
  public final ParsableByteArray chunkBuffer;
  public final ParsableByteArray movieBuffer;
  /**
   * Shared payload buffer handed out by readPayload; it starts at 64 KiB, grows on demand and is
   * overwritten by the next payload.
   */
  public final ParsableByteArray sampleBuffer;

  public ExtractorOutput output;
  /**
   * Set by parseStreamHeader for a vids stream; read() uses it for every video chunk without a
   * null check, so it must exist before samples are read.
   */
  public VideoSampleReader videoTrack;
  /**
   * Stays null when the audio stream reports no channels or no sample rate; audio chunks are then
   * skipped.
   */
  public PassthroughSampleReader audioTrack;

  public int state = STATE_HEADER_INFO;
  /**
   * File position of the 'movi' list-type fourcc; the first movie chunk starts 4 bytes later, and
   * relative idx1 offsets are measured from here.
   */
  public long moviOffset;
  /**
   * Starts as the avih frame count and becomes the index length when the index comes from the
   * cache or FfmpegBridge; it sizes the idx1 arrays and bounds seekIndex.
   */
  public int totalFrames;
  /**
   * First the avih microseconds-per-frame value, then replaced by scale / rate of the video stream
   * header; index timestamps and the running timeUs both step by it.
   */
  public long frameDurationUs;
  public long durationUs;
  public int streamCount;
  /**
   * Position at which read() reports end of input: the end of the movi list for idx1 files, the
   * whole input length for cached or FfmpegBridge indexes, and 0 (check disabled) otherwise.
   */
  public long inputLength;

  /**
   * Set by checkBroken when the input is shorter than the movi list or index claims; seeks then
   * restart from the first movie chunk.
   */
  public boolean broken;

  /**
   * Per-frame offsets, sizes, timestamps and flags, where flag bit 1 marks a key frame; it may be
   * replaced whole by a cached instance.
   */
  public SampleTable index;
  /**
   * Key frame chosen by seek(), or -1 when no key frame was found.
   */
  public int seekIndex;
  public boolean seekPending;
  /**
   * Running presentation time, advanced by frameDurationUs for each video chunk and each empty dc
   * chunk, and reset by seek() to the chosen key frame's timestamp; audio samples take it too.
   */
  public long timeUs;
  /**
   * Set when a video stream list contains an indx chunk; the index is then loaded by loadIndex
   * instead of from idx1.
   */
  public boolean openDml;
  /**
   * Created only for audio formats accepted by ChunkExtractor.needsExtraHeader; it carries the
   * block size, the partial-block buffer and the frame-sync state used to repack audio chunks.
   */
  public ChunkExtractor trackState;
  /** The uri of the stream, which keys the index cache (the served input does not carry it). */
  public Uri uri;

  /**
   * Allocates the tag buffers, the sample buffer and an empty SampleTable; tracks and the output
   * arrive later through init() and the stream headers.
   */
  public AviExtractor() {
    scratchBuffer = new ParsableByteArray(4);
    headerBuffer = new ParsableByteArray(4);
    streamBuffer = new ParsableByteArray(4);
    chunkBuffer = new ParsableByteArray(4);
    movieBuffer = new ParsableByteArray(4);
    sampleBuffer = new ParsableByteArray(65536);
    index = new SampleTable();
  }

  /**
   * 检测输入数据，传入的文件信息前4字节需一致
   *
   * @param input The input data.
   * @return True if file with right signature is detected; false otherwise.
   */
  @Override
  public boolean sniff(ExtractorInput input) throws IOException {
    // The three peeks read bytes 0-3, 4-7 and 8-11 because each peekFully moves the peek position
    // on; nothing is consumed, so read() later skips these same 12 bytes.
    ParsableByteArray buffer = scratchBuffer;
    peekFully(input, buffer, 4);
    String riffChunkType = readString(buffer.getData());
    if (!"RIFF".equals(riffChunkType)) {
      Log.e(TAG, "parse RIFF error=" + riffChunkType);
      return false;
    }
    peekFully(input, scratchBuffer, 4);
    // The RIFF size field excludes the 8-byte id and size, hence the +8; the value is only logged.
    String fileSize = "" + (long) (scratchBuffer.readLittleEndianInt() + 8);
    Log.d(TAG, "pass fileSize=" + fileSize);
    buffer = scratchBuffer;
    peekFully(input, buffer, 4);
    String signature = readString(buffer.getData());
    // contains rather than equals, so any 4-byte form type that includes AVI passes, for example
    // one with a trailing space or a fourth letter.
    if (!signature.contains("AVI")) {
      Log.e(TAG, "parse signature error=" + signature);
      return false;
    }
    Log.d(TAG, "pass signature of AVI--------------------------------------------------");
    return true;
  }


  /**
   * Stays 0 until a video stream header has been parsed.
   */
  @Override
  public long getDurationUs() {
    return durationUs;
  }

  @Override
  public void release() {
    // Errors from releasing the native side are logged and swallowed, so release() never throws.
    try {
      FfmpegBridge.release();
    } catch (Exception ex) {
      Log.e(TAG, "releaseExtractor err=" + ex.toString());
    }
  }

  /**
   * 读取指定长度字节，填充装载入对应的存储缓冲区
   *
   * @param input  数据输入源
   */
  public final void readFully(ExtractorInput input, ParsableByteArray buffer, int length) throws IOException {
    // Returns silently when either argument is null; otherwise the read position advances by
    // length and the buffer is rewound so the next readLittleEndianInt or readShort starts at byte
    // 0. length must fit the buffer's array.
    if (input == null || buffer == null) {
      return;
    }
    input.readFully(buffer.getData(), 0, length, false);
    buffer.setPosition(0);
  }


  /**
   * 重设seek时间点与索引关系，seek到对应的关键帧索引
   *
   * @param position  seek点数据位置
   * @param timeUs    seek时间
   */
  @Override
  public void seek(long position, long timeUs) {
    // The key-frame search runs only once an index exists; in earlier states only the pending flag
    // and the audio state are reset.
    if (state == STATE_END) {
      this.timeUs = timeUs;
      if (!broken) {
        int keyFrameIndex = -1;
        if (null != index && index.timestamps != null && index.flags != null) {
          // The floor search can return -1 when timeUs precedes the first frame, so the loop does
          // not run. Walking back finds the nearest key frame at or before the target, e.g. flags
          // 1,0,0,1,0 with target frame 2 choose frame 0.
          int floorIndex = Util.binarySearchFloor(index.timestamps, timeUs, true, false);
          for (int i = floorIndex; i >= 0; i--) {
            if ((index.flags[i] & 1) != 0) {
              keyFrameIndex = i;
              break;
            }
          }
        }
        // With no key frame at or before the target, the search falls forward to the first key
        // frame at or after it; binarySearchCeil can return the array length, which leaves -1.
        if (keyFrameIndex == -1) {
          if (null != index && index.timestamps != null && index.flags != null) {
            int ceilIndex = Util.binarySearchCeil(index.timestamps, timeUs, true, false);
            for (int i = ceilIndex; i < index.timestamps.length; i++) {
              if ((index.flags[i] & 1) != 0) {
                keyFrameIndex = i;
                break;
              }
            }
          }
        }
        this.seekIndex = keyFrameIndex;
        if (keyFrameIndex >= 0) {
          // timeUs snaps to the key frame so that later video chunks are stamped from there.
          this.timeUs = index.timestamps[keyFrameIndex];
        }
      }
    }
    // read() acts on this flag at the start of its next STATE_END pass.
    seekPending = true;
    if (trackState != null) {
      // Dropping the partial audio block and forcing a resync keeps bytes from before the seek
      // from being joined to bytes after it.
      ParsableByteArray pendingBuffer = trackState.pendingBuffer;
      if (pendingBuffer != null) {
        pendingBuffer.setPosition(0);
        trackState.pendingBuffer.setLimit(0);
      }
      trackState.needsSync = true;
      trackState.lastTimeUs = this.timeUs;
    }
  }


  @Override
  public boolean isSeekable() {
    return true;
  }

  @Override
  public void init(ExtractorOutput output) {
    this.output = output;
  }

  @Override
  public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
    try {
      while (true) {
        // Guard for a state beyond STATE_END: returns without touching the input.
        if (state > STATE_END) {
          return 0;
        }
        switch (state) {
          case STATE_HEADER_INFO: {
            // Skips the RIFF id, size and form type that sniff already checked.
            input.skipFully(12, false);
            // Parse avi header tag
            ParsableByteArray buffer = headerBuffer;
            readFully(input, buffer, 4);
            String chunkTag = readString(buffer.getData());
            if (!"LIST".equals(chunkTag)) {
              throw new ParserException("Parse header listTag error=" + chunkTag);
            }

            // Skip the header list size
            input.skipFully(4, false);
            buffer = headerBuffer;
            readFully(input, buffer, 4);

            chunkTag = readString(buffer.getData());
            if (!"hdrl".equals(chunkTag)) {
              throw new ParserException("Parse header hdrl error=" + chunkTag);
            }
            buffer = headerBuffer;
            readFully(input, buffer, 4);
            chunkTag = readString(buffer.getData());
            if (!"avih".equals(chunkTag)) {
              throw new ParserException("Parse header avih error=" + chunkTag);
            }

            // Skips the avih chunk size; the fields below follow the fixed order of the 56-byte
            // main AVI header.
            input.skipFully(4, false);
            buffer = headerBuffer;
            readFully(input, buffer, 4);
            frameDurationUs = buffer.readLittleEndianInt();
            Log.d(TAG, "pass microSecPerFrame=" + frameDurationUs);

            // Skips the three 4-byte fields between microseconds-per-frame and the total frame
            // count.
            input.skipFully(12, false);
            buffer = headerBuffer;
            readFully(input, buffer, 4);
            totalFrames = buffer.readLittleEndianInt();
            Log.d(TAG, "pass totalFrames=" + totalFrames);

            // Skips the initial-frames field.
            input.skipFully(4, false);
            buffer = headerBuffer;
            readFully(input, buffer, 4);
            streamCount = buffer.readLittleEndianInt();
            Log.d(TAG, "pass numOfStream=" + streamCount);

            buffer = headerBuffer;
            readFully(input, buffer, 4);
            int suggestedBufferSize = buffer.readLittleEndianInt();
            Log.d(TAG, "pass suggestedBufferSize=" + suggestedBufferSize);

            buffer = headerBuffer;
            readFully(input, buffer, 4);
            // Width and height here are only logged; the track format takes them from the video
            // strf chunk.
            int width = buffer.readLittleEndianInt();

            buffer = headerBuffer;
            readFully(input, buffer, 4);
            int height = buffer.readLittleEndianInt();
            Log.d(TAG, "pass width=" + width + "--height=" + height);

            // Skips the 16 reserved bytes that end the avih header, leaving the input at the first
            // stream list.
            input.skipFully(16, false);
            Log.d(TAG, "pass HeaderInfo--------------------------------------------------------");
            state = STATE_STREAM_INFO;
          }
          break;

          case STATE_STREAM_INFO: {
            // Only the first two stream lists are parsed; any further strl list is a non-movi LIST
            // that the movie scan in STATE_HEADER_END skips.
            if (streamCount <= 0) {
              throw new ParserException("No any available stream=" + streamCount);
            }
            this.parseStreamHeader(input);
            if (streamCount >= 2) {
              this.parseStreamHeader(input);
            }

            // 忽略"JUNK","vprp", "strd", "strn", "ISFT"数据区
            ParsableByteArray buffer = streamBuffer;
            // The tag is peeked rather than read, so a tag outside this list stays unconsumed for
            // the next state.
            peekFully(input, buffer, 4);
            String tag = readString(buffer.getData());
            while (tag.equalsIgnoreCase("JUNK") ||
                   tag.equalsIgnoreCase("vprp") ||
                   tag.equalsIgnoreCase("strd") ||
                   tag.equalsIgnoreCase("strn") ||
                   tag.equalsIgnoreCase("ISFT")) {
              Log.d(TAG, "skip-->" + tag);
              // Consumes the tag that was peeked; the size is read next.
              input.skipFully(4, false);
              buffer = streamBuffer;
              readFully(input, buffer, 4);
              int chunkSize = buffer.readLittleEndianInt();
              // RIFF chunks are padded to an even length, e.g. size 7 skips 8 bytes.
              if (chunkSize % 2 == 1) {
                chunkSize += 1;
              }
              input.skipFully(chunkSize, false);
              buffer = streamBuffer;
              peekFully(input, buffer, 4);
              tag = readString(buffer.getData());
            }
            // Called after at most two tracks have been created, telling the output that no more
            // tracks follow.
            output.endTracks();
            Log.d(TAG, "pass streamInfo--------------------------------------------------------");
            state = STATE_HEADER_END;
          }
          break;

          case STATE_HEADER_END: {
            // Reuse a cached index of the same uri if there is one
            Object indexObject = (uri != null && !TextUtils.isEmpty(uri.toString()))
                    && (ModelCache.getInstance().get(uri.toString()) != null) ?
                    ModelCache.Holder.instance.get(uri.toString()) : null;
            // Anything cached under the key that is not a SampleTable is ignored.
            SampleTable cachedIndex = (indexObject instanceof SampleTable) ? (SampleTable) indexObject : null;
            // Only a cached index with offsets is reused; an empty one falls through to a fresh
            // parse.
            if (null != cachedIndex && cachedIndex.offsets != null && cachedIndex.offsets.length != 0) {
              // loadIndex stores isValid in the index, so the audio keyFrameOnly setting survives
              // reuse for indx files.
              if (null != trackState && openDml) {
                trackState.keyFrameOnly = cachedIndex.isValid;
              }
              // With a cached index, playback runs to the end of the input rather than to the end
              // of movi.
              inputLength = input.getLength();
              totalFrames = cachedIndex.offsets.length;
              this.index = cachedIndex;
              if (null != output) {
                output.seekMap(this);
              }
              state = STATE_END;
              // The samples follow from here
              seekPosition.position = input.getPosition();
              // Result 1 is ExoPlayer's seek request; here it points at the current position, and
              // the next call starts in STATE_END.
              return 1;
            }
            {
              if (openDml) {
                // Parse openDML "indx" index
                loadIndex(input);
              } else {
                // Parse traditional avi index
                ParsableByteArray buffer;
                String movieList = "";
                int moviLen = 0;
                // Top-level chunks are walked until the LIST whose type is movi; every other chunk
                // is skipped by its size.
                while (!"movi".equals(movieList)) {
                  // Read avi movie chunk LIST size
                  buffer = movieBuffer;
                  readFully(input, buffer, 4);
                  String chunkTag = readString(buffer.getData());
                  Log.d(TAG, "movieLIST=" + chunkTag);

                  buffer = movieBuffer;
                  readFully(input, buffer, 4);
                  int chunkSize = buffer.readLittleEndianInt();
                  if (!"LIST".equals(chunkTag)) {
                    input.skipFully(chunkSize, false);
                  } else {
                    // Read avi movie chunk header tag
                    buffer = movieBuffer;
                    readFully(input, buffer, 4);
                    String tempTag = readString(buffer.getData());
                    Log.d(TAG, "tempTag=" + tempTag);
                    if (!"movi".equals(tempTag)) {
                      // A LIST size counts the 4-byte list type just read, hence the -4.
                      input.skipFully(chunkSize - 4, false);
                    } else {
                      // Steps back 4 bytes so that moviOffset points at the 'movi' fourcc itself.
                      moviOffset = input.getPosition() - 4;
                      movieList = tempTag;
                      moviLen = chunkSize;
                    }
                  }
                }

                // Check for movie is broken
                if (!this.checkBroken(input.getLength(), moviOffset + moviLen, "movie")) {
                  // Skip other movie data if exist (the served input can't jump ahead, so local files are read through too)
                  input.skipFully(moviLen - 4, false);
                  // Ending at the close of the movi list keeps STATE_END from reading on into
                  // idx1.
                  inputLength = input.getPosition();

                  // Read avi index list
                  buffer = movieBuffer;
                  readFully(input, buffer, 4);
                  String indexLIST = readString(buffer.getData());
                  // Only an idx1 chunk straight after movi is accepted; anything else aborts the
                  // parse.
                  if (!"idx1".equals(indexLIST)) {
                    throw new ParserException(
                            "Parse index indexLIST error=" + indexLIST + "--index20=" + openDml);
                  }

                  // Index length
                  buffer = movieBuffer;
                  readFully(input, buffer, 4);
                  int indexLen = buffer.readLittleEndianInt();
                  if (indexLen < 0 || totalFrames < 0) {
                    throw new ParserException("Parse index error, indexLen=" + indexLen + "--totalFrames=" + totalFrames);
                  }
                  // The whole index is read into one buffer of indexLen bytes, so an index that
                  // runs past the input marks the file broken instead.
                  if (!checkBroken(input.getLength(), input.getPosition() + indexLen, "index")) {
                    // Read index content
                    index.offsets = new long[totalFrames];
                    index.sizes = new int[totalFrames];
                    index.timestamps = new long[totalFrames];
                    index.flags = new int[totalFrames];

                    boolean needSetStartOffset = true;
                    long startOffset = moviOffset;
                    ParsableByteArray ma = new ParsableByteArray(indexLen);
                    readFully(input, ma, indexLen);
                    int bytesHasRead = 0;
                    int index = 0;
                    // Each idx1 record is 16 bytes: id, flags, offset and size. Only the last two
                    // letters of the id are read, as the chunk type; non-video records skip their
                    // remaining 12 bytes. Parsing stops when fewer than 16 bytes remain or when
                    // totalFrames video records are stored.
                    while (indexLen - bytesHasRead >= 16 && index < totalFrames) {
                      ma.skipBytes(2);
                      short code = ma.readShort();
                      // Counts whole records, so the log can compare it with indexLen.
                      bytesHasRead += 16;
                      if (code == VIDEO_CHUNK_DB || code == VIDEO_CHUNK_DC) {
                        int flags = ma.readUnsignedByte();
                        ma.skipBytes(3);
                        int temPosition = ma.readLittleEndianInt();
                        int chunkLength = ma.readLittleEndianInt();
                        // Check for positions  is movi offset relative
                        if (needSetStartOffset) {
                          needSetStartOffset = false;
                          if (temPosition == moviOffset + 4) {
                            startOffset = 0;
                          }
                        }
                        this.index.sizes[index] = chunkLength;
                        this.index.offsets[index] = temPosition + startOffset;
                        // Timestamps assume a constant frame rate: frame 3 at 40000 us per frame
                        // sits at 120000 us.
                        this.index.timestamps[index] = frameDurationUs * index;
                        // Record flag bit 0x10 becomes flag 1, the bit that seek() looks for as a
                        // key frame.
                        this.index.flags[index] = (flags & 0x10) > 0 ? 1 : 0;
                        index++;
                      } else {
                        ma.skipBytes(12); //跳过当前block块读取的12bytes;
                      }
                    }
                    if (null != output) {
                      output.seekMap(this);
                    }
                    Log.d(TAG, "bytesHasRead=" + bytesHasRead + "--indexLen=" + indexLen);
                    Log.d(TAG, "pass indexInfo---------------------------------------------------------");
                    state = STATE_END;
                  }
                }
              }
            }
            // Stores the index under the uri for the cache branch above.
            if (null != uri && uri.toString() != null) {
              ModelCache.getInstance().put(uri.toString(), this.index);
            }
            // Back to the first chunk of the movie list
            seekPosition.position = openDml ? input.getPosition() : moviOffset + 4;
            // idx1 files rewind to moviOffset + 4 because the index was read after the movi list;
            // indx files go on from the current position.
            return 1;
          }

          case STATE_END: {
            // Check for movie is end
            if (inputLength > 0 && input.getPosition() >= inputLength) {
              return -1;
            }

            // A pending seek is carried out here because only read() can move the input.
            if (seekPending) {
              seekPending = false;
              if (seekIndex >= 0 && seekIndex < totalFrames) {
                // A broken file has no usable offsets, so every seek restarts at the first movie
                // chunk.
                long position = !broken && null != index.offsets ? index.offsets[seekIndex] : moviOffset + 4;
                long skipLength = position - input.getPosition();
                // Forward jumps under 256 KiB are read through. Backward or longer jumps return a
                // seek request, after which read() resumes at the key frame's chunk header.
                if (skipLength >= 0 && skipLength < 256 * 1024) {
                  // Skip if the seek length is small enough
                  input.skipFully((int) skipLength, false);
                } else {
                  seekPosition.position = position;
                  return 1;
                }
              } else {
                return 1;
              }
            }

            // Read chunk head
            ParsableByteArray buffer = chunkBuffer;
            // Chunk header: a 2-character stream number, a 2-character type, then a little-endian
            // size.
            readFully(input, buffer, 4);
            // A copy is kept in headerBuffer because chunkBuffer is reused for the size right
            // after.
            System.arraycopy(chunkBuffer.getData(), 0, headerBuffer.getData(), 0, 4);

            buffer.skipBytes(1);
            // Only the second character of the stream number is kept, as its raw byte value.
            int streamIndex = buffer.readUnsignedByte();
            short chunkType = buffer.readShort();

            buffer = chunkBuffer;
            readFully(input, buffer, 4);
            int chunkSize = buffer.readLittleEndianInt();
            // A chunk with size zero, or one that reads negative as a signed int, has no payload.
            // An empty dc chunk still counts as a frame, and read() returns before the padding
            // check.
            if (chunkSize <= 0) {
              // An empty video chunk still advances the time
              if (headerBuffer.getData()[2] == 'd' && headerBuffer.getData()[3] == 'c') {
                timeUs += frameDurationUs;
              }
              Log.d(TAG, "chunkType=" + chunkType + "--chunkSize=" + chunkSize);
              return 0;
            }

            chunk:
            {
              // The running time is advanced before the payload is passed on. After a seek to a
              // key frame at 400000 us with 40000 us frames, the next video chunk is stamped
              // 440000 us.
              if (chunkType == VIDEO_CHUNK_DB || chunkType == VIDEO_CHUNK_DC) {
                timeUs += frameDurationUs;
                // The payload arrives in the shared sample buffer, which the next chunk
                // overwrites.
                videoTrack.consume(readPayload(input, chunkSize), timeUs);
              } else if (chunkType == AUDIO_CHUNK_WB && streamIndex < MAX_STREAM_INDEX) {
                if (audioTrack != null) {
                  ChunkExtractor tState = this.trackState;
                  if (null != tState) {
                    // Audio samples take the current video-driven time rather than a time derived
                    // from their own byte count.
                    long tTimeUs = timeUs;
                    // The first two audio chunks are probed for a frame header at their start. A
                    // chunk that is a full frame is written whole. keyFrameFound turns true only
                    // when both probed chunks were full frames, and from then on every chunk goes
                    // to writeSamples.
                    if (tState.headerReads < 2) {
                      tState.headerReads++;
                      input.peekFully(tState.headerBuffer.getData(), 0, 4, false);
                      byte[] hData = tState.headerBuffer.getData();
                      // The four peeked bytes are assembled big-endian, as a frame header value
                      // for frameState and MpegAudioUtil.
                      int headerValue = ((hData[0] & 0xFF) << 24) | ((hData[1] & 0xFF) << 16) | ((hData[2] & 0xFF) << 8) | (hData[3] & 0xFF);
                      boolean isFullFrame = tState.frameState.setForHeaderData(headerValue);
                      Log.i("d", "isFullFrame=" + isFullFrame);
                      if (isFullFrame) {
                        tState.fullFrames++;
                        tState.writeSamples(input, chunkSize, audioTrack, tTimeUs);
                        tState.keyFrameFound = tState.fullFrames == 2;
                        break chunk;
                      }
                    }
                    if (!tState.keyFrameFound) {
                      int exLen;
                      // A resync is needed at the start and after every seek. The chunk is scanned
                      // a byte at a time for a 4-byte header that equals the last accepted header
                      // outside the bits masked by 0x1f3ff. Before any header has been accepted, a
                      // header whose frame size equals the block size also matches.
                      if (tState.needsSync) {
                        tState.needsSync = false;
                        // Search for the next frame header
                        int blockSize = tState.sampleSize;
                        int searchedBytes = 0;
                        // Peeking restarts at the read position, since the probe above may have
                        // moved the peek position.
                        input.resetPeekPosition();
                        while (true) {
                          // Stops once the whole chunk has been scanned without a match.
                          if (searchedBytes == chunkSize) {
                            Log.i("d", "searchedBytes=" + searchedBytes + "--chunkSize=" + chunkSize);
                            break;
                          }
                          // With allowEndOfInput true, a false return means the input ended inside
                          // the scan.
                          if (!input.peekFully(tState.headerBuffer.getData(), 0, 4, true)) {
                            throw new EOFException();
                          }
                          tState.headerBuffer.setPosition(0);
                          int headerValue = tState.headerBuffer.readInt();
                          boolean match = (~0x1f3ff & headerValue) == (tState.lastFourCc & ~0x1f3ffL);
                          int referencedSampleSize = MpegAudioUtil.getFrameSize(headerValue);
                          if (tState.lastFourCc == 0 && referencedSampleSize == blockSize) {
                            match = true;
                          }
                          // getFrameSize returns -1 for a header it cannot size, so a masked match
                          // alone is not enough.
                          if (match && referencedSampleSize != -1) {
                            tState.frameState.setForHeaderData(headerValue);
                            tState.lastFourCc = headerValue;
                            input.resetPeekPosition();
                            break;
                          }
                          // Sync search forward one byte at a time
                          searchedBytes++;
                          // Each rejected byte is consumed, so searchedBytes also counts the bytes
                          // taken out of this chunk.
                          input.skipFully(1, false);
                        }
                        Log.i("d", "syncSize=" + searchedBytes);
                        // exLen is what remains of the chunk after the sync point; e.g. a
                        // 1000-byte chunk synced after 24 bytes leaves 976.
                        exLen = chunkSize - searchedBytes;
                        if (exLen <= 0) {
                          // The whole chunk was passed while searching
                          tState.needsSync = true;
                          break chunk;
                        }
                      } else {
                        exLen = chunkSize;
                      }

                      // Pending bytes from the previous chunk are joined with this chunk and
                      // emitted in blocks of sampleSize. With sampleSize 576, 100 pending bytes
                      // and exLen 1200, the first pass reads 476 bytes to finish a block, leaving
                      // exLen 724. The second pass reads a full 576, leaving 148, and 148 < 576
                      // ends the loop.
                      int pendingLength = tState.pendingBuffer.bytesLeft();
                      int length;
                      while (true) {
                        length = exLen + pendingLength;
                        int sampleSize = tState.sampleSize;
                        if (length < sampleSize) {
                          break;
                        }
                        // Reads in right after the pending bytes to complete one block; a false
                        // return means the input ended, and that block is not emitted.
                        boolean dataAvailable = input.readFully(
                                tState.pendingBuffer.getData(),
                                pendingLength,
                                sampleSize - pendingLength,
                                true);
                        tState.pendingBuffer.setPosition(0);
                        tState.pendingBuffer.setLimit(tState.sampleSize);
                        if (dataAvailable) {
                          audioTrack.consume(tState.pendingBuffer, tTimeUs);
                        }
                        // After the first block the pending bytes are used up, so from then on
                        // exLen alone counts the bytes still to read.
                        if (pendingLength > 0) {
                          exLen = length;
                        }
                        exLen -= tState.sampleSize;
                        pendingLength = 0;
                      }
                      // The leftover goes to pendingBuffer with its limit set to its length, so
                      // bytesLeft() returns it for the next chunk. If no block was emitted, the
                      // new bytes are appended after the old pending ones and the limit becomes
                      // their sum.
                      if (exLen > 0) {
                        input.readFully(tState.pendingBuffer.getData(), pendingLength, exLen, true);
                        tState.pendingBuffer.setPosition(0);
                        tState.pendingBuffer.setLimit(length);
                      }
                    } else {
                      // Once keyFrameFound is set, the ChunkExtractor writes each chunk whole.
                      tState.writeSamples(input, chunkSize, audioTrack, tTimeUs);
                    }
                  } else {
                    // Without a ChunkExtractor each audio chunk is passed on as a single sample.
                    audioTrack.consume(readPayload(input, chunkSize), timeUs);
                  }
                } else {
                  // Audio with no track, or from a stream whose second character is '2' or higher,
                  // is skipped.
                  input.skipFully(chunkSize, false);
                }
              } else {
                // Read chunk header, check to see if we're at the end of the 'movi' list
                int code = readTwoDigits(headerBuffer.getData(), 2);
                int streamNumber = readTwoDigits(headerBuffer.getData(), 0);
                boolean hasMoreData;
                // Index, JUNK, RIFF and the listed per-stream chunks are consumed here, and read()
                // returns before the padding check.
                if (headerBuffer.getData()[0] == 'i' && headerBuffer.getData()[1] == 'x' && code < streamCount) {
                  input.skipFully(chunkSize, false);
                  hasMoreData = false;
                } else if (headerBuffer.getData()[0] == 'J' // JUNK
                        && headerBuffer.getData()[1] == 'U'
                        && headerBuffer.getData()[2] == 'N'
                        && headerBuffer.getData()[3] == 'K') {
                  input.skipFully(chunkSize, false);
                  hasMoreData = false;
                } else if (headerBuffer.getData()[0] == 'L' // LIST
                        && headerBuffer.getData()[1] == 'I'
                        && headerBuffer.getData()[2] == 'S'
                        && headerBuffer.getData()[3] == 'T') {
                  // Only the 4-byte list type is skipped, so the list's children are read as
                  // ordinary chunks on later calls.
                  input.skipFully(4, false);
                  hasMoreData = false;
                } else if (headerBuffer.getData()[0] == 'i'
                        && headerBuffer.getData()[1] == 'd'
                        && headerBuffer.getData()[2] == 'x'
                        && headerBuffer.getData()[3] == '1') { //idx1
                  input.skipFully(chunkSize, false);
                  hasMoreData = false;
                } else if (headerBuffer.getData()[0] == 'i'
                        && headerBuffer.getData()[1] == 'n'
                        && headerBuffer.getData()[2] == 'd'
                        && headerBuffer.getData()[3] == 'x') { //indx
                  input.skipFully(chunkSize, false);
                  hasMoreData = false;
                } else if (headerBuffer.getData()[2] == 'i' && headerBuffer.getData()[3] == 'x' && streamNumber < streamCount) {
                  input.skipFully(chunkSize, false);
                  hasMoreData = false;
                } else if (headerBuffer.getData()[2] == 'w' && headerBuffer.getData()[3] == 'c' && streamNumber < streamCount) {
                  input.skipFully(56, false);
                  hasMoreData = false;
                } else if (headerBuffer.getData()[0] == 'R'
                        && headerBuffer.getData()[1] == 'I'
                        && headerBuffer.getData()[2] == 'F'
                        && headerBuffer.getData()[3] == 'F') {
                  input.skipFully(28, false);
                  hasMoreData = false;
                } else {
                  hasMoreData = true;
                }
                // Any other id is skipped by its size, unless the chunk would reach inputLength,
                // in which case input ends.
                if (!hasMoreData) {
                  return 0;
                } else {
                  if (input.getPosition() + chunkSize >= inputLength) {
                    // Check to see if we're at the end of the 'movi' list
                    return -1;
                  }
                  input.skipFully(chunkSize, false);
                }
              }
            }

            if ((chunkSize % 2) == 1) {
              // avi chunks are word aligned
              peekFully(input, scratchBuffer, 1);
              // The pad byte is skipped only when it is zero, so input without padding still
              // starts the next read at the following chunk header.
              if (scratchBuffer.getData()[0] == 0) {
                input.skipFully(1, false);
              }
            }
            return 0;
          }

          default:
            throw new IllegalStateException("no such state to read in AviExtractor...");
        }
      }
    } catch (Throwable throwable) {
      // Rethrows whatever was thrown, checked or not, without wrapping, so ParserException and
      // IOException reach the caller unchanged.
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Parses a stream list and creates the track of a video or audio stream.
   */
  public final void parseStreamHeader(ExtractorInput input) throws IOException {
    // Holds the list size, strh size and stream type needed to skip the rest of the list
    // precisely.
    StreamFormat header = new StreamFormat();
    ParsableByteArray buffer = streamBuffer;
    readFully(input, buffer, 4);
    String tag = readString(buffer.getData());

    buffer = streamBuffer;
    readFully(input, buffer, 4);
    int streamHeaderLen = buffer.readLittleEndianInt();
    // Only a LIST is parsed; any other chunk is skipped by its size, and no track is created.
    if ("LIST".equals(tag)) {
      buffer = streamBuffer;
      readFully(input, buffer, 4);
      tag = readString(buffer.getData());
      if (!"strl".equals(tag)) {
        throw new ParserException("Parse stream strl error=" + tag);
      }
      int subTagSize = 0;
      buffer = streamBuffer;
      readFully(input, buffer, 4);
      tag = readString(buffer.getData());
      if (!"strh".equals(tag)) {
        throw new ParserException("Parse stream strh error=" + tag);
      }

      buffer = streamBuffer;
      readFully(input, buffer, 4);
      // strh payload size; 36 of its bytes are read or skipped below, and the rest is skipped.
      subTagSize = buffer.readLittleEndianInt();

      //.vids,.auds...
      buffer = streamBuffer;
      readFully(input, buffer, 4);
      tag = readString(buffer.getData());

      header.listSize = streamHeaderLen;
      header.headerSize = subTagSize;
      header.type = tag;
    } else {
      input.skipFully(streamHeaderLen, false);
      header = null;
    }
    if (header == null) {
      return;
    }

    int subStreamHeaderLen = header.headerSize;
    streamHeaderLen = header.listSize;
    if ("vids".equalsIgnoreCase(header.type)) {
      //Parse video information
      buffer = streamBuffer;
      readFully(input, buffer, 4);
      String cvid = readString(buffer.getData());
      Log.d(TAG, "pass cvid=" + cvid);

      // Read common information for a stream
      input.skipFully(12, false);

      buffer = streamBuffer;
      readFully(input, buffer, 4);
      int scale = buffer.readLittleEndianInt();

      buffer = streamBuffer;
      readFully(input, buffer, 4);
      int rate = buffer.readLittleEndianInt();
      Log.d(TAG, "pass scale=" + scale + "--rate=" + rate);

      input.skipFully(4, false); // start;

      buffer = streamBuffer;
      readFully(input, buffer, 4);
      int streamLen = buffer.readLittleEndianInt();
      Log.d(TAG, "pass streamLen=" + streamLen);

      // fccType, the handler, these 12 bytes and the scale, rate, start and length fields make the
      // 36 bytes of strh consumed so far.
      input.skipFully(subStreamHeaderLen - 36, false);

      // Read video format information
      buffer = streamBuffer;
      readFully(input, buffer, 4);
      String strf = readString(buffer.getData());
      if (!"strf".equals(strf)) {
        throw new ParserException("Parse stream strf error=" + strf);
      }

      int biSubSize = 0;
      buffer = streamBuffer;
      readFully(input, buffer, 4);
      biSubSize = buffer.readLittleEndianInt();

      buffer = streamBuffer;
      readFully(input, buffer, 4);
      Log.d(TAG, "biSize=" + buffer.readLittleEndianInt());

      buffer = streamBuffer;
      readFully(input, buffer, 4);
      int width = buffer.readLittleEndianInt();

      buffer = streamBuffer;
      readFully(input, buffer, 4);
      int height = buffer.readLittleEndianInt();
      Log.d(TAG, "pass biWidth=" + width + "--biHeight=" + height);

      buffer = streamBuffer;
      readFully(input, buffer, 2);
      short biPlanes = buffer.readLittleEndianShort();

      buffer = streamBuffer;
      readFully(input, buffer, 2);
      short bitCount = buffer.readLittleEndianShort();
      Log.d(TAG, "pass biPlanes=" + biPlanes + "--bitCount=" + bitCount);

      // 16 bytes of the strf payload were read (size, width, height, planes and bit count); the
      // rest is skipped.
      input.skipFully(biSubSize - 16, false);

      buffer = streamBuffer;
      // Peeked, not read: the indx chunk only flags the file here and is consumed by the remLen
      // skip below.
      peekFully(input, buffer, 4);
      String indx = readString(buffer.getData());
      if ("indx".equalsIgnoreCase(indx)) {
        openDml = true;
        Log.d(TAG, "is index2.0=" + indx);
      }

      // Other attribute table
      int remLen = streamHeaderLen - biSubSize - subStreamHeaderLen - 20;
      input.skipFully(remLen, false);

      // Codes that VideoSampleReader rejects throw before any mapping; an accepted code missing
      // from the chain below throws at the empty-mime check.
      if (!VideoSampleReader.isSupportedCodec(cvid)) {
        throw new SampleReader.ReadException("don't support mimeType-->" + cvid);
      }

      String mime;
      if (cvid.length() == 0) {
        mime = null;
      } else if (VideoSampleReader.isMpeg4Codec(cvid)) {
        mime = "video/mp4v-es";
      } else if ("H264".equalsIgnoreCase(cvid) || "X264".equalsIgnoreCase(cvid)) {
        mime = "video/avc";
      } else if ("MJPG".equalsIgnoreCase(cvid) || "GPJM".equalsIgnoreCase(cvid)) {
        mime = "video/mjpg";
      } else if ("H263".equalsIgnoreCase(cvid)) {
        mime = "video/3gpp";
      } else if ("dvsd".equalsIgnoreCase(cvid)) {
        mime = "video/dvsd";
      } else if ("mp42".equalsIgnoreCase(cvid)) {
        mime = "video/mp42";
      } else if ("mp43".equalsIgnoreCase(cvid) ||
              "div3".equalsIgnoreCase(cvid) ||
              "div4".equalsIgnoreCase(cvid) ||
              "3vid".equalsIgnoreCase(cvid)) {
        mime = "video/mp43";
      } else if ("cvid".equalsIgnoreCase(cvid)) {
        mime = "video/cvid";
      } else if ("mpng".equalsIgnoreCase(cvid)) {
        mime = "video/mpng";
      } else if ("iv50".equalsIgnoreCase(cvid)) {
        mime = "video/iv50";
      } else if ("msvc".equalsIgnoreCase(cvid) || "CRAM".equalsIgnoreCase(cvid)) {
        mime = "video/msvc";
      } else if ("cuvc".equalsIgnoreCase(cvid)) {
        mime = "video/cuvc";
      } else if ("tscc".equalsIgnoreCase(cvid)) {
        mime = "video/tscc";
      } else if ("MRLE".equalsIgnoreCase(cvid) || "RLE ".equalsIgnoreCase(cvid)) {
        mime = "video/mrle";
      } else if ("VP80".equalsIgnoreCase(cvid)) {
        mime = "video/x-vnd.on2.vp8";
      } else if ("MPEG".equalsIgnoreCase(cvid) || "mpg1".equals(cvid)) {
        mime = "video/mpeg";
      } else if ("mpg2".equalsIgnoreCase(cvid)) {
        mime = "video/mpeg2";
      } else if ("FLV1".equalsIgnoreCase(cvid)) {
        mime = "video/flv";
      } else if ("WMV1".equalsIgnoreCase(cvid)) {
        mime = "video/wmv1";
      } else {
        mime = "";
      }

      if (mime == null || mime.length() == 0) {
        throw new IllegalArgumentException("mimeType is null...");
      }
      Log.d(TAG, "mimeType=" + mime);

      // 25 fps is used only when scale or rate is not positive.
      float frameRate = 25.0F;

      if (scale > 0 && rate > 0) {
        frameRate = (float) rate / scale;
      }

      List<byte[]> initializationData = null;
      // For tscc the bit count is passed as two big-endian bytes of initialization data.
      if ("tscc".equalsIgnoreCase(cvid)) {
        initializationData = new ArrayList<>();
        initializationData.add(new byte[]{(byte) (bitCount >> 8 & 0xFF), (byte) (bitCount & 0xFF)});
      }

      // Track id 0 with type 2, the video type in ExoPlayer's C constants.
      TrackOutput tco = output.track(0, 2);
      tco.format(Format.createVideoSampleFormat(null, mime, null, -1, -1,
              width, height, frameRate, initializationData, -1,
              1f, null));
      videoTrack = new VideoSampleReader(tco, cvid);
      // Duration and per-frame time come from scale / rate. With scale 1 and rate 25, each frame
      // lasts 40000 us, and a 1500-frame stream lasts 60000000 us. This overrides the avih value
      // read earlier.
      float curFactor = ((float) scale / rate);
      durationUs = (long) (streamLen * curFactor * 1E06F);
      frameDurationUs = (long) (curFactor * 1E06F);
    } else if ("auds".equalsIgnoreCase(header.type)) {
      //Parse audio information
      buffer = streamBuffer;
      readFully(input, buffer, 4);
      // The handler bytes are turned into lowercase hex for the log only; e.g. bytes 0x0a 0xff
      // give "0aff".
      byte[] fourElement = buffer.getData();
      if (fourElement == null || fourElement.length < 1) {
        throw new IllegalArgumentException("this byteArray must not be null or empty");
      }
      StringBuilder sb = new StringBuilder();
      for (byte b : fourElement) {
        int value = b & 0xFF;
        if (value < 16) {
          sb.append("0");
        }
        sb.append(Integer.toHexString(value));
      }
      String audioCvid = sb.toString();
      Log.d(TAG, "pass audioCvid=" + audioCvid.toLowerCase());

      input.skipFully(12, false);

      buffer = streamBuffer;
      readFully(input, buffer, 4);
      int audioScale = buffer.readLittleEndianInt();

      buffer = streamBuffer;
      readFully(input, buffer, 4);
      int audioRate = buffer.readLittleEndianInt();
      Log.d(TAG, "pass audioScale=" + audioScale + "--audioRate=" + audioRate);

      input.skipFully(4, false); // start;
      input.skipFully(4, false); //length;

      // Same 36-byte accounting as for video: the handler, 12 skipped bytes, scale, rate, start
      // and length.
      input.skipFully(subStreamHeaderLen - 36, false);

      // Read audio format information
      buffer = streamBuffer;
      readFully(input, buffer, 4);
      String strf = readString(buffer.getData());
      if (!"strf".equals(strf)) {
        throw new ParserException("Parse stream audioStrf error=" + strf);
      }

      buffer = streamBuffer;
      readFully(input, buffer, 4);
      int streamFormatLen = buffer.readLittleEndianInt();

      buffer = streamBuffer;
      readFully(input, buffer, 2);
      // The format tag is a signed short, so tags above 32767 read as negative; that is why 65534
      // is compared as (short) 65534 below.
      short tag_int = buffer.readLittleEndianShort(); // tag
      Log.d(TAG, "codec tag=" + tag_int);

      buffer = streamBuffer;
      readFully(input, buffer, 2);
      int channelCount = buffer.readLittleEndianShort();
      Log.d(TAG, "pass channelCount=" + channelCount);

      buffer = streamBuffer;
      readFully(input, buffer, 4);
      int sampleRate = buffer.readLittleEndianInt();
      Log.d(TAG, "pass sampleRate=" + sampleRate);

      // Skips the average-bytes-per-second field.
      input.skipFully(4, false);

      buffer = streamBuffer;
      readFully(input, buffer, 2);
      short blockAlign = buffer.readLittleEndianShort();
      Log.d(TAG, "blockAlign=" + blockAlign);

      buffer = streamBuffer;
      readFully(input, buffer, 2);
      int sampleBits = buffer.readLittleEndianShort();
      Log.d(TAG, "codec bitsPerSample=" + sampleBits);

      //Read extra extractor information.
      int bytesRead = 0;
      if (ChunkExtractor.needsExtraHeader(tag_int)) {
        // Parse the extended format block
        trackState = new ChunkExtractor();
        // Reads 10 bytes: cbSize, a short, an int, and the block size as the fourth field. A
        // further 4 bytes are skipped, 14 in all.
        input.readFully(trackState.headerBuffer.getData(), 0, 10, false);
        short cbSize = trackState.headerBuffer.readLittleEndianShort();
        Log.i("d", "cbSize=" + cbSize);
        // Skip the two fields before the block size
        trackState.headerBuffer.readLittleEndianShort();
        trackState.headerBuffer.readLittleEndianInt();
        int blockSize = trackState.headerBuffer.readLittleEndianShort();
        trackState.sampleSize = blockSize;
        Log.i("d", "blockSize=" + trackState.sampleSize);
        input.skipFully(4, false);
        trackState.headerBuffer.setPosition(0);
        // pendingBuffer holds at most one block; a limit of 0 means no bytes are pending.
        trackState.pendingBuffer = new ParsableByteArray(trackState.sampleSize);
        trackState.pendingBuffer.setLimit(0);
        bytesRead += 14;
      }
      // E.g. a 30-byte strf with the 14-byte extension leaves nothing to skip; without the
      // extension, 14 bytes are skipped.
      int endBoxLen = streamFormatLen - 16 - bytesRead;
      if (endBoxLen > 0) {
        input.skipFully(endBoxLen, false);
      }

      // Other attribute table
      int remLen = streamHeaderLen - subStreamHeaderLen - streamFormatLen - 20;
      input.skipFully(remLen, false);

      // Map the wave format tag to a mime type
      String mime;
      // Unlisted tags leave mime empty and throw below; tag 254 maps to "none", which passes that
      // check.
      if (tag_int == 1) {
        mime = "audio/raw";
      } else if (tag_int == 2) {
        mime = "audio/adpcm_ms";
      } else if (tag_int == 6 || tag_int == 7) {
        mime = "audio/raw";
      } else if (tag_int == 17) {
        mime = "audio/adpcm-ima-wav";
      } else if (tag_int == 34) {
        mime = "audio/true_speech";
      } else if (tag_int == 80 || tag_int == 85) {
        mime = "audio/mpeg";
      } else if (tag_int == 8192) {
        mime = "audio/ac3";
      } else if (tag_int == 28781) {
        mime = "audio/mp4a-latm";
      } else if (tag_int == (short) 65534) {
        mime = "audio/raw";
      } else if (tag_int == 254) {
        mime = "none";
      } else if (tag_int == 255) {
        mime = "audio/mp4a-latm";
      } else if (tag_int == 352) {
        mime = "audio/wmav1";
      } else if (tag_int == 353) {
        mime = "audio/wmav2";
      } else {
        mime = "";
      }

      if (mime.length() == 0) {
        throw new IllegalArgumentException(
                "audio mimeType is null, tag=" + tag_int + "--bitsPerSample=" + sampleBits);
      }

      int pcmEncoding;
      // Tags 1 and (short) 65534 derive the encoding from bits per sample through
      // Util.getPcmEncoding, tag 3 gives 4 only at 32 bits, 6 and 7 use fixed values, and all
      // others 0.
      if (tag_int == 1) {
        pcmEncoding = Util.getPcmEncoding(sampleBits);
      } else if (tag_int == 3) {
        pcmEncoding = sampleBits == 32 ? 4 : 0;
      } else if (tag_int == (short) 65534) {
        pcmEncoding = Util.getPcmEncoding(sampleBits);
      } else if (tag_int == 6) {
        pcmEncoding = 536870912;
      } else if (tag_int == 7) {
        pcmEncoding = 268435456;
      } else {
        pcmEncoding = 0;
      }

      // Without a positive channel count and sample rate no audio track is created, and read()
      // then skips audio chunks.
      if (channelCount > 0 && sampleRate > 0) {
        List<byte[]> initializationData;
        // Only tags 17, 255, 352 and 353 get initialization data.
        if (255 != tag_int && 17 != tag_int && 353 != tag_int && 352 != tag_int) {
          initializationData = null;
        } else {
          byte[] buffer2;
          initializationData = new ArrayList<>();
          if (17 == tag_int) {
            buffer2 = new byte[]{(byte) (sampleBits >> 8 & 0xFF), (byte) (sampleBits & 0xFF)};
          } else if (255 == tag_int) {
            // Builds the codec config from the declared sample rate and channel count, with the
            // value 2 passed as the object type argument.
            buffer2 = AacUtil.buildAudioSpecificConfig(2, sampleRate, channelCount);
          } else if (352 == tag_int) {
            buffer2 = new byte[4];
            // Two little-endian shorts, 0 then 1.
            ByteBuffer.wrap(buffer2).order(ByteOrder.LITTLE_ENDIAN).putShort(0, (short) 0);
            ByteBuffer.wrap(buffer2).order(ByteOrder.LITTLE_ENDIAN).putShort(2, (short) 1);
          } else if (353 == tag_int) {
            buffer2 = new byte[10];
            buffer2[0] = buffer2[1] = buffer2[2] = buffer2[3] = 0;
            ByteBuffer.wrap(buffer2).order(ByteOrder.LITTLE_ENDIAN).putShort(4, (short) 1);
          } else {
            buffer2 = null;
          }
          initializationData.add(buffer2);
          // For 352 and 353 the block alignment follows as a second entry, a 4-byte little-endian
          // int.
          if (352 == tag_int || 353 == tag_int) {
            byte[] tempInitData = new byte[4];
            ByteBuffer.wrap(tempInitData).order(ByteOrder.LITTLE_ENDIAN).putInt(0, blockAlign);
            initializationData.add(tempInitData);
          }
        }

        // Track id 1 with type 1, the audio type in ExoPlayer's C constants.
        TrackOutput tco = output.track(1, 1);
        tco.format(Format.createAudioSampleFormat(null, mime, null, -1, -1,
                channelCount, sampleRate, pcmEncoding, initializationData,
                null, 0, null));
        audioTrack = new PassthroughSampleReader(tco);
      }
    }
  }

  /**
   * Reads {@code length} bytes of sample data into the sample buffer.
   *
   * @param input  The input from which to read.
   * @param length The number of bytes to read.
   */
  public final ParsableByteArray readPayload(ExtractorInput input, int length) throws IOException {
    // A payload larger than the buffer replaces it with max(1.2 times the capacity, length) bytes;
    // e.g. 65536 capacity and a 70000-byte chunk give 78643.
    ParsableByteArray ma = sampleBuffer;
    byte[] data = ma.getData();
    if (length > data.length) {
      ma.reset(new byte[Math.max((int) (data.length * 1.2), length)], 0);
    } else {
      ma.setPosition(0);
    }
    // The limit bounds the readable bytes to this payload even when the array is larger.
    sampleBuffer.setLimit(length);
    input.readFully(sampleBuffer.getData(), 0, length, false);
    return sampleBuffer;
  }

  /**
   * Marks the file as broken and unseekable if it ends before {@code expectedEndPosition}.
   */
  public final boolean checkBroken(long inputLength, long expectedEndPosition, String what) {
    // Returns true when the input ends before expectedEndPosition. An unseekable map with the
    // stream duration then goes to the output in place of this object, and state jumps to
    // STATE_END even mid-parse.
    if (inputLength < expectedEndPosition) {
      Log.d(TAG, "is broken " + what);
      output.seekMap(new SeekMap.Unseekable(durationUs, 0L));
      this.broken = true;
      this.state = STATE_END;
      return true;
    }
    return false;
  }

  public final String readString(byte[] data) {
    // Decodes the entire backing array, which is why the tag buffers are exactly 4 bytes.
    return data == null || data.length == 0 ? "" : new String(data, Charset.forName("UTF-8"));
  }

  /**
   * 预读指定长度字节，填充至存储缓冲区
   *
   * @param input  数据输入源
   */
  public final void peekFully(ExtractorInput input, ParsableByteArray buffer, int length) throws IOException {
    if (input == null || buffer == null) {
      return;
    }
    // Does not consume; a following read or skip starts at the same bytes.
    input.peekFully(buffer.getData(), 0, length, false);
    buffer.setPosition(0);
  }

  /**
   * 读取2个字节,转换成两位的整数
   */
  public final int readTwoDigits(byte[] nums, int offset) {
    // Character codes 48 to 57 are '0' to '9'; e.g. '0','1' give 1 and '1','2' give 12, and any
    // other pair yields 100.
    if ((nums[offset]) >= 48 && (nums[offset]) <= 57 && (nums[offset + 1]) >= 48 && (nums[offset + 1]) <= 57) {
      return ((nums[offset]) - 48) * 10 + (nums[offset + 1]) - 48;
    }
    return 100;
  }

  /**
   * Loads the index of the input through FFmpeg.
   */
  public final boolean loadIndex(ExtractorInput input) {
    try {
      long start = System.currentTimeMillis();
      this.inputLength = input.getLength(); // 设置索引读取结束标记
      // FfmpegBridge works from the uri's path rather than from the input; a null uri throws here
      // and reaches the caller as an IOException.
      FfmpegBridge.init(uri.getPath());
      FormatMetadata formatMetadata = FfmpegBridge.readMetadata(2, 0, false);

      if (null != output) {
        output.seekMap(this);
      }

      // The frame count becomes the number of entries FfmpegBridge reported; index.sizes is not
      // set here.
      totalFrames = formatMetadata.offsetArray.length;

      index.offsets = formatMetadata.offsetArray;
      index.timestamps = formatMetadata.timeArray;
      index.flags = formatMetadata.flagArray;
      Log.e(TAG, "pass openDML index, time=" + (System.currentTimeMillis() - start));
      state = STATE_END;

      if (null != trackState) {
        // Measures the gaps between the end of entries 0, 1 and 2 and the start of the next entry,
        // counting gaps of 9 bytes or less. With offsets 100, 300, 500, 700 and sizes 192, every
        // gap is 8, giving 3. Fewer than four entries throw, and the catch turns that into an
        // IOException.
        long size1 = formatMetadata.offsetArray[1] - formatMetadata.offsetArray[0] - formatMetadata.sizeArray[0];
        long size2 = formatMetadata.offsetArray[2] - formatMetadata.offsetArray[1] - formatMetadata.sizeArray[1];
        long size3 = formatMetadata.offsetArray[3] - formatMetadata.offsetArray[2] - formatMetadata.sizeArray[2];
        int notValidFrame = 0;
        if (size1 <= 9L) {
          notValidFrame++;
        }
        if (size2 <= 9L) {
          notValidFrame++;
        }
        if (size3 <= 9L) {
          notValidFrame++;
        }
        if (!openDml) {
          trackState.keyFrameOnly = true;
        } else {
          // Two or more small gaps set keyFrameOnly to false; index.isValid copies keyFrameOnly so
          // the cache branch can restore it.
          boolean isValid = notValidFrame >= 2;
          trackState.keyFrameOnly = !isValid;
          index.isValid = !isValid;
        }
      }
      return true;
    } catch (Exception ex) {
      Log.e(TAG, "loadIndex error=" + ex.toString());
      throw sneakyThrow(new IOException("loadIndex error=" + ex.toString()));
    }
  }

  @Override
  public SeekPoints getSeekPoints(long timeUs) {
    int frameCount = this.totalFrames;
    SampleTable index = this.index;
    if (index != null && index.timestamps != null && index.offsets != null) {
      // stayInBounds true keeps the result at 0 or above, so times before the first frame map to
      // frame 0.
      int targetFrame = Util.binarySearchFloor(index.timestamps, timeUs, true, true);
      long targetScaledTimeUs = index.timestamps[targetFrame];
      long firstBytePosition = index.offsets[targetFrame];
      SeekPoint seekPoint = new SeekPoint(targetScaledTimeUs, firstBytePosition);
      // A second point is added when the target falls between frames; e.g. timestamps 0, 40000,
      // 80000 and a target of 50000 give points at 40000 and 80000. Key frames are not considered
      // here; seek() picks one afterwards.
      if (seekPoint.timeUs < timeUs && targetFrame != frameCount - 1) {
        long secondBytePosition = index.offsets[targetFrame + 1];
        SeekPoint seekPoint2 = new SeekPoint(index.timestamps[targetFrame + 1], secondBytePosition);
        return new SeekMap.SeekPoints(seekPoint, seekPoint2);
      } else {
        return new SeekMap.SeekPoints(seekPoint);
      }
    } else {
      // Without an index, every seek maps to time 0 at position 0.
      return new SeekMap.SeekPoints(new SeekPoint(0L, 0L));
    }
  }

  /**
   * Rethrows a checked exception without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    // The cast to T is erased, so any Throwable is thrown as it is; the RuntimeException return
    // type lets callers write throw sneakyThrow(...).
    throw (T) throwable;
  }
}
