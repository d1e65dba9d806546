package crypto;

import android.util.Base64;

/**
 * Shared helpers of the app's ciphers: keys and payloads travel as Base64 text.
 */
public abstract class BaseCrypto {

    /** The bytes of a Base64 string (with or without line breaks). */
    protected static byte[] decode(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }
}
