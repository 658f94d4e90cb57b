package com.melvitra.voip.settings.security;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;

import com.melvitra.voip.utils.GLog;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The cipher that a fingerprint authentication unlocks: an AES key in the Android key store that
 * can only be used after the user authenticated.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerPrintKeyStoreHelp {
    private static final String TAG = "FingerPrintKeyStoreHelp";
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String KEY_NAME = "melvitra_fingerprint_key";
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    /**
     * Returns the cipher initialised for encryption, or null when the key store can't give one.
     * A key invalidated by a change of the enrolled fingerprints is made again.
     */
    public Cipher getCipher() {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            keyStore.load(null);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            try {
                cipher.init(Cipher.ENCRYPT_MODE, getKey(keyStore, false));
            } catch (KeyPermanentlyInvalidatedException e) {
                cipher.init(Cipher.ENCRYPT_MODE, getKey(keyStore, true));
            }
            return cipher;
        } catch (GeneralSecurityException | IOException e) {
            GLog.e(TAG, "getCipher " + e);
            return null;
        }
    }

    private SecretKey getKey(KeyStore keyStore, boolean renew) throws GeneralSecurityException {
        if (!renew && keyStore.containsAlias(KEY_NAME)) {
            return (SecretKey) keyStore.getKey(KEY_NAME, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        generator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .build());
        return generator.generateKey();
    }
}
