/*
 * Static table of sixteen AES keys indexed by character codes and read by Decryptor, plus a
 * hex-digit alphabet and a random index helper.
 */
package app.crypto;

import android.util.SparseArray;

import java.util.Random;

/**
 * key列表信息
 */
public class KeyTable {

    public static SparseArray<String> keysByCode;

    public static final char[] hexDigits = {'a', 'b', 'c', 'd', 'e', 'f', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    static {
        // Char keys widen to int, so entry 'a' sits at 97 and '0' at 48; Decryptor looks these up
        // by the value of the trailing byte.
        keysByCode = new SparseArray<>(16);
        keysByCode.put('a', "YOUR_AES_KEY_097");
        keysByCode.put('b', "YOUR_AES_KEY_098");
        keysByCode.put('c', "YOUR_AES_KEY_099");
        keysByCode.put('d', "YOUR_AES_KEY_100");
        keysByCode.put('e', "YOUR_AES_KEY_101");
        keysByCode.put('f', "YOUR_AES_KEY_102");

        keysByCode.put('0', "YOUR_AES_KEY_048");
        keysByCode.put('1', "YOUR_AES_KEY_049");
        keysByCode.put('2', "YOUR_AES_KEY_050");
        keysByCode.put('3', "YOUR_AES_KEY_051");
        keysByCode.put('4', "YOUR_AES_KEY_052");
        keysByCode.put('5', "YOUR_AES_KEY_053");
        keysByCode.put('6', "YOUR_AES_KEY_054");
        keysByCode.put('7', "YOUR_AES_KEY_055");
        keysByCode.put('8', "YOUR_AES_KEY_056");
        keysByCode.put('9', "YOUR_AES_KEY_057");
    }

    /**
     * Seeds a fresh Random with the current time on each call and returns 0 to 15, the index range
     * of hexDigits.
     */
    public static int randomIndex() {
        Random random = new Random(System.currentTimeMillis());
        // 随机0-15
        return random.nextInt(16);
    }
}
