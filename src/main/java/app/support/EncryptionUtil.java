/*
 * Computes an HMAC-SHA256 digest of a string, and encodes bytes as padded Base64 assembled from
 * unpadded android.util.Base64 chunks. The static initializer picks the shared SecureRandom by
 * trying NativePRNG, then the default algorithm name, then a plain SecureRandom. hashString calls
 * hmac and, if that throws WrappedException, returns the Base64 of the decimal text of a random
 * long instead. In that case its output does not depend on the message.
 */
package app.support;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.device.WrappedException;

public class EncryptionUtil {
    private static final String src = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    public static Random random;

    private static final String PRNG_PREFERRED_ALGORITHM = "NativePRNG";
    private static final String PRNG_DEFAULT_ALGORITHM = "";

    static {
        // Sized 123 so that 'z' (code 122), the highest character in the alphabet, is a valid
        // index; each alphabet character maps to its position, 0 to 63.
        int[] itab = new int[123];
        for (int i = 0; i < 64; i++) {
            itab[src.charAt(i)] = i;
        }
        try {
            // Each failed lookup is logged before the next one is tried.
            random = SecureRandom.getInstance( PRNG_PREFERRED_ALGORITHM );
        } catch (NoSuchAlgorithmException e) {
            AppLog.warn("EncryptionUtil", String.format("No random generator algorithm %s available, fall back to %s", PRNG_PREFERRED_ALGORITHM, PRNG_DEFAULT_ALGORITHM), null);
            try {
                random = SecureRandom.getInstance(PRNG_DEFAULT_ALGORITHM);
            } catch (NoSuchAlgorithmException e1) {
                AppLog.error("EncryptionUtil", String.format("No default random generator algorithm %s, security may be compromised", PRNG_DEFAULT_ALGORITHM), null);
                random = new SecureRandom();
            }
        }
    }

    @Deprecated
    public static String hmac(String msg, long time) throws WrappedException {
        //using fixed callerSec
        byte[] callerSec = new byte[]{};
        String accessSig = null;
        SecretKeySpec signingKey;
        try {
            signingKey = new SecretKeySpec(callerSec, "HmacSHA256");
        } catch (IllegalArgumentException e) {
            // an empty key is refused; hashString then falls back to its random value
            throw new WrappedException(e);
        }
        Mac mac = null;
        try {
            mac = Mac.getInstance("HmacSHA256");
        } catch (NoSuchAlgorithmException e) {
            throw new WrappedException(e);
        }

        try {
            mac.init(signingKey);
        } catch (InvalidKeyException e) {
            throw new WrappedException(e);
        }

        // A null message is skipped, leaving the MAC over no input; otherwise its UTF-8 bytes are
        // fed in.
        for (String _msg : new String[]{msg}) {
            if(_msg != null) {
                try {
                    mac.update(_msg.getBytes("UTF-8"));
                } catch (IllegalStateException e) {
                    throw new WrappedException(e);
                } catch (UnsupportedEncodingException e) {
                    throw new WrappedException(e);
                }
            }
        }

        // HmacSHA256 yields 32 bytes, which base64Encode turns into 43 characters plus one "=", 44
        // in all.
        byte[] rawHmac = mac.doFinal();
        accessSig = base64Encode(rawHmac);

        return accessSig;
    }

    @Deprecated
    public static String hashString(String msg) {
        try {
            return hmac(msg, 0L);
        } catch (WrappedException e) {
            byte[] hmac =  String.valueOf(random.nextLong()).getBytes();
            return base64Encode(hmac);
        }
    }

    public static String base64Encode(byte[] strBytes) {
        // Example for 4 input bytes: first4 is 4, expected is 8 and extendedPadding is 2, so
        // result holds 6 characters and two "=" are appended later.
        int first4 = (strBytes.length / 3) * 4;
        int expected = first4;
        if (strBytes.length % 3 > 0) {
            expected = first4 + 4;
        }
        int extendedPadding = 0;
        if (strBytes.length % 3 != 0) {
            extendedPadding = 3 - strBytes.length % 3;
        }
        // the padding characters are appended separately below
        byte[] result = new byte[expected - extendedPadding];
        int srcIndex = 0;
        int destIndex = 0;
        // Stops while 1 to 3 bytes remain, so the call below encodes the last partial or full
        // group. For 6 bytes the loop encodes bytes 0 to 2 and the tail call encodes bytes 3 to 5.
        while (srcIndex < strBytes.length - 3) {
            encodeChunk(strBytes, srcIndex, 3, result, destIndex);
            srcIndex += 3;
            destIndex += 4;
        }

        encodeChunk(strBytes, srcIndex, strBytes.length - srcIndex, result, destIndex);

        String encodedStr;

        String base64ExtendStr = "==";

        try {
            // The encoded bytes are ASCII, so decoding them as UTF-8 keeps them as they are before
            // the padding is added.
            encodedStr = new String(result, "UTF8") + base64ExtendStr.substring(0, extendedPadding);

        } catch (UnsupportedEncodingException e) {
            AppLog.error("EncryptionUtil", e.toString(), null);
            encodedStr = null;
        }
        return encodedStr;
    }

    /** Base64 of len (1 to 3) bytes of src, unpadded, written into dst at dstOff. */
    private static void encodeChunk(byte[] src, int srcOff, int len, byte[] dst, int dstOff) {
        byte[] chunk = android.util.Base64.encode(src, srcOff, len, android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
        System.arraycopy(chunk, 0, dst, dstOff, chunk.length);
    }
}
