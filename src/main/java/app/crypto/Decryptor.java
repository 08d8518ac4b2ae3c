/*
 * Decrypts Base64 text whose last decoded byte selects an AES key from KeyTable; the same key
 * serves as the CBC IV, and trailing zero bytes are cut after decryption.
 */
package app.crypto;

import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.session.contract.DataCrypto;

/**
 * 解密算法
 */
public class Decryptor implements DataCrypto {

    public String decrypt(String input) {
        SparseArray<String> keyArray = KeyTable.keysByCode;
        // Null input or an empty key table returns the input unchanged.
        if (keyArray == null || keyArray.size() == 0 || input == null) {
            return input;
        }
        String outData;
        byte[] cData;
        try {
            cData = Base64.decode(input, Base64.DEFAULT);
            // 从末尾取出标识key位置的索引
            String key = keyArray.get(Integer.valueOf(cData[cData.length - 1]));
            // 去除最后一位索引，还原加密后的原数据
            if (!TextUtils.isEmpty(key)) {
                // The selector byte is removed only when it maps to a key; a byte with no entry
                // leaves key null, which fails at key.getBytes() and ends in the catch, returning
                // null.
                byte[] c = new byte[cData.length - 1];
                System.arraycopy(cData, 0, c, 0, c.length);
                cData = c;
            }
            // NoPadding needs the ciphertext length to be a multiple of the 16-byte AES block, and
            // since the key doubles as the IV it must be 16 bytes.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec ips = new IvParameterSpec(key.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ips);
            byte[] oData = cipher.doFinal(cData);
            // Counts bytes up to the first zero; plaintext "abc" followed by 13 zero bytes gives
            // "abc".
            int lengthValid = 0;
            for (byte oDatum : oData) {
                if (oDatum != 0) {
                    lengthValid++;
                } else {
                    break;
                }
            }
            outData = new String(oData, 0, lengthValid);
        } catch (Exception e) {
            outData = null;
            e.printStackTrace();
        }
        return outData;
    }
}
