/*
 * Hashes a string with MD5, encoding its characters in the platform default charset, and returns
 * the digest as 32 lowercase hex characters, or an empty string when the MD5 algorithm is
 * unavailable.
 */
package app.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static String md5(String str) {
        try {
            //生成实现指定摘要算法的 MessageDigest 对象。
            MessageDigest md = MessageDigest.getInstance("MD5");

            //使用指定的字节数组更新摘要。
            md.update(str.getBytes());

            //通过执行诸如填充之类的最终操作完成哈希计算。
            byte[] b = md.digest();

            int i;

            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed, so adding 256 maps -1 to 255; values under 16 get a
                // leading zero, so byte 5 gives "05" and -1 gives "ff", which keeps every byte at
                // exactly two hex digits.
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }

            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
