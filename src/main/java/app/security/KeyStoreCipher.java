/*
 * Encrypts and decrypts byte arrays with RSA and PKCS#1 padding, using the key pair stored under
 * the alias "crypto" in the Android Keystore. Both keys are loaded on first use and cached in
 * fields. Each direction builds its Cipher once and reuses it. The pair must already exist, as
 * created by KeyStoreKeyManager.ensureKeyPair; otherwise loading fails and encrypt or decrypt
 * throws.
 */
package app.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import java.nio.charset.Charset;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;

import crypto.BaseCrypto;

public class KeyStoreCipher extends BaseCrypto {

    private Key privateKey;
    private Key publicKey;

    private Cipher encryptCipher;
    private Cipher decryptCipher;

    public KeyStoreCipher(Context context) {
    }

    /**
     * loadKeys runs on every call but does nothing once both keys are cached. The cipher itself is
     * initialized only once.
     */
    private void initDecryptCipher() throws Exception {
        loadKeys();
        if (decryptCipher == null) {
            Cipher brCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            brCipher.init(Cipher.DECRYPT_MODE, privateKey);
            decryptCipher = brCipher;
        }
    }

    @SuppressLint("TrulyRandom")
    private void initEncryptCipher() throws Exception {
        loadKeys();
        if (encryptCipher == null) {
            Cipher brCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            brCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            encryptCipher = brCipher;
        }
    }

    private void loadKeys() throws Exception {
        // Reloads only when either key is missing. Any exception is printed and rethrown, so the
        // calling encrypt or decrypt fails instead of running with a null key.
        if (privateKey == null || publicKey == null) {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                // From API 28 the key and certificate are fetched separately. Older versions read
                // both from a PrivateKeyEntry.
                if (Build.VERSION.SDK_INT >= 28) {
                    privateKey = keyStore.getKey("crypto", null);
                    publicKey = keyStore.getCertificate("crypto").getPublicKey();
                } else {
                    KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("crypto", null);
                    privateKey = privateKeyEntry.getPrivateKey();
                    publicKey = privateKeyEntry.getCertificate().getPublicKey();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Reuse is possible because doFinal returns the cipher to its initialized state. Each call
     * handles a single RSA block, so the input must fit within one block.
     */
    public byte[] decrypt(byte[] data) throws Exception {
        initDecryptCipher();
        return decryptCipher.doFinal(data);
    }

    public byte[] encrypt(byte[] data) throws Exception {
        initEncryptCipher();
        return encryptCipher.doFinal(data);
    }

    /**
     * Encodes the string as UTF-8 before encrypting.
     */
    public byte[] encryptString(String data) throws Exception {
        byte[] bytes = data.getBytes(Charset.forName("UTF-8"));
        return encrypt(bytes);
    }
}
