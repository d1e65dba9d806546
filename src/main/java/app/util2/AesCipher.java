/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding and carries the ciphertext as Android
 * Base64 text. Both directions build the key from CryptoHelper.INSTANCE.randomKey(), so a value
 * decrypts only if that call returns the same key as when it was encrypted.
 */
package app.util2;

import android.util.Base64;

import app.util.hash.CacheKeyGenerator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密
 */
public class AesCipher {

    //解密
    public static String decrypt(String source) {
        try {
            String key = CryptoHelper.INSTANCE.randomKey();
            byte[] raw = key.getBytes();

            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(raw);//使用CBC模式，需要一个向量iv，可增加加密算法的强度
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);


            byte[] encrypted = Base64.decode(source, Base64.DEFAULT);//先用bBase64解密
            try {
                // A wrong key or corrupted input fails here; the exception is printed and null is
                // returned instead of thrown.
                byte[] original = cipher.doFinal(encrypted);

                String originalString = new String(original);
                return originalString;

            } catch (Exception e) {
                System.out.println(e);
                return null;
            }
        } catch (Exception ex) {
            System.out.println(ex);
            return null;
        }


    }

    //加密 返回Best64加密后的String
    public static String encrypt(String source) {
        try {

            String key = CryptoHelper.INSTANCE.randomKey();

            byte[] raw = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");//"算法/模式/补码方式"
            IvParameterSpec iv = new IvParameterSpec(raw);//使用CBC模式，需要一个向量iv，可增加加密算法的强度
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(source.getBytes());

            // Base64.DEFAULT inserts line breaks and a trailing newline, which the Base64.decode
            // call in decrypt accepts.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);//此处使用BASE64做转码功能
        } catch (Exception e) {
            // Unlike decrypt, failures return null without printing anything.
            return null;
        }


    }

    public static String encryptPassword(String password) {
        new StringBuilder().append("pwd:").append(password);
        String nowTime = System.currentTimeMillis() + "";
        String timeStr = CacheKeyGenerator.generate(nowTime);
        // Up to 10 leading password characters stay in front, then the first 13 characters of the
        // time key go in: a 12-character password gives its first 10 characters, 13 inserted ones,
        // then its last 2. The time key must be at least 13 characters long.
        int split = Math.min(10, password.length());
        String worked = password.substring(0, split) + timeStr.substring(0, 13) + password.substring(split);
        new StringBuilder().append("new pwd:").append(worked);
        String result = AesCipher.encrypt(worked);
        new StringBuilder().append("new result:").append(result);
        return result;
    }
}
