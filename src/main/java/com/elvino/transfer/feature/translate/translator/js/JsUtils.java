package com.elvino.transfer.feature.translate.translator.js;

import java.util.ArrayList;
import java.util.List;

public class JsUtils {
    public static long charCodeAt(String str, int index) {
        return str.charAt(index);
    }

    /**
     * Applies mixing steps encoded as character triples. First char '+' means add and mask to 32
     * bits; anything else means XOR. Second char '+' means an unsigned right shift; anything else
     * means a left shift. Third char is the shift amount, a digit or a letter. Characters after
     * the last full triple are ignored.
     */
    public static long funB(long mixBase, String mixString) {
        long size = mixString.length() - 2;
        for (int i = 0; i < size; i += 3) {
            char operateFlag = mixString.charAt(i + 2);
            // Letters map by char code minus 87, so 'a' is 10 and 'f' is 15.
            long operateValue = 'a' <= operateFlag ? charCodeAt(operateFlag + "", 0) - 87 : Character.getNumericValue(operateFlag);
            long shiftValue = ('+' == mixString.charAt(i + 1)) ? mixBase >>> operateValue : (mixBase << (int) operateValue);
            mixBase = ('+' == mixString.charAt(i)) ? ((mixBase + shiftValue) & 0xFFFFFFFFL) : (mixBase ^ shiftValue);
        }
        return mixBase;
    }

    /**
     * tk must have the form "number.number". Each UTF-8 byte of word is added and mixed, then the
     * result is cut to six digits. The return value is "h.(h^f)".
     */
    public static String funTK(String word, String tk) {
        String[] split = tk.split("\\.");

        long f = Long.parseLong(split[0]);
        List<Long> word_utf16_list = new ArrayList<>();

        for (int i = 0; i < word.length(); i++) {
            long l1 = charCodeAt(word, i);
            if (128L > l1) {
                word_utf16_list.add(l1);
            } else {
                if (2048L > l1) {
                    word_utf16_list.add((l1 >> 6) | 192);
                } else {
                    // A valid surrogate pair becomes one code point and four bytes. A lone
                    // surrogate is encoded as three bytes.
                    if (55296L == (l1 & 64512)
                            && i + 1 < word.length()
                            && 56320L == (charCodeAt(word, i + 1) & 64512)
                    ) {
                        l1 = 65536 + ((l1 & 1023) << 10) + (charCodeAt(word, ++i) & 1023);
                        word_utf16_list.add((l1 >> 18) | 240);
                        word_utf16_list.add(((l1 >> 12) & 63) | 128);
                    } else {
                        word_utf16_list.add((l1 >> 12) | 224);
                        word_utf16_list.add(((l1 >> 6) & 63) | 128);
                    }
                }
                word_utf16_list.add((l1 & 63) | 128);
            }
        }

        long h = f;
        for (int i = 0; i < word_utf16_list.size(); i++) {
            h += word_utf16_list.get(i);
            h = funB(h, "+-a^+6");
        }

        h = funB(h, "+-3^+b+-f");
        h ^= Long.parseLong(split[1]);
        // A negative value is made non-negative before the modulo, so h ends in 0..999999.
        if (0L > h) {
            h = (h & 2147483647L) + 2147483648L;
        }
        h = h % 1000000L;

        return h + "." + (h ^ f);
    }
}
