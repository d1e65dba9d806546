/*
 * Encrypts data with RSA and PKCS#1 padding under a public key supplied as a string. The inherited
 * decode method turns that string into bytes, which are parsed as an X.509-encoded key. The Cipher
 * is built on the first encrypt and reused after that.
 */
package app.security;

import android.annotation.SuppressLint;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import crypto.BaseCrypto;

public class RsaPublicEncryptor extends BaseCrypto {

    private final byte[] publicKeyBytes;

    private Cipher cipher;

    public RsaPublicEncryptor(String publicKey) {
        this.publicKeyBytes = decode(publicKey);
    }

    @SuppressLint("TrulyRandom")
    private void initCipher() throws Exception {
        // The key is parsed lazily, so a malformed key string throws from the first encrypt rather
        // than from the constructor.
        if (cipher == null) {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = factory.generatePublic(keySpec);

            Cipher brCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            brCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            cipher = brCipher;
        }
    }

    public byte[] encrypt(byte[] data) throws Exception {
        initCipher();
        return cipher.doFinal(data);
    }

    /**
     * Encodes the string as UTF-8 before encrypting.
     */
    public byte[] encryptString(String data) throws Exception {
        byte[] bytes = data.getBytes(Charset.forName("UTF-8"));
        return encrypt(bytes);
    }

}
