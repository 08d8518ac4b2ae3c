/*
 * Serializes a typed control message into a byte buffer with an 8-byte header, stamping a sequence
 * number and a 16-bit one's-complement checksum over the whole packet into that header.
 */
package app.net.packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class ControlPacket {
    public final byte type;
    public final byte[] payload;
    /**
     * Shared by all packets; the short cast in toBuffer wraps it, so a counter value of 32768 goes
     * out as -32768.
     */
    public static AtomicInteger sequenceCounter = new AtomicInteger(0);
    /**
     * Sent only when autoSequence is false; toBuffer overwrites it otherwise.
     */
    public short sequence = 3515;
    public boolean autoSequence = true;

    public ControlPacket(byte type, byte[] payload) {
        this.type = type;
        if (payload == null) {
            this.payload = new byte[0];
        } else {
            if (payload.length > 65507) {
                throw new IllegalArgumentException("Payload limited to 65507");
            }
            this.payload = payload;
        }
    }

    public ByteBuffer toBuffer() {
        if(autoSequence) {
            sequence = (short) sequenceCounter.getAndIncrement();
        }

        byte[] buffer = new byte[payload.length + 8];
        ByteBuffer bb = ByteBuffer.wrap(buffer);

        // 头部：类型(1) + 0(1) + 校验和(2) + 序号(2) + 0(2)
        bb.put(type);
        bb.put((byte) 0);
        int checksumPos = bb.position();
        ((Buffer) bb).position(checksumPos + 2);
        bb.putShort(sequence);

        bb.putShort((short) 0);
        bb.put(payload);

        // 校验算法
        int sum = 0;
        // Even bytes are the high halves of big-endian 16-bit words and the odd bytes in the next
        // loop are the low halves, with the checksum slot still zero at this point; each step
        // folds the carry back into the low 16 bits.
        for (int index = 0; index < buffer.length; index += 2) {
            int value = sum + ((buffer[index] & 0xFF) << 8);
            sum = (value >> 16) + (value & 0xFFFF);
        }
        for (int index = 1; index < buffer.length; index += 2) {
            int value = sum + (buffer[index] & 0xFF);
            sum = (value >> 16) + (value & 0xFFFF);
        }

        short checksum = (short) (((sum & 0xFFFF) + (sum >> 16)) ^ 0xFFFF);
        bb.putShort(checksumPos, checksum);

        ((Buffer) bb).flip();
        return bb;
    }

}
