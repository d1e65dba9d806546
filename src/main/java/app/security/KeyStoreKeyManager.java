/*
 * Makes sure an RSA key pair exists in the Android Keystore under the alias "crypto", which
 * KeyStoreCipher later loads. A lazily created singleton first checks for an existing private-key
 * entry. If none is found, it generates a pair limited to encryption and decryption with PKCS#1
 * padding and a self-signed certificate valid for 100 years.
 */
package app.security;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.security.auth.x500.X500Principal;

public class KeyStoreKeyManager {

    private static KeyStoreKeyManager instance;

    private KeyStoreKeyManager() {
    }

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public synchronized static KeyStoreKeyManager getInstance() {
        if (instance == null) {
            instance = new KeyStoreKeyManager();
        }
        return instance;
    }

    /**
     * Returns true only when the alias holds a PrivateKeyEntry. A missing entry or any exception
     * counts as no key pair.
     */
    private synchronized boolean hasKeyPair() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyStore.Entry entry = keyStore.getEntry("crypto", null);
            return entry instanceof KeyStore.PrivateKeyEntry;
        } catch (Exception e) {
            //ignore
        }
        return false;
    }

    /**
     * Synchronized so that two threads cannot both see no key and generate twice. Returns true if
     * a pair existed or was generated, and false if generation threw. That exception is swallowed.
     */
    public synchronized boolean ensureKeyPair(Context context) {
        if (hasKeyPair()) {
            return true;
        }

        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        // The certificate runs from now until 100 years from now.
        end.add(Calendar.YEAR, 100);

        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder("crypto",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
            builder.setCertificateSubject(new X500Principal("CN=crypto"))
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setCertificateSerialNumber(BigInteger.valueOf(1337))
                    .setCertificateNotBefore(start.getTime())
                    .setCertificateNotAfter(end.getTime());
            generator.initialize(builder.build());
            // Generation stores the pair in the keystore under the alias, so the returned pair is
            // not needed here.
            generator.generateKeyPair();
            return true;
        } catch (Exception e) {
            //ignore
        }

        return false;
    }
}
