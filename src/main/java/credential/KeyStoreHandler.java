package credential;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.SigningInfo;
import android.util.Base64;

import com.huawei.wisesecurity.ucs.credential.entity.Credential;
import com.huawei.wisesecurity.ucs.credential.outer.NetworkCapability;

import exception.UcsException;
import util.Base64Util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;

import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What both handlers do once they hold a signing key under an alias: build the credential JWS
 * (header with the key's certificate chain, payload with the app id, the aksk version, the app's
 * package name and signing-certificate fingerprint), sign its signing input with the key (ES256,
 * SHA256withECDSA), post the compact JWS through the caller's NetworkCapability and read the answer
 * as a Credential.
 */
public abstract class KeyStoreHandler {

    /** The JWS algorithm of the signing keys: ECDSA on P-256 with SHA-256. */
    static final String ALGORITHM = "ES256";

    protected final Context context;

    protected final NetworkCapability networkCapability;

    KeyStoreHandler(Context context, NetworkCapability networkCapability) {
        this.context = context;
        this.networkCapability = networkCapability;
    }

    /**
     * @return the EC private key kept under alias with its certificate chain, made on first use
     */
    abstract KeyStore.PrivateKeyEntry getKeyEntry(SecretKey key, String alias) throws UcsException;

    /**
     * Applies to the credential server for the credential of appId.
     *
     * @param key         the caller's key from KeyProvider, for handlers that keep key material
     *                    themselves
     * @param akskVersion the version of the credential, a number
     * @throws UcsException 1001 akskVersion not a number, 1002 key store error, 1003 signing error,
     *                      1004 request failed or refused, 1005 bad answer, 1006 empty JWS part
     */
    public Credential applyCredential(SecretKey key, String alias, String appId, String akskVersion) throws UcsException {
        int version;
        try {
            version = Integer.parseInt(akskVersion);
        } catch (NumberFormatException e) {
            throw new UcsException(1001L, "akskVersion is not a number: " + akskVersion);
        }
        KeyStore.PrivateKeyEntry entry = getKeyEntry(key, alias);
        String packageName = context.getPackageName();
        CredentialJws jws = new CredentialJws();
        jws.setHeader(new CredentialJws.TaHeader(ALGORITHM, entry.getCertificateChain(), "JWT").toString());
        // alg and kekAlg 0: the server's default credential and key-encryption algorithms
        jws.setPayload(new CredentialJws.Payload(0, 0, packageName, appId, version, packageName,
                getCertFingerprint()).toString());
        jws.setSignature(sign(entry.getPrivateKey(), jws.getSigningInput()));
        String answer;
        try {
            answer = networkCapability.post(jws.getJws());
        } catch (IOException e) {
            throw new UcsException(1004L, "apply credential request failed: " + e.getMessage());
        }
        try {
            return new Credential(new JSONObject(answer));
        } catch (JSONException | RuntimeException e) {
            throw new UcsException(1005L, "bad credential answer: " + e.getMessage());
        }
    }

    private static String sign(PrivateKey privateKey, String signingInput) throws UcsException {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(privateKey);
            signature.update(signingInput.getBytes(StandardCharsets.UTF_8));
            return Base64Util.encode(signature.sign(), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new UcsException(1003L, "sign credential JWS error: " + e.getMessage());
        }
    }

    /**
     * @return the SHA-256 of the app's signing certificate in upper-case hex, or null when the
     * package manager knows no signer (the payload then leaves the claim out)
     */
    private String getCertFingerprint() {
        try {
            SigningInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
            android.content.pm.Signature[] signers = info == null ? null : info.getApkContentsSigners();
            if (signers == null || signers.length == 0) {
                return null;
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(signers[0].toByteArray())) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
