/*
 * Parses an ASF (WMV) file for an ExoPlayer extractor pipeline. read() is a state machine:
 * preamble, then header, then data object, then one packet per call, returning after most stages.
 * The header's children supply the audio and video stream properties and the file properties,
 * which give the track outputs and startTimeUs. The data object header gives the packet size and
 * the end offset; the input is then skipped to the end of the data to read index objects into
 * seekTable, and the extractor hands itself to the output as its own SeekMap. Each packet is split
 * into payloads, and readPayload assembles them into per-stream buffers and emits finished media
 * objects as samples.
 */
package app.media.wmv;

import android.net.Uri;

import app.common.util.CommonUtilsKt;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.SeekPoint;
import com.google.android.exoplayer2.extractor.TrackOutput;
import app.extractor.sample.SampleTable;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.Vector;

/**
 * Serves as both Extractor and SeekMap, so the same object is passed to extractorOutput.seekMap
 * once the index is read. All parsing state lives in fields shared by read(), readIndexObjects()
 * and readPayload().
 */
public final class WmvExtractor implements Extractor, SeekMap {
    private static final String TAG = "WmvExtractor";
    // Parser state
    private static final int STATE_READING_PREAMBLE = 1;
    private static final int STATE_READING_HEADER = 2;
    private static final int STATE_READING_BEGIN_DATA = 3;
    /**
     * read() moves through these states strictly in the order 1, 2, 3, 4. State 4 is never left,
     * and each call in it handles exactly one packet.
     */
    private static final int STATE_READING_SAMPLE = 4;

    /**
     * Set from the header object's size field, so it is both the header length and the absolute
     * offset where the data object begins.
     */
    public long dataStartOffset;
    /**
     * Absolute end of the data object. Packet reading stops when the position reaches it or when
     * the next packet would cross it.
     */
    public long dataEndOffset;
    public int state;
    /**
     * Packet length taken from the File Properties maxPacketSize. It pads each packet out to full
     * size and turns simple-index packet numbers into byte offsets.
     */
    public int packetSize;
    public long packetCount;
    public long dataObjectSize;
    /**
     * getSeekPoints sets this again when there is no seek table, so a restart at position 0 skips
     * the header and the data object header before the first packet.
     */
    public boolean firstPacketPending = true;
    /**
     * Counts the passes of readIndexObjects. The cap of two means at most two objects after the
     * data are examined.
     */
    public int indexAttempts = 0;
    /**
     * Guards extractorOutput.seekMap so it is sent only once.
     */
    public boolean outputSent;

    public StreamPropertiesObject audioStream;
    public StreamPropertiesObject videoStream;
    public AsfTrack audioTrackOutput;
    public WmvStreamOutput videoTrackOutput;
    public ParsableByteArray audioBuffer;
    public ParsableByteArray videoBuffer;
    public HeaderObject header;
    public FilePropertiesObject fileProperties;
    public IndexObject packetIndex;
    public SimpleIndexObject simpleIndex;

    public int seekIndex; // seekpoint index
    public SampleTable seekTable; // seekpointTable

    /**
     * Computed as creationDate minus playDuration*1000. It is passed as timeOffsetUs to both track
     * outputs, where it caps each sample time, and getDurationUs also returns it.
     */
    public long startTimeUs;

    /**
     * Track ids handed to extractorOutput.track. These differ from audioStreamId and
     * videoStreamId, which are ASF stream numbers compared against each payload's stream number.
     */
    public int audioStreamNumber = 1;
    public int videoStreamNumber = 2;
    public int audioStreamId;
    public int videoStreamId;
    /**
     * Maps a 2-bit length-type code to a field width in bytes, where code 0 means the field is
     * absent. For example, code 2 reads a 2-byte field and code 3 a 4-byte one.
     */
    public int[] sizeTable = {0, 1, 2, 4};
    public ExtractorOutput extractorOutput;
    /**
     * Until a video payload flagged as a key frame appears, complete video objects are read but
     * not emitted.
     */
    public boolean videoKeyFrameSeen = false;

    /**
     * seekTable starts with null offsets and timestamps. readIndexObjects fills them only while
     * both are still null, so the first index found wins.
     */
    public WmvExtractor() {
        seekTable = new SampleTable();
    }


    public boolean isEncrypted() {
        Log.i(TAG, "isEncrypt....");
        return false;
    }

    public long getStartTimeUs() {
        return startTimeUs;
    }

    @Override
    public void release() {
        Log.i(TAG, "release....");
    }

    @Override
    public void init(ExtractorOutput output) {
        Log.i(TAG, "init....");
        extractorOutput = output;
    }

    @Override
    public void seek(long position, long timeUs) {
    }

    /**
     * Compares the first 16 bytes, peeked without consuming them, with the header GUID. It also
     * puts state into the preamble state, which read() needs before it can parse anything.
     */
    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        // Read the header guid
        byte[] tmp = new byte[16];
        input.peekFully(tmp, 0, 16, true);
        state = STATE_READING_PREAMBLE;
        if (!AsfUtil.guidEquals(tmp, AsfUtil.HEADER_GUID)) return false;
        return true;
    }

    public boolean canReuse() {
        return true;
    }

    @Override
    public int read(ExtractorInput input, PositionHolder posHolder) throws IOException {
        // The loop only lets the preamble state fall straight into the header state. Every other
        // state returns. A return of 0 asks for another call and -1 ends the input.
        while (true) {

            switch (state) {
                case STATE_READING_PREAMBLE: // attempting to read the preamble guid
                    // Moves only the peek position past the 16-byte GUID. The header bytes are
                    // consumed later, in one skipFully of dataStartOffset bytes in the header
                    // state.
                    input.advancePeekPosition(16, false);

                    // header object size; the data object starts right after the header
                    dataStartOffset = AsfUtil.readUInt64(input);

                    // Create a container and read the header
                    header = new HeaderObject(dataStartOffset, 1);
                    header.parse(input);

                    // parse Video stream and Audio stream
                    if (header != null && header.children != null && header.children.size() > 0) {
                        for (AsfObject obj : header.children) {
                            // A null child ends the scan, and any children after it are ignored.
                            if (obj == null) break;
                            if (obj instanceof StreamPropertiesObject) {
                                StreamPropertiesObject streamProperties = (StreamPropertiesObject) obj;
                                if (streamProperties.streamTypeName.equals("Video")) {
                                    videoStream = streamProperties;
                                } else if (streamProperties.streamTypeName.equals("Audio")) {
                                    audioStream = streamProperties;
                                }
                            } else if (obj instanceof FilePropertiesObject) {
                                fileProperties = (FilePropertiesObject) obj;
                                // For example, a creationDate of 5,000,000 and a playDuration of
                                // 2,000 give 3,000,000.
                                startTimeUs = (fileProperties.creationDate - fileProperties.playDuration * 1000L);
                            }
                        }
                    }
                    // There is no return here, so the next loop pass handles the header state
                    // within the same call.
                    state = STATE_READING_HEADER;
                    break;

                case STATE_READING_HEADER: // attempting to read the header
                    // Skip the current atom
                    input.skipFully((int) dataStartOffset, true);

                    if (videoStream != null) {
                        videoStreamId = videoStream.streamNumber;
                        // The track types passed are 2 for video and 1 for audio. The video
                        // wrapper publishes its format while it is being constructed.
                        videoTrackOutput = new WmvStreamOutput(videoStream, extractorOutput.track(videoStreamNumber, 2), null, startTimeUs);
                    }
                    if (audioStream != null) {
                        audioStreamId = audioStream.streamNumber;
                        audioTrackOutput = new AsfTrack(audioStream, extractorOutput.track(audioStreamNumber, 1), null, startTimeUs);
                    }

                    // Called after both optional tracks are created. A file with neither stream
                    // still ends its tracks, with none.
                    extractorOutput.endTracks();
                    state = STATE_READING_BEGIN_DATA;

                    return 0;
                case STATE_READING_BEGIN_DATA: // read Data Object
                    // Read the data object
                    ParsableByteArray dataObjectBuffer = new ParsableByteArray(50);

                    input.readFully(dataObjectBuffer.getData(), 0, 50, true);

                    // Check it is a data box
                    byte[] guidBucket = new byte[16];

                    System.arraycopy(dataObjectBuffer.getData(), dataObjectBuffer.getPosition(), guidBucket, 0, 16);

                    dataObjectBuffer.skipBytes(16);

                    boolean dataObject = AsfUtil.guidEquals(guidBucket, AsfUtil.DATA_OBJECT_GUID);

                    // On a GUID mismatch the state stays the same, so the next call reads the
                    // following 50 bytes.
                    if (dataObject) {
                        packetSize = 0;
                        if (header != null && header.children != null && header.children.size() > 0) {
                            for (int n = 0; n < header.children.size(); n++) {
                                AsfObject obj = header.children.get(n);
                                // The last File Properties child wins. packetSize stays 0 if none
                                // exists.
                                if (obj.name.equals("File Properties")) {
                                    packetSize = ((FilePropertiesObject) obj).maxPacketSize;
                                }
                            }
                        }

                        dataObjectSize = dataObjectBuffer.readLittleEndianLong();
                        // The data object size includes its own 50-byte header. For example, a
                        // 5,000-byte header and a 1,000,050-byte data object end at 1,005,050.
                        dataEndOffset = dataObjectSize + dataStartOffset;

                        Log.i(TAG, "dataObjectSize = " + dataObjectSize);

                        // nPackets = number atoms in the data
                        dataObjectBuffer.skipBytes(16);
                        packetCount = dataObjectBuffer.readLittleEndianLong();
                        Log.i(TAG, "nPackets = " + packetCount);

                        // Skip 2 bytes (formatID)
                        dataObjectBuffer.skipBytes(2);
                        // The served input can't jump ahead, so local files are read through to the index too.
                        long skip = dataObjectSize - 50;
                        // skipFully takes an int, so the skip is done in chunks. For example,
                        // 3,000,000,000 bytes go as 2,147,483,647 and then 852,516,353.
                        while (skip > 0) {
                            int chunk = (int) Math.min(skip, Integer.MAX_VALUE);
                            input.skipFully(chunk, true);
                            skip -= chunk;
                        }

                        // The position now sits at the end of the data object, where any index
                        // objects follow.
                        readIndexObjects(input);

                        if (!outputSent) {
                            extractorOutput.seekMap(this);
                            outputSent = true;
                        }

                        state = STATE_READING_SAMPLE;
                    }
                    return 1;
                case STATE_READING_SAMPLE: // Parse packet
                    // Ends the input when the data object is used up or when fewer than packetSize
                    // bytes remain before its end.
                    if (dataEndOffset > 0 && input.getPosition() >= dataEndOffset) {
                        return -1;
                    } else if ((input.getPosition() + packetSize) > dataEndOffset) {
                        return -1;
                    } else {
                        if (firstPacketPending) {
                            firstPacketPending = false;
                            // A position of 0 means reading restarted from the start after the
                            // seek point (0, 0), so the header and the data object header must be
                            // passed first.
                            if (input.getPosition() == 0) {
                                // Skip the header object and the data object header
                                input.skipFully((int) (dataStartOffset + 50), true);
                            }
                        }
                        byte[] tmp = new byte[1];

                        // Counts the bytes of this packet read so far, starting with the first
                        // byte. It sets how much padding and trailing space are skipped at the end
                        // of the packet.
                        int bytes_consumed = 1;

                        // Packet header
                        // error correction data, present when the top bit of the first byte is set
                        input.readFully(tmp, 0, 1, true);

                        int ecLen = 0;
                        int errorCodeCorrectLen = 0;
                        // A negative byte has its top bit set. The low nibble is the
                        // error-correction length, those bytes are skipped, and the next byte
                        // becomes the flags. For example, 0x82 skips 2 bytes, and the count
                        // becomes 4.
                        if (tmp[0] < 0) {
                            ecLen = (tmp[0] & 0x0F);

                            input.skipFully(ecLen, true);
                            input.readFully(tmp, 0, 1, true);
                            errorCodeCorrectLen = ecLen + 1;
                            bytes_consumed += errorCodeCorrectLen;
                        }

                        // length type flags
                        int lengthTypeFlags = tmp[0];

                        // packetLengthType
                        int packetLenType = (lengthTypeFlags >> 5) & 0x03;

                        // sequenceType
                        int seqType = (lengthTypeFlags >> 1) & 0x03;

                        // paddingLengthType
                        int padLenType = (lengthTypeFlags >> 3) & 0x03;

                        input.readFully(tmp, 0, 1, true);
                        bytes_consumed++;

                        // propertyFlags (1 byte)
                        int packetFlags = tmp[0];

                        // This is 0 when the length type is 0. In that case single-payload packets
                        // fall back to packetSize.
                        int packetLenSize = (int) AsfUtil.readUIntN(input, sizeTable[packetLenType]);
                        bytes_consumed += sizeTable[packetLenType];

                        // sequence, not used
                        AsfUtil.readUIntN(input, sizeTable[seqType]);
                        bytes_consumed += sizeTable[seqType];

                        int padLen = (int) AsfUtil.readUIntN(input, sizeTable[padLenType]);
                        // The clamp means a value that turned negative in the int cast adds no
                        // padding.
                        if (padLen < 0)
                            padLen = 0;
                        bytes_consumed += sizeTable[padLenType];

                        // send time and duration, not used
                        AsfUtil.readUInt32Buffered(input);
                        byte[] durationBytes = new byte[2];
                        input.readFully(durationBytes, 0, 2, true);
                        bytes_consumed += 4; // packetSend
                        bytes_consumed += 2; // duration

                        Vector<Payload> payloads;

                        // multiple payloads flag
                        if (lengthTypeFlags % 2 == 0) {
                            if (packetLenSize == 0)
                                packetLenSize = packetSize;

                            if (packetLenSize == 0) {
                                Log.e(TAG, "ERROR parsing ASF Data Object");
                                return -1;
                            }

                            payloads = new Vector<Payload>(1);
                            Payload pl = new Payload();
                            input.readFully(tmp, 0, 1, true);
                            bytes_consumed++;
                            // The low 7 bits are the stream number and the top bit marks a key
                            // frame. For example, 0x82 is stream 2, flagged as a key frame.
                            pl.streamNumber = tmp[0] & 0x7F;
                            pl.keyFrame = (tmp[0] >> 7) & 0x01;

                            if (pl.keyFrame == 1 && !videoKeyFrameSeen && pl.streamNumber == videoStreamId)
                                videoKeyFrameSeen = true;

                            int presentationTimeType = packetFlags;
                            int payloadLenType = packetFlags;
                            int replicatedDataLenType = packetFlags;

                            presentationTimeType >>= 4;
                            presentationTimeType &= 0x03;
                            payloadLenType >>= 2;
                            payloadLenType &= 0x03;
                            replicatedDataLenType &= 0x03;
                            pl.presentationTime = (int) AsfUtil.readUIntN(input, sizeTable[presentationTimeType]);
                            bytes_consumed += sizeTable[presentationTimeType];
                            pl.payloadOffset = (int) AsfUtil.readUIntN(input, sizeTable[payloadLenType]);
                            bytes_consumed += sizeTable[payloadLenType];
                            pl.replicatedLength = (int) AsfUtil.readUIntN(input, sizeTable[replicatedDataLenType]);
                            if (pl.replicatedLength < 0)
                                pl.replicatedLength = 0;
                            bytes_consumed += sizeTable[replicatedDataLenType];
                            // A replicated length of 1 reads one more byte and skips the rest of
                            // the packet up to the padding. Such payloads never produce samples.
                            if (pl.replicatedLength == 1) {
                                input.readFully(tmp, 0, 1, true);
                                bytes_consumed += 1;
                                pl.pieceCount = 1;
                                int foo = packetLenSize - bytes_consumed - padLen;
                                if (foo > 0) {
                                    input.skipFully(foo, true);
                                    bytes_consumed += foo;
                                }
                            } else if (pl.replicatedLength >= 8) {
                                pl.mediaObjectSize = (int) AsfUtil.readUInt32Buffered(input);
                                // For example, a time field of 7,000 with a playDuration of 3,000
                                // gives 4,000,000.
                                pl.sendTimeMs = (AsfUtil.readUInt32Buffered(input) - fileProperties.playDuration) * 1000L;
                                input.skipFully(pl.replicatedLength - 8, true);
                                bytes_consumed += pl.replicatedLength;
                                // The payload fills the packet after the bytes read and the
                                // padding. For example, a packet length of 3,200 with 30 bytes
                                // consumed and 10 of padding gives 3,160.
                                pl.payloadLength = (int) (packetLenSize - bytes_consumed - padLen);
                                readPayload(input, pl);
                                // readPayload already ignores a non-positive length. This clamp
                                // only keeps bytes_consumed from going backwards.
                                if (pl.payloadLength < 0)
                                    pl.payloadLength = 0;

                                bytes_consumed = bytes_consumed + pl.payloadLength;
                            }
                            payloads.add(pl);
                        } else {
                            input.readFully(tmp, 0, 1, true);
                            bytes_consumed++;

                            int payloadFlags = tmp[0];
                            // The low 6 bits are the payload count, and the top 2 bits give the
                            // width of each payload's own length field.
                            int nPayloads = payloadFlags & 0x3f;

                            payloads = new Vector<Payload>(nPayloads);

                            for (int i = 0; i < nPayloads; i++) {
                                Payload pl = new Payload();
                                input.readFully(tmp, 0, 1, true);
                                bytes_consumed++;
                                pl.streamNumber = tmp[0] & 0x7F;
                                pl.keyFrame = (tmp[0] >> 7) & 0x01;

                                if (pl.keyFrame == 1 && !videoKeyFrameSeen && pl.streamNumber == videoStreamId)
                                    videoKeyFrameSeen = true;

                                int presentationTimeType = packetFlags;
                                int payloadLenType = packetFlags;
                                int replicatedDataLenType = packetFlags;

                                presentationTimeType >>= 4;
                                presentationTimeType &= 0x03;
                                payloadLenType >>= 2;
                                payloadLenType &= 0x03;
                                replicatedDataLenType &= 0x03;
                                pl.presentationTime = (int) AsfUtil.readUIntN(input, sizeTable[presentationTimeType]);
                                bytes_consumed += sizeTable[presentationTimeType];
                                pl.payloadOffset = (int) AsfUtil.readUIntN(input, sizeTable[payloadLenType]);
                                bytes_consumed += sizeTable[payloadLenType];
                                pl.replicatedLength = (int) AsfUtil.readUIntN(input, sizeTable[replicatedDataLenType]);
                                if (pl.replicatedLength < 0)
                                    pl.replicatedLength = 0;
                                bytes_consumed += sizeTable[replicatedDataLenType];

                                // Unlike the single-payload branch, replicated data shorter than 8
                                // bytes is skipped whole here, and each payload states its own
                                // length.
                                if (pl.replicatedLength >= 8) {
                                    pl.mediaObjectSize = (int) AsfUtil.readUInt32Buffered(input);
                                    pl.sendTimeMs = (AsfUtil.readUInt32Buffered(input) - fileProperties.playDuration) * 1000L;
                                    input.skipFully(pl.replicatedLength - 8, true);
                                } else
                                    input.skipFully(pl.replicatedLength, true);
                                bytes_consumed += pl.replicatedLength;

                                // payloadLengthType
                                int payloadLengthType = (payloadFlags >> 6) & 0x03;
                                pl.payloadLength = (int) AsfUtil.readUIntN(input, sizeTable[payloadLengthType]);
                                bytes_consumed += sizeTable[payloadLengthType];
                                readPayload(input, pl);
                                if (pl.payloadLength < 0)
                                    pl.payloadLength = 0;
                                bytes_consumed = bytes_consumed + pl.payloadLength;
                                payloads.add(pl);
                            }
                        }

                        // Padding is skipped in full unless it would pass packetSize, in which
                        // case only the bytes up to packetSize are skipped. For example, a
                        // 3,200-byte packet with 3,150 consumed and 100 of padding skips 50.
                        int foo = bytes_consumed + padLen;
                        if (foo > packetSize) {
                            if (bytes_consumed < packetSize) {
                                foo = (int) (packetSize - bytes_consumed);
                                input.skipFully(foo, true);
                                bytes_consumed += foo;
                            }
                        } else {
                            input.skipFully(padLen, true);
                            bytes_consumed += padLen;
                        }

                        // Fills any shortfall so the next call starts at a packet boundary. For
                        // example, 3,150 consumed with no padding skips 50.
                        if (bytes_consumed < packetSize) {
                            input.skipFully(packetSize - bytes_consumed, true);
                        }

                        return 0;
                    }

                default:
                    // Reached if read() runs before sniff(), because state starts at 0.
                    throw new IllegalStateException();
            }
        }
    }

    /**
     * Examines at most two objects after the data, recursing after each one. A GUID matching
     * neither index still counts as an attempt. When getLength() is C.LENGTH_UNSET (-1), the first
     * test fails and nothing is read.
     */
    public final void readIndexObjects(ExtractorInput input) throws IOException {
        if ((input.getPosition()) < input.getLength()) {
            byte[] tmp = new byte[16];
            if (indexAttempts >= 2) return;
            // Stops when fewer than 16 bytes remain for another GUID.
            if ((input.getPosition() + 16) > input.getLength()) {
                return;
            }
            input.readFully(tmp, 0, 16, true);

            if (AsfUtil.guidEquals(tmp, AsfUtil.SIMPLE_INDEX_GUID)) {
                // Simple index found: build the seek table from it
                long size = AsfUtil.readUInt64Buffered(input);
                Log.i(TAG, "simpleIndexLength = " + size);
                simpleIndex = new SimpleIndexObject(size, 1);
                simpleIndex.parse(input);
                if (seekTable.offsets == null && seekTable.timestamps == null) {
                    seekTable.offsets = new long[simpleIndex.entries.size()];
                    seekTable.timestamps = new long[simpleIndex.entries.size()];

                    for (int i = 0; i < simpleIndex.entries.size(); i++) {
                        // Each offset points to the entry's packet after the header and the
                        // 50-byte data object header. For example, packet 10 with a packetSize of
                        // 3,200 and a 5,000-byte header gives 37,050. Entry i's time is i times
                        // duration, times 1,000,000.
                        seekTable.offsets[i] = (simpleIndex.entries.get(i).packetNumber * packetSize) + dataStartOffset + 50;
                        seekTable.timestamps[i] = i * simpleIndex.duration * 1000L * 1000L;
                    }
                }
                Log.i(TAG, "simpleindex parse success");
            } else if (AsfUtil.guidEquals(tmp, AsfUtil.INDEX_GUID)) {
                long size = AsfUtil.readUInt64Buffered(input);
                packetIndex = new IndexObject(size, 1);
                packetIndex.parse(input);
                // Only the first block is used. Each row's first value is taken as an offset into
                // the packets, and the entries are placed 1,000,000 µs apart.
                if (packetIndex.blockEntries != null && packetIndex.blockEntries.get(0) != null && packetIndex.blockEntries.get(0).table != null) {
                    if (seekTable.offsets == null && seekTable.timestamps == null) {
                        seekTable.offsets = new long[packetIndex.blockEntries.get(0).table.length];
                        seekTable.timestamps = new long[packetIndex.blockEntries.get(0).table.length];
                        for (int i = 0; i < packetIndex.blockEntries.get(0).table.length; i++) {
                            seekTable.offsets[i] = packetIndex.blockEntries.get(0).table[i][0] + dataStartOffset + 50;
                            seekTable.timestamps[i] = (i * 1000L) * 1000L;
                        }
                    }
                }
                Log.i(TAG, "index parse success");
            }
            indexAttempts++;
            readIndexObjects(input);
        }
    }

    /**
     * Copies one payload into its stream's buffer at payloadOffset, so the fragments of a media
     * object land in place. When the fragment ending at mediaObjectSize arrives, the whole buffer
     * is emitted as one sample. Payloads for other streams, with no object size, or that don't fit
     * are skipped, so the input still advances by payloadLength.
     */
    public final void readPayload(ExtractorInput input, Payload pl) throws IOException {
        if (pl.payloadLength <= 0) return;
        if (pl.streamNumber == videoStreamId) {
            if (pl.mediaObjectSize > 0) {
                // limit() holds the current object size, so a payload that declares a different
                // size resets the buffer to that size.
                if (videoBuffer == null)
                    videoBuffer = new ParsableByteArray(pl.mediaObjectSize);
                else if ((videoBuffer != null) && (pl.mediaObjectSize != videoBuffer.limit())) {
                    videoBuffer.reset(pl.mediaObjectSize);
                }
            }
            // Reads only when the fragment lies inside the object and the backing array can hold
            // it. Otherwise the payload is skipped.
            if (videoBuffer != null && pl.mediaObjectSize > 0 && fitsInBuffer(videoBuffer, pl)) {
                if (pl.payloadOffset == 0)
                    input.readFully(videoBuffer.getData(), 0, pl.payloadLength, true);
                else
                    input.readFully(videoBuffer.getData(), pl.payloadOffset, pl.payloadLength, true);

                if (videoKeyFrameSeen) {
                    // Write to the Decoder once the whole media object is buffered
                    if (pl.sendTimeMs >= 0 && (pl.payloadLength + pl.payloadOffset) == pl.mediaObjectSize) {
                        videoBuffer.setPosition(0);
                        TrackOutput output = videoTrackOutput.trackOutput;
                        if (output != null) {
                            output.sampleData(videoBuffer, videoBuffer.limit());
                            // The sample time is the smaller of sendTimeMs and the track's offset.
                            long timeUs = pl.sendTimeMs > videoTrackOutput.timeOffsetUs ? videoTrackOutput.timeOffsetUs : pl.sendTimeMs;
                            // A flag value of 1 is C.BUFFER_FLAG_KEY_FRAME, and 0 marks a
                            // dependent frame.
                            output.sampleMetadata(timeUs, pl.keyFrame == 1 ? 1 : 0, videoBuffer.limit(), 0, null);
                        }
                    }
                }
            } else {
                input.skipFully(pl.payloadLength, true);
            }
        } else if (pl.streamNumber == audioStreamId) {
            if (pl.mediaObjectSize > 0) {
                if (audioBuffer == null)
                    audioBuffer = new ParsableByteArray(pl.mediaObjectSize);
                else if ((audioBuffer != null) && (pl.mediaObjectSize != audioBuffer.limit()))
                    audioBuffer.reset(pl.mediaObjectSize);
            }
            if (audioBuffer != null && pl.mediaObjectSize > 0 && fitsInBuffer(audioBuffer, pl)) {
                if (pl.payloadOffset == 0)
                    input.readFully(audioBuffer.getData(), 0, pl.payloadLength, true);
                else
                    input.readFully(audioBuffer.getData(), pl.payloadOffset, pl.payloadLength, true);
            } else {
                input.skipFully(pl.payloadLength, true);
                return;
            }

            // Feed subpayloads to the Decoder
            if ((pl.payloadOffset + pl.payloadLength) == pl.mediaObjectSize) {
                audioBuffer.setPosition(0);
                TrackOutput output = audioTrackOutput.trackOutput;
                if (output != null) {
                    output.sampleData(audioBuffer, audioBuffer.limit());
                    long timeUs = pl.sendTimeMs > audioTrackOutput.timeOffsetUs ? audioTrackOutput.timeOffsetUs : pl.sendTimeMs;
                    output.sampleMetadata(timeUs, 1, audioBuffer.limit(), 0, null);
                }
            }
        } else {
            // Skip the payload
            input.skipFully(pl.payloadLength, true);
            return;
        }
    }

    /**
     * For example, an offset of 1,000 with a length of 600 fails for a 1,500-byte object, because
     * only 500 bytes remain after the offset.
     */
    private static boolean fitsInBuffer(ParsableByteArray buffer, Payload pl) {
        return pl.payloadOffset >= 0
                && pl.payloadLength <= pl.mediaObjectSize - pl.payloadOffset
                && buffer.getData() != null
                && pl.mediaObjectSize <= buffer.getData().length;
    }

    @Override
    public boolean isSeekable() {
        // True once an index has filled the seek table.
        return seekTable.offsets != null;
    }

    /** The file's play duration less its preroll, in microseconds (what the samples are clamped to). */
    @Override
    public long getDurationUs() {
        // Until File Properties has been parsed, the duration is unset.
        return fileProperties != null ? startTimeUs : com.google.android.exoplayer2.C.TIME_UNSET;
    }

    @Override
    public SeekPoints getSeekPoints(long timeUs) {
        // With no seek table, only position 0 is offered, and firstPacketPending makes read() skip
        // the header again from there.
        if (seekTable == null || seekTable.timestamps == null || seekTable.offsets == null) {
            firstPacketPending = true;
            return new SeekPoints(new SeekPoint(0, 0));
        }
        {
            int samples = seekTable.timestamps.length;

            // Finds the last entry at or before timeUs, or entry 0 if timeUs comes first. For
            // example, timestamps 0, 1,000,000 and 2,000,000 with a target of 1,500,000 pick index
            // 1, and index 2 is returned too.
            seekIndex = Util.binarySearchFloor(seekTable.timestamps, timeUs, true, true);
            SeekPoint seekPoint = new SeekPoint(seekTable.timestamps[seekIndex], seekTable.offsets[seekIndex]);

            if (seekPoint.timeUs < timeUs && seekIndex != samples - 1) {
                SeekPoint nextSeekPoint = new SeekPoint(seekTable.timestamps[seekIndex + 1], seekTable.offsets[seekIndex + 1]);
                return new SeekPoints(seekPoint, nextSeekPoint);
            } else {
                return new SeekPoints(seekPoint);
            }
        }
    }

    /**
     * Fields read per payload. readPayload uses the stream number, offset, length, object size and
     * time, and read() also checks the key flag.
     */
    public class Payload {
        public int streamNumber;
        public int keyFrame;
        public int payloadLength;
        public int presentationTime;
        public int payloadOffset;
        public int replicatedLength;
        public int pieceCount;
        public int mediaObjectSize;
        /**
         * Holds the time field minus playDuration, times 1000, and it is passed to sampleMetadata
         * as a time in microseconds.
         */
        public long sendTimeMs;

    }
}
