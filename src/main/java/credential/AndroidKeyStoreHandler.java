package credential;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.huawei.wisesecurity.ucs.credential.outer.NetworkCapability;

import exception.UcsException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;

import javax.crypto.SecretKey;

/**
 * Keeps the signing key in the Android KeyStore, where the key never leaves the device's secure
 * hardware; its certificate chain is the key attestation chain. Where the Android KeyStore is
 * missing (e.g. off a device) this throws, and CredentialApplier falls back to KidHandler.
 */
public class AndroidKeyStoreHandler extends KeyStoreHandler {

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    public AndroidKeyStoreHandler(Context context, NetworkCapability networkCapability) {
        super(context, networkCapability);
    }

    /** The caller's key is not used: the Android KeyStore protects its keys itself. */
    @Override
    KeyStore.PrivateKeyEntry getKeyEntry(SecretKey key, String alias) throws UcsException {
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            if (!keyStore.containsAlias(alias)) {
                byte[] challenge = new byte[32];
                new SecureRandom().nextBytes(challenge);
                KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, ANDROID_KEY_STORE);
                generator.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                        .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .setAttestationChallenge(challenge)
                        .build());
                generator.generateKeyPair();
            }
            return (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
        } catch (GeneralSecurityException | IOException e) {
            throw new UcsException(1002L, "android key store error: " + e.getMessage());
        }
    }
}
