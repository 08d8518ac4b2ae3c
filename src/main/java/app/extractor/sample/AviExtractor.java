package app.extractor.sample;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.Format;
import com.elvino.transfer.library.player.common.FormatMetadata;

import app.common.util.CommonUtilsKt;
import app.extractor.ffmpeg.FfmpegBridge;

import e.k.a.c.d1.d;
import e.k.a.c.d1.g;
import e.k.a.c.d1.i;
import e.k.a.c.d1.m;
import e.k.a.c.d1.n;
import e.k.a.c.d1.o;
import e.k.a.c.d1.q;
import e.k.a.c.i0;
import e.k.a.c.m1.e0;
import e.k.a.c.m1.u;
import player.core.cache.ModelCache;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Extracts data from an AVI file.
 */
public class AviExtractor implements g, o {

  public static final int VIDEO_CHUNK_DB = e0.a("db");
  public static final int VIDEO_CHUNK_DC = e0.a("dc");
  public static final int AUDIO_CHUNK_WB = e0.a("wb");
  public static final int MAX_STREAM_INDEX = e0.a("2");

  private static final String TAG = "b";

  private static final int STATE_HEADER_INFO = 1;
  private static final int STATE_STREAM_INFO = 2;
  private static final int STATE_HEADER_END = 3;
  private static final int STATE_END = 4;

  public final u scratchBuffer;
  public final u headerBuffer;
  public final u streamBuffer;
  public final u chunkBuffer;
  public final u movieBuffer;
  public final u sampleBuffer;

  public i output;
  public VideoSampleReader videoTrack;
  public PassthroughSampleReader audioTrack;

  public int state = STATE_HEADER_INFO;
  public long moviOffset;
  public int totalFrames;
  public long frameDurationUs;
  public long durationUs;
  public int streamCount;
  public long inputLength;

  public boolean broken;

  public SeekIndex index;
  public int seekIndex;
  public boolean seekPending;
  public long timeUs;
  public boolean openDml;
  public AviTrackState trackState;
  public final e.k.a.c.d1.x.g reporter;

  public AviExtractor(e.k.a.c.d1.x.g reporter) {
    scratchBuffer = new u(4);
    headerBuffer = new u(4);
    streamBuffer = new u(4);
    chunkBuffer = new u(4);
    movieBuffer = new u(4);
    sampleBuffer = new u(65536);
    index = new SeekIndex();
    this.reporter = reporter;
  }

  /**
   * 检测输入数据，传入的文件信息前4字节需一致
   *
   * @param input The input data.
   * @return True if file with right signature is detected; false otherwise.
   */
  @Override
  public boolean a(d input) {
    u buffer = scratchBuffer;
    peekFully(input, buffer, 4);
    String riffChunkType = readString(buffer.a);
    if (!"RIFF".equals(riffChunkType)) {
      e.k.a.c.m1.o.b(TAG, "parse RIFF error=" + riffChunkType);
      return false;
    }
    peekFully(input, scratchBuffer, 4);
    String fileSize = "" + (long) (scratchBuffer.e() + 8);
    e.k.a.c.m1.o.a(TAG, "pass fileSize=" + fileSize);
    buffer = scratchBuffer;
    peekFully(input, buffer, 4);
    String signature = readString(buffer.a);
    if (!signature.contains("AVI")) {
      e.k.a.c.m1.o.b(TAG, "parse signature error=" + signature);
      return false;
    }
    e.k.a.c.m1.o.a(TAG, "pass signature of AVI--------------------------------------------------");
    return true;
  }


  @Override
  public long d() {
    return durationUs;
  }

  @Override
  public void release() {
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
  public final void readFully(d input, u buffer, int length) {
    if (input == null || buffer == null) {
      return;
    }
    input.b(buffer.a, 0, length, false);
    buffer.e(0);
  }


  /**
   * 重设seek时间点与索引关系，seek到对应的关键帧索引
   *
   * @param position  seek点数据位置
   * @param timeUs    seek时间
   */
  @Override
  public void a(long position, long timeUs) {
    if (state == STATE_END) {
      this.timeUs = timeUs;
      if (!broken) {
        int keyFrameIndex = -1;
        if (null != index && index.timestamps != null && index.flags != null) {
          int floorIndex = e0.b(index.timestamps, timeUs, true, false);
          for (int i = floorIndex; i >= 0; i--) {
            if ((index.flags[i] & 1) != 0) {
              keyFrameIndex = i;
              break;
            }
          }
        }
        if (keyFrameIndex == -1) {
          if (null != index && index.timestamps != null && index.flags != null) {
            int ceilIndex = e0.a(index.timestamps, timeUs, true, false);
            for (int i = ceilIndex; i < index.timestamps.length; i++) {
              if ((index.flags[i] & 1) != 0) {
                keyFrameIndex = i;
                break;
              }
            }
          }
        }
        this.seekIndex = keyFrameIndex;
      }
    }
    seekPending = true;
    if (trackState != null) {
      u pendingBuffer = trackState.pendingBuffer;
      if (pendingBuffer != null) {
        pendingBuffer.e(0);
        trackState.pendingBuffer.d(0);
      }
      trackState.needsSync = true;
      trackState.lastTimeUs = timeUs;
    }
  }


  @Override
  public boolean b() {
    return true;
  }

  @Override
  public void a(i output) {
    this.output = output;
  }

  @Override
  public int a(d input, n seekPosition) {
    try {
      while (true) {
        if (state > STATE_END) {
          return 0;
        }
        switch (state) {
          case STATE_HEADER_INFO: {
            input.b(12, false);
            // Parse avi header tag
            u buffer = headerBuffer;
            readFully(input, buffer, 4);
            String chunkTag = readString(buffer.a);
            if (!"LIST".equals(chunkTag)) {
              throw new i0("Parse header listTag error=" + chunkTag);
            }

            // Skip the header list size
            input.b(4, false);
            buffer = headerBuffer;
            readFully(input, buffer, 4);

            chunkTag = readString(buffer.a);
            if (!"hdrl".equals(chunkTag)) {
              throw new i0("Parse header hdrl error=" + chunkTag);
            }
            buffer = headerBuffer;
            readFully(input, buffer, 4);
            chunkTag = readString(buffer.a);
            if (!"avih".equals(chunkTag)) {
              throw new i0("Parse header avih error=" + chunkTag);
            }

            input.b(4, false);
            buffer = headerBuffer;
            readFully(input, buffer, 4);
            frameDurationUs = buffer.e();
            e.k.a.c.m1.o.a(TAG, "pass microSecPerFrame=" + frameDurationUs);

            input.b(12, false);
            buffer = headerBuffer;
            readFully(input, buffer, 4);
            totalFrames = buffer.e();
            e.k.a.c.m1.o.a(TAG, "pass totalFrames=" + totalFrames);

            input.b(4, false);
            buffer = headerBuffer;
            readFully(input, buffer, 4);
            streamCount = buffer.e();
            e.k.a.c.m1.o.a(TAG, "pass numOfStream=" + streamCount);

            buffer = headerBuffer;
            readFully(input, buffer, 4);
            int suggestedBufferSize = buffer.e();
            e.k.a.c.m1.o.a(TAG, "pass suggestedBufferSize=" + suggestedBufferSize);

            buffer = headerBuffer;
            readFully(input, buffer, 4);
            int width = buffer.e();

            buffer = headerBuffer;
            readFully(input, buffer, 4);
            int height = buffer.e();
            e.k.a.c.m1.o.a(TAG, "pass width=" + width + "--height=" + height);

            input.b(16, false);
            e.k.a.c.m1.o.a(TAG, "pass HeaderInfo--------------------------------------------------------");
            state = STATE_STREAM_INFO;
          }
          break;

          case STATE_STREAM_INFO: {
            if (streamCount <= 0) {
              throw new i0("No any available stream=" + streamCount);
            }
            this.parseStreamHeader(input);
            if (streamCount >= 2) {
              this.parseStreamHeader(input);
            }

            // 忽略"JUNK","vprp", "strd", "strn", "ISFT"数据区
            u buffer = streamBuffer;
            peekFully(input, buffer, 4);
            String tag = readString(buffer.a);
            while (tag.equalsIgnoreCase("JUNK") ||
                   tag.equalsIgnoreCase("vprp") ||
                   tag.equalsIgnoreCase("strd") ||
                   tag.equalsIgnoreCase("strn") ||
                   tag.equalsIgnoreCase("ISFT")) {
              e.k.a.c.m1.o.a(TAG, "skip-->" + tag);
              input.b(4, false);
              buffer = streamBuffer;
              readFully(input, buffer, 4);
              int chunkSize = buffer.e();
              if (chunkSize % 2 == 1) {
                chunkSize += 1;
              }
              input.b(chunkSize, false);
              buffer = streamBuffer;
              peekFully(input, buffer, 4);
              tag = readString(buffer.a);
            }
            output.f();
            e.k.a.c.m1.o.a(TAG, "pass streamInfo--------------------------------------------------------");
            state = STATE_HEADER_END;
          }
          break;

          case STATE_HEADER_END: {
            // Reuse a cached index of the same uri if there is one
            Uri uri = input.b();
            Object indexObject = (uri != null && !TextUtils.isEmpty(uri.toString()))
                    && (ModelCache.getInstance().get(uri.toString()) != null) ?
                    ModelCache.Holder.instance.get(uri.toString()) : null;
            SeekIndex cachedIndex = (indexObject instanceof SeekIndex) ? (SeekIndex) indexObject : null;
            if (null != cachedIndex && cachedIndex.offsets != null && cachedIndex.offsets.length != 0) {
              if (null != trackState && openDml) {
                trackState.keyFrameOnly = cachedIndex.isValid;
              }
              inputLength = input.c;
              totalFrames = cachedIndex.offsets.length;
              this.index = cachedIndex;
              if (null != output) {
                output.a(this);
              }
              state = STATE_END;
              if (null != reporter) {
                reporter.b(1, 2);
              }
              return 1;
            }
            if (null != reporter && reporter.d() && CommonUtilsKt.isNativeIndexEnabled()
                    && null != uri && !TextUtils.isEmpty(uri.getPath())
                    && e0.b(uri)) {
              loadIndex(input);
              reporter.b(3, 2);
            } else {
              if (openDml) {
                // Parse openDML "indx" index
                loadIndex(input);
              } else {
                // Parse traditional avi index
                u buffer;
                String movieList = "";
                int moviLen = 0;
                while (!"movi".equals(movieList)) {
                  // Read avi movie chunk LIST size
                  buffer = movieBuffer;
                  readFully(input, buffer, 4);
                  String chunkTag = readString(buffer.a);
                  e.k.a.c.m1.o.a(TAG, "movieLIST=" + chunkTag);

                  buffer = movieBuffer;
                  readFully(input, buffer, 4);
                  int chunkSize = buffer.e();
                  if (!"LIST".equals(chunkTag)) {
                    input.b(chunkSize, false);
                  } else {
                    // Read avi movie chunk header tag
                    buffer = movieBuffer;
                    readFully(input, buffer, 4);
                    String tempTag = readString(buffer.a);
                    e.k.a.c.m1.o.a(TAG, "tempTag=" + tempTag);
                    if (!"movi".equals(tempTag)) {
                      input.b(chunkSize - 4, false);
                    } else {
                      moviOffset = input.d - 4;
                      movieList = tempTag;
                      moviLen = chunkSize;
                    }
                  }
                }

                // Check for movie is broken
                if (!this.checkBroken(input.c, moviOffset + moviLen, "movie")) {
                  // Skip other movie data if exist
                  Uri inputUri = input.b();
                  if (inputUri != null &&
                          (CommonUtilsKt.isHttpScheme(inputUri.getScheme()) || inputUri.toString().startsWith("http://127.0.0.1"))) {
                    input.b(moviLen - 4, false);
                  } else {
                    long newPosition = input.d + moviLen - 4;
                    input.a(newPosition);
                    input.d = newPosition;
                    input.c();
                  }
                  inputLength = input.d;

                  // Read avi index list
                  buffer = movieBuffer;
                  readFully(input, buffer, 4);
                  String indexLIST = readString(buffer.a);
                  if (!"idx1".equals(indexLIST)) {
                    throw new i0(
                            "Parse index indexLIST error=" + indexLIST + "--index20=" + openDml);
                  }

                  // Index length
                  buffer = movieBuffer;
                  readFully(input, buffer, 4);
                  int indexLen = buffer.e();
                  if (indexLen < 0 || totalFrames < 0) {
                    throw new i0("Parse index error, indexLen=" + indexLen + "--totalFrames=" + totalFrames);
                  }
                  if (!checkBroken(input.c, input.d + indexLen, "index")) {
                    // Read index content
                    index.offsets = new long[totalFrames];
                    index.sizes = new int[totalFrames];
                    index.timestamps = new long[totalFrames];
                    index.flags = new int[totalFrames];

                    boolean needSetStartOffset = true;
                    long startOffset = moviOffset;
                    u ma = new u(indexLen);
                    readFully(input, ma, indexLen);
                    int bytesHasRead = 0;
                    int index = 0;
                    while (indexLen - bytesHasRead >= 16 && index < totalFrames) {
                      ma.f(2);
                      short code = ma.m();
                      bytesHasRead += 16;
                      if (code == VIDEO_CHUNK_DB || code == VIDEO_CHUNK_DC) {
                        int flags = ma.o();
                        ma.f(3);
                        int temPosition = ma.e();
                        int chunkLength = ma.e();
                        // Check for positions  is movi offset relative
                        if (needSetStartOffset) {
                          needSetStartOffset = false;
                          if (temPosition == moviOffset + 4) {
                            startOffset = 0;
                          }
                        }
                        this.index.sizes[index] = chunkLength;
                        this.index.offsets[index] = temPosition + startOffset;
                        this.index.timestamps[index] = frameDurationUs * index;
                        this.index.flags[index] = (flags & 0x10) > 0 ? 1 : 0;
                        index++;
                      } else {
                        ma.f(12); //跳过当前block块读取的12bytes;
                      }
                    }
                    if (null != output) {
                      output.a(this);
                    }
                    e.k.a.c.m1.o.a(TAG, "bytesHasRead=" + bytesHasRead + "--indexLen=" + indexLen);
                    e.k.a.c.m1.o.a(TAG, "pass indexInfo---------------------------------------------------------");
                    state = STATE_END;
                  }
                }
              }
              if (null != reporter && !openDml) {
                reporter.b(2, 2);
              }
            }
            if (null != uri && uri.toString() != null) {
              ModelCache.getInstance().put(uri.toString(), this.index);
            }
            return 1;
          }

          case STATE_END: {
            // Check for movie is end
            if (inputLength > 0 && input.d >= inputLength) {
              return -1;
            }

            if (seekPending) {
              seekPending = false;
              if (seekIndex >= 0 && seekIndex < totalFrames) {
                long position = !broken && null != index.offsets ? index.offsets[seekIndex] : moviOffset + 4;
                long skipLength = position - input.d;
                if (skipLength >= 0 && skipLength < 256 * 1024) {
                  // Skip if the seek length is small enough
                  input.b((int) skipLength, false);
                } else {
                  seekPosition.a = position;
                  return 1;
                }
              } else {
                return 1;
              }
            }

            // Read chunk head
            u buffer = chunkBuffer;
            readFully(input, buffer, 4);
            System.arraycopy(chunkBuffer.a, 0, headerBuffer.a, 0, 4);

            buffer.f(1);
            int streamIndex = buffer.o();
            short chunkType = buffer.m();

            buffer = chunkBuffer;
            readFully(input, buffer, 4);
            int chunkSize = buffer.e();
            if (chunkSize <= 0) {
              // An empty video chunk still advances the time
              if (headerBuffer.a[2] == 'd' && headerBuffer.a[3] == 'c') {
                timeUs += frameDurationUs;
              }
              e.k.a.c.m1.o.a(TAG, "chunkType=" + chunkType + "--chunkSize=" + chunkSize);
              return 0;
            }

            chunk:
            {
              if (chunkType == VIDEO_CHUNK_DB || chunkType == VIDEO_CHUNK_DC) {
                timeUs += frameDurationUs;
                videoTrack.consume(readPayload(input, chunkSize), timeUs);
              } else if (chunkType == AUDIO_CHUNK_WB && streamIndex < MAX_STREAM_INDEX) {
                if (audioTrack != null) {
                  AviTrackState tState = this.trackState;
                  if (null != tState) {
                    long tTimeUs = timeUs;
                    if (tState.headerReads < 2) {
                      tState.headerReads++;
                      input.a(tState.headerBuffer.a, 0, 4, false);
                      byte[] hData = tState.headerBuffer.a;
                      int headerValue = ((hData[0] & 0xFF) << 24) | ((hData[1] & 0xFF) << 16) | ((hData[2] & 0xFF) << 8) | (hData[3] & 0xFF);
                      boolean isFullFrame = m.a(headerValue, tState.frameState);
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
                      if (tState.needsSync) {
                        tState.needsSync = false;
                        // Search for the next frame header
                        int blockSize = tState.sampleSize;
                        int searchedBytes = 0;
                        input.f = 0;
                        while (true) {
                          if (searchedBytes == chunkSize) {
                            Log.i("d", "searchedBytes=" + searchedBytes + "--chunkSize=" + chunkSize);
                            break;
                          }
                          if (!input.a(tState.headerBuffer.a, 0, 4, true)) {
                            throw new EOFException();
                          }
                          tState.headerBuffer.e(0);
                          int headerValue = tState.headerBuffer.c();
                          boolean match = (~0x1f3ff & headerValue) == (tState.lastFourCc & ~0x1f3ffL);
                          int referencedSampleSize = m.a(headerValue);
                          if (tState.lastFourCc == 0 && referencedSampleSize == blockSize) {
                            match = true;
                          }
                          if (match && referencedSampleSize != -1) {
                            m.a(headerValue, tState.frameState);
                            tState.lastFourCc = headerValue;
                            input.f = 0;
                            break;
                          }
                          // Sync search forward one byte at a time
                          searchedBytes++;
                          input.b(1, false);
                        }
                        Log.i("d", "syncSize=" + searchedBytes);
                        exLen = chunkSize - searchedBytes;
                        if (exLen <= 0) {
                          // The whole chunk was passed while searching
                          tState.needsSync = true;
                          break chunk;
                        }
                      } else {
                        exLen = chunkSize;
                      }

                      int pendingLength = tState.pendingBuffer.a();
                      int length;
                      while (true) {
                        length = exLen + pendingLength;
                        int sampleSize = tState.sampleSize;
                        if (length < sampleSize) {
                          break;
                        }
                        boolean dataAvailable = input.b(
                                tState.pendingBuffer.a,
                                pendingLength,
                                sampleSize - pendingLength,
                                true);
                        tState.pendingBuffer.e(0);
                        tState.pendingBuffer.d(tState.sampleSize);
                        if (dataAvailable) {
                          audioTrack.consume(tState.pendingBuffer, tTimeUs);
                        }
                        if (pendingLength > 0) {
                          exLen = length;
                        }
                        exLen -= tState.sampleSize;
                        pendingLength = 0;
                      }
                      if (exLen > 0) {
                        input.b(tState.pendingBuffer.a, pendingLength, exLen, true);
                        tState.pendingBuffer.e(0);
                        tState.pendingBuffer.d(length);
                      }
                    } else {
                      tState.writeSamples(input, chunkSize, audioTrack, tTimeUs);
                    }
                  } else {
                    audioTrack.consume(readPayload(input, chunkSize), timeUs);
                  }
                } else {
                  input.b(chunkSize, false);
                }
              } else {
                // Read chunk header, check to see if we're at the end of the 'movi' list
                int code = readTwoDigits(headerBuffer.a, 2);
                int streamNumber = readTwoDigits(headerBuffer.a, 0);
                boolean hasMoreData;
                if (headerBuffer.a[0] == 'i' && headerBuffer.a[1] == 'x' && code < streamCount) {
                  input.b(chunkSize, false);
                  hasMoreData = false;
                } else if (headerBuffer.a[0] == 'J' // JUNK
                        && headerBuffer.a[1] == 'U'
                        && headerBuffer.a[2] == 'N'
                        && headerBuffer.a[3] == 'K') {
                  input.b(chunkSize, false);
                  hasMoreData = false;
                } else if (headerBuffer.a[0] == 'L' // LIST
                        && headerBuffer.a[1] == 'I'
                        && headerBuffer.a[2] == 'S'
                        && headerBuffer.a[3] == 'T') {
                  input.b(4, false);
                  hasMoreData = false;
                } else if (headerBuffer.a[0] == 'i'
                        && headerBuffer.a[1] == 'd'
                        && headerBuffer.a[2] == 'x'
                        && headerBuffer.a[3] == '1') { //idx1
                  input.b(chunkSize, false);
                  hasMoreData = false;
                } else if (headerBuffer.a[0] == 'i'
                        && headerBuffer.a[1] == 'n'
                        && headerBuffer.a[2] == 'd'
                        && headerBuffer.a[3] == 'x') { //indx
                  input.b(chunkSize, false);
                  hasMoreData = false;
                } else if (headerBuffer.a[2] == 'i' && headerBuffer.a[3] == 'x' && streamNumber < streamCount) {
                  input.b(chunkSize, false);
                  hasMoreData = false;
                } else if (headerBuffer.a[2] == 'w' && headerBuffer.a[3] == 'c' && streamNumber < streamCount) {
                  input.b(56, false);
                  hasMoreData = false;
                } else if (headerBuffer.a[0] == 'R'
                        && headerBuffer.a[1] == 'I'
                        && headerBuffer.a[2] == 'F'
                        && headerBuffer.a[3] == 'F') {
                  input.b(28, false);
                  hasMoreData = false;
                } else {
                  hasMoreData = true;
                }
                if (!hasMoreData) {
                  return 0;
                } else {
                  if (input.d + chunkSize >= inputLength) {
                    // Check to see if we're at the end of the 'movi' list
                    return -1;
                  }
                  input.b(chunkSize, false);
                }
              }
            }

            if ((chunkSize % 2) == 1) {
              // avi chunks are word aligned
              peekFully(input, scratchBuffer, 1);
              if (scratchBuffer.a[0] == 0) {
                input.b(1, false);
              }
            }
            return 0;
          }

          default:
            throw new IllegalStateException("no such state to read in AviExtractor...");
        }
      }
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Parses a stream list and creates the track of a video or audio stream.
   */
  public final void parseStreamHeader(d input) throws i0 {
    StreamHeader header = new StreamHeader();
    u buffer = streamBuffer;
    readFully(input, buffer, 4);
    String tag = readString(buffer.a);

    buffer = streamBuffer;
    readFully(input, buffer, 4);
    int streamHeaderLen = buffer.e();
    if ("LIST".equals(tag)) {
      buffer = streamBuffer;
      readFully(input, buffer, 4);
      tag = readString(buffer.a);
      if (!"strl".equals(tag)) {
        throw new i0("Parse stream strl error=" + tag);
      }
      int subTagSize = 0;
      buffer = streamBuffer;
      readFully(input, buffer, 4);
      tag = readString(buffer.a);
      if (!"strh".equals(tag)) {
        throw new i0("Parse stream strh error=" + tag);
      }

      buffer = streamBuffer;
      readFully(input, buffer, 4);
      subTagSize = buffer.e();

      //.vids,.auds...
      buffer = streamBuffer;
      readFully(input, buffer, 4);
      tag = readString(buffer.a);

      header.listSize = streamHeaderLen;
      header.headerSize = subTagSize;
      header.type = tag;
    } else {
      input.b(streamHeaderLen, false);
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
      String cvid = readString(buffer.a);
      e.k.a.c.m1.o.a(TAG, "pass cvid=" + cvid);

      // Read common information for a stream
      input.b(12, false);

      buffer = streamBuffer;
      readFully(input, buffer, 4);
      int scale = buffer.e();

      buffer = streamBuffer;
      readFully(input, buffer, 4);
      int rate = buffer.e();
      e.k.a.c.m1.o.a(TAG, "pass scale=" + scale + "--rate=" + rate);

      input.b(4, false); // start;

      buffer = streamBuffer;
      readFully(input, buffer, 4);
      int streamLen = buffer.e();
      e.k.a.c.m1.o.a(TAG, "pass streamLen=" + streamLen);

      input.b(subStreamHeaderLen - 36, false);

      // Read video format information
      buffer = streamBuffer;
      readFully(input, buffer, 4);
      String strf = readString(buffer.a);
      if (!"strf".equals(strf)) {
        throw new i0("Parse stream strf error=" + strf);
      }

      int biSubSize = 0;
      buffer = streamBuffer;
      readFully(input, buffer, 4);
      biSubSize = buffer.e();

      buffer = streamBuffer;
      readFully(input, buffer, 4);
      e.k.a.c.m1.o.a(TAG, "biSize=" + buffer.e());

      buffer = streamBuffer;
      readFully(input, buffer, 4);
      int width = buffer.e();

      buffer = streamBuffer;
      readFully(input, buffer, 4);
      int height = buffer.e();
      e.k.a.c.m1.o.a(TAG, "pass biWidth=" + width + "--biHeight=" + height);

      buffer = streamBuffer;
      readFully(input, buffer, 2);
      short biPlanes = buffer.g();

      buffer = streamBuffer;
      readFully(input, buffer, 2);
      short bitCount = buffer.g();
      e.k.a.c.m1.o.a(TAG, "pass biPlanes=" + biPlanes + "--bitCount=" + bitCount);

      input.b(biSubSize - 16, false);

      buffer = streamBuffer;
      peekFully(input, buffer, 4);
      String indx = readString(buffer.a);
      if ("indx".equalsIgnoreCase(indx)) {
        openDml = true;
        e.k.a.c.m1.o.a(TAG, "is index2.0=" + indx);
      }

      // Other attribute table
      int remLen = streamHeaderLen - biSubSize - subStreamHeaderLen - 20;
      input.b(remLen, false);

      if (!VideoSampleReader.isSupported(cvid)) {
        throw new SampleReader.UnsupportedFormatException("don't support mimeType-->" + cvid);
      }

      String mime;
      if (cvid.length() == 0) {
        mime = null;
      } else if (VideoSampleReader.isMpeg4(cvid)) {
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
      e.k.a.c.m1.o.a(TAG, "mimeType=" + mime);

      float frameRate = 25.0F;

      if (scale > 0 && rate > 0) {
        frameRate = (float) rate / scale;
      }

      List<byte[]> initializationData = null;
      if ("tscc".equalsIgnoreCase(cvid)) {
        initializationData = new ArrayList<>();
        initializationData.add(new byte[]{(byte) (bitCount >> 8 & 0xFF), (byte) (bitCount & 0xFF)});
      }

      q tco = output.a(0, 2);
      tco.a(Format.a(null, mime, null, -1, -1,
              width, height, frameRate, initializationData, -1,
              (float) width / height, null).a(input.b()));
      videoTrack = new VideoSampleReader(tco, cvid);
      float curFactor = ((float) scale / rate);
      durationUs = (long) (streamLen * curFactor * 1E06F);
      frameDurationUs = (long) (curFactor * 1E06F);
    } else if ("auds".equalsIgnoreCase(header.type)) {
      //Parse audio information
      buffer = streamBuffer;
      readFully(input, buffer, 4);
      byte[] fourElement = buffer.a;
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
      e.k.a.c.m1.o.a(TAG, "pass audioCvid=" + audioCvid.toLowerCase());

      input.b(12, false);

      buffer = streamBuffer;
      readFully(input, buffer, 4);
      int audioScale = buffer.e();

      buffer = streamBuffer;
      readFully(input, buffer, 4);
      int audioRate = buffer.e();
      e.k.a.c.m1.o.a(TAG, "pass audioScale=" + audioScale + "--audioRate=" + audioRate);

      input.b(4, false); // start;
      input.b(4, false); //length;

      input.b(subStreamHeaderLen - 36, false);

      // Read audio format information
      buffer = streamBuffer;
      readFully(input, buffer, 4);
      String strf = readString(buffer.a);
      if (!"strf".equals(strf)) {
        throw new i0("Parse stream audioStrf error=" + strf);
      }

      buffer = streamBuffer;
      readFully(input, buffer, 4);
      int streamFormatLen = buffer.e();

      buffer = streamBuffer;
      readFully(input, buffer, 2);
      short tag_int = buffer.g(); // tag
      e.k.a.c.m1.o.a(TAG, "codec tag=" + tag_int);

      buffer = streamBuffer;
      readFully(input, buffer, 2);
      int channelCount = buffer.g();
      e.k.a.c.m1.o.a(TAG, "pass channelCount=" + channelCount);

      buffer = streamBuffer;
      readFully(input, buffer, 4);
      int sampleRate = buffer.e();
      e.k.a.c.m1.o.a(TAG, "pass sampleRate=" + sampleRate);

      input.b(4, false);

      buffer = streamBuffer;
      readFully(input, buffer, 2);
      short blockAlign = buffer.g();
      e.k.a.c.m1.o.a(TAG, "blockAlign=" + blockAlign);

      buffer = streamBuffer;
      readFully(input, buffer, 2);
      int sampleBits = buffer.g();
      e.k.a.c.m1.o.a(TAG, "codec bitsPerSample=" + sampleBits);

      //Read extra extractor information.
      int bytesRead = 0;
      if (AviTrackState.needsExtraHeader(tag_int)) {
        // Parse the extended format block
        trackState = new AviTrackState();
        input.b(trackState.headerBuffer.a, 0, 10, false);
        short cbSize = trackState.headerBuffer.g();
        Log.i("d", "cbSize=" + cbSize);
        // Skip the two fields before the block size
        trackState.headerBuffer.g();
        trackState.headerBuffer.e();
        int blockSize = trackState.headerBuffer.g();
        trackState.sampleSize = blockSize;
        Log.i("d", "blockSize=" + trackState.sampleSize);
        input.b(4, false);
        trackState.headerBuffer.e(0);
        trackState.pendingBuffer = new u(trackState.sampleSize);
        trackState.pendingBuffer.d(0);
        bytesRead += 14;
      }
      int endBoxLen = streamFormatLen - 16 - bytesRead;
      if (endBoxLen > 0) {
        input.b(endBoxLen, false);
      }

      // Other attribute table
      int remLen = streamHeaderLen - subStreamHeaderLen - streamFormatLen - 20;
      input.b(remLen, false);

      // Map the wave format tag to a mime type
      String mime;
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
      if (tag_int == 1) {
        pcmEncoding = e0.b(sampleBits);
      } else if (tag_int == 3) {
        pcmEncoding = sampleBits == 32 ? 4 : 0;
      } else if (tag_int == (short) 65534) {
        pcmEncoding = e0.b(sampleBits);
      } else if (tag_int == 6) {
        pcmEncoding = 536870912;
      } else if (tag_int == 7) {
        pcmEncoding = 268435456;
      } else {
        pcmEncoding = 0;
      }

      if (channelCount > 0 && sampleRate > 0) {
        List<byte[]> initializationData;
        if (255 != tag_int && 17 != tag_int && 353 != tag_int && 352 != tag_int) {
          initializationData = null;
        } else {
          byte[] buffer2;
          initializationData = new ArrayList<>();
          if (17 == tag_int) {
            buffer2 = new byte[]{(byte) (sampleBits >> 8 & 0xFF), (byte) (sampleBits & 0xFF)};
          } else if (255 == tag_int) {
            buffer2 = e.k.a.c.m1.g.a(2, sampleRate, channelCount);
          } else if (352 == tag_int) {
            buffer2 = new byte[4];
            p.a.a.a.b.a(buffer2, 0, (short) 0);
            p.a.a.a.b.a(buffer2, 2, (short) 1);
          } else if (353 == tag_int) {
            buffer2 = new byte[10];
            buffer2[0] = buffer2[1] = buffer2[2] = buffer2[3] = 0;
            p.a.a.a.b.a(buffer2, 4, (short) 1);
          } else {
            buffer2 = null;
          }
          initializationData.add(buffer2);
          if (352 == tag_int || 353 == tag_int) {
            byte[] tempInitData = new byte[4];
            p.a.a.a.b.a(tempInitData, 0, (int) blockAlign);
            initializationData.add(tempInitData);
          }
        }

        q tco = output.a(1, 1);
        tco.a(Format.a(null, mime, null, -1, -1,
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
  public final u readPayload(d input, int length) {
    u ma = sampleBuffer;
    byte[] data = ma.a;
    if (length > data.length) {
      ma.a = new byte[Math.max((int) (data.length * 1.2), length)];
      ma.c = 0;
      ma.b = 0;
    } else {
      ma.e(0);
    }
    sampleBuffer.d(length);
    input.b(sampleBuffer.a, 0, length, false);
    return sampleBuffer;
  }

  /**
   * Marks the file as broken and unseekable if it ends before {@code expectedEndPosition}.
   */
  public final boolean checkBroken(long inputLength, long expectedEndPosition, String what) {
    if (inputLength < expectedEndPosition) {
      e.k.a.c.m1.o.a(TAG, "is broken " + what);
      output.a(new o.b(durationUs, 0L));
      this.broken = true;
      this.state = STATE_END;
      return true;
    }
    return false;
  }

  public final String readString(byte[] data) {
    return data == null || data.length == 0 ? "" : new String(data, Charset.forName("UTF-8"));
  }

  /**
   * 预读指定长度字节，填充至存储缓冲区
   *
   * @param input  数据输入源
   */
  public final void peekFully(d input, u buffer, int length) {
    if (input == null || buffer == null) {
      return;
    }
    input.a(buffer.a, 0, length, false);
    buffer.e(0);
  }

  /**
   * 读取2个字节,转换成两位的整数
   */
  public final int readTwoDigits(byte[] nums, int offset) {
    if ((nums[offset]) >= 48 && (nums[offset]) <= 57 && (nums[offset + 1]) >= 48 && (nums[offset + 1]) <= 57) {
      return ((nums[offset]) - 48) * 10 + (nums[offset + 1]) - 48;
    }
    return 100;
  }

  /**
   * Loads the index of the input through FFmpeg.
   */
  public final boolean loadIndex(d input) {
    try {
      long start = System.currentTimeMillis();
      this.inputLength = input.c; // 设置索引读取结束标记
      FfmpegBridge.init(input.b().getPath());
      FormatMetadata formatMetadata = FfmpegBridge.readMetadata(2, 0, false);

      if (null != output) {
        output.a(this);
      }

      totalFrames = formatMetadata.offsetArray.length;

      index.offsets = formatMetadata.offsetArray;
      index.timestamps = formatMetadata.timeArray;
      index.flags = formatMetadata.flagArray;
      Log.e(TAG, "pass openDML index, time=" + (System.currentTimeMillis() - start));
      state = STATE_END;

      if (null != trackState) {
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
          boolean isValid = notValidFrame >= 2;
          trackState.keyFrameOnly = !isValid;
          index.isValid = !isValid;
        }
      }
      return true;
    } catch (Exception ex) {
      e.k.a.c.m1.o.b(TAG, "loadIndex error=" + ex.toString());
      throw sneakyThrow(new IOException("loadIndex error=" + ex.toString()));
    }
  }

  @Override
  public o.a b(long timeUs) {
    int frameCount = this.totalFrames;
    SeekIndex index = this.index;
    if (index != null && index.timestamps != null && index.offsets != null) {
      int targetFrame = e0.b(index.timestamps, timeUs, true, true);
      long targetScaledTimeUs = index.timestamps[targetFrame];
      long firstBytePosition = index.offsets[targetFrame];
      e.k.a.c.d1.p seekPoint = new e.k.a.c.d1.p(targetScaledTimeUs, firstBytePosition);
      if (seekPoint.a < timeUs && targetFrame != frameCount - 1) {
        long secondBytePosition = index.offsets[targetFrame + 1];
        e.k.a.c.d1.p seekPoint2 = new e.k.a.c.d1.p(index.timestamps[targetFrame + 1], secondBytePosition);
        return new o.a(seekPoint, seekPoint2);
      } else {
        return new o.a(seekPoint);
      }
    } else {
      return new o.a(new e.k.a.c.d1.p(0L, 0L));
    }
  }

  @Override
  public boolean c() {
    return e.k.a.c.d1.f.a(this);
  }

  /**
   * Rethrows a checked exception without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
