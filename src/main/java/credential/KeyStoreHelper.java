package credential;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.huawei.wisesecurity.ucs.credential.outer.NetworkCapability;

import exception.UcsException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Keeps the kid-based handler's signing keys without the Android KeyStore: per alias an EC P-256
 * key pair and a self-signed certificate of it, made on first use. The private key (PKCS#8) is
 * kept AES/GCM-encrypted with the caller's key, the certificate bound to it as associated data, in
 * the app's SharedPreferences {@value #PREFERENCES}.
 */
public class KeyStoreHelper {

    static final String PREFERENCES = "credential_kid_keys";

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private static final int IV_LENGTH = 12;

    private static final long VALIDITY_MS = 10L * 365 * 24 * 60 * 60 * 1000;

    private final Context context;

    /**
     * Only the context is kept: the key that protects the material comes with each call (from the
     * key provider, through the handler), and nothing here goes over the network.
     */
    public KeyStoreHelper(Context context, KeyProvider keyProvider, NetworkCapability networkCapability) {
        this.context = context;
    }

    /**
     * @param key the AES key that protects the kept private key
     * @return the private key kept under alias with its self-signed certificate, made and kept on
     * first use
     * @throws UcsException (code 1002) when the material cannot be made or read, e.g. with another key
     */
    public KeyStore.PrivateKeyEntry getKeyEntry(String alias, SecretKey key) throws UcsException {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String sealedKey = preferences.getString(alias + ".key", null);
        String cert = preferences.getString(alias + ".cert", null);
        try {
            if (sealedKey == null || cert == null) {
                return create(preferences, alias, key);
            }
            byte[] certificate = Base64.decode(cert, Base64.NO_WRAP);
            byte[] sealed = Base64.decode(sealedKey, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, sealed, 0, IV_LENGTH));
            cipher.updateAAD(certificate);
            byte[] pkcs8 = cipher.doFinal(sealed, IV_LENGTH, sealed.length - IV_LENGTH);
            PrivateKey privateKey = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
            return new KeyStore.PrivateKeyEntry(privateKey, new Certificate[] {toCertificate(certificate)});
        } catch (GeneralSecurityException | OperatorCreationException | IOException | IllegalArgumentException e) {
            throw new UcsException(1002L, "kid key store error: " + e.getMessage());
        }
    }

    private KeyStore.PrivateKeyEntry create(SharedPreferences preferences, String alias, SecretKey key)
            throws GeneralSecurityException, OperatorCreationException, IOException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair keyPair = generator.generateKeyPair();
        X500Name name = new X500NameBuilder().addRDN(BCStyle.CN, alias).build();
        long now = System.currentTimeMillis();
        byte[] certificate = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now),
                new Date(now + VALIDITY_MS), name, keyPair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(keyPair.getPrivate()))
                .getEncoded();

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        cipher.updateAAD(certificate);
        byte[] encrypted = cipher.doFinal(keyPair.getPrivate().getEncoded());
        byte[] sealed = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, sealed, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, sealed, IV_LENGTH, encrypted.length);
        preferences.edit()
                .putString(alias + ".key", Base64.encodeToString(sealed, Base64.NO_WRAP))
                .putString(alias + ".cert", Base64.encodeToString(certificate, Base64.NO_WRAP))
                .apply();
        return new KeyStore.PrivateKeyEntry(keyPair.getPrivate(), new Certificate[] {toCertificate(certificate)});
    }

    private static Certificate toCertificate(byte[] encoded) throws CertificateException {
        return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
    }
}
