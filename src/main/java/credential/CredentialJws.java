/*
 * Builds a compact JWS string from three parts set one by one: an encoded header from TaHeader, an
 * encoded payload from Payload, and a signature. A caller sets the header and payload, signs the
 * text from getSigningInput, sets the signature, and then calls getJws to join all three with
 * dots. TaHeader and Payload write their fields as JSON, then encode the UTF-8 bytes as URL-safe
 * Base64 without line wrapping. If building either part fails, it logs and returns an empty
 * string, which the emptiness checks here turn into a UcsException with code 1006.
 */
package credential;

import android.text.TextUtils;
import android.util.Base64;

import exception.UcsException;
import logging.Logger;
import util.Base64Util;

import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CredentialJws {

    String header;

    String payload;

    String signature;

    public String getJws() throws UcsException {
        // TextUtils.isEmpty rejects both null and "", so a header or payload whose toString failed
        // stops here.
        if (TextUtils.isEmpty(header) || TextUtils.isEmpty(payload) || TextUtils.isEmpty(signature)) {
            throw new UcsException(1006L, "get credential JWS is empty...");
        }
        // For header "h", payload "p" and signature "s" the result is "h.p.s".
        return getSigningInput() + "." + signature;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    // the signing input: the header and the payload joined with a dot
    public String getSigningInput() throws UcsException {
        if (TextUtils.isEmpty(header) || TextUtils.isEmpty(payload)) {
            throw new UcsException(1006L, "Get signStr error");
        }
        return header + "." + payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public static class TaHeader {

        String algorithm;

        String contentType;

        Certificate[] certificates;

        public TaHeader(String algorithm, Certificate[] certificates, String contentType) {
            this.algorithm = algorithm;
            this.contentType = contentType;
            this.certificates = certificates;
        }

        @Override
        public String toString() {
            try {
                JSONObject headerObject = new JSONObject();
                JSONArray certsArray = new JSONArray();

                headerObject.put("alg", algorithm);
                headerObject.put("cty", contentType);
                // at most the first three certificates of the chain
                int certLen = certificates.length > 3 ? 3 : certificates.length;
                // A chain of five certificates gives certLen 3, so indices 0 to 2 are written,
                // while a chain of two writes both.
                for (int i = 0; i < certLen; i++) {
                    // Each certificate's encoded form uses the standard Base64 alphabet, since
                    // only NO_WRAP is passed here, unlike the URL_SAFE encoding of the whole
                    // header.
                    certsArray.put(Base64Util.encode(certificates[i].getEncoded(), Base64.NO_WRAP));
                }
                headerObject.put("x5c", certsArray);

                // set kid
                JSONObject keyKid = new JSONObject();
                // The kid value is not taken from any key: it is always the encoded JSON object
                // {"len":32}.
                keyKid.put("len", 32);
                headerObject.put("kid", Base64Util.encode(keyKid.toString().getBytes(StandardCharsets.UTF_8),
                        Base64.URL_SAFE | Base64.NO_WRAP));

                return Base64Util.encode(headerObject.toString().getBytes(StandardCharsets.UTF_8),
                        Base64.URL_SAFE | Base64.NO_WRAP);
            } catch (JSONException | UcsException | CertificateEncodingException e) {
                Logger.error("CredentialJws", "generate TAHeader exception: {0}", e.getMessage());
                // The empty string marks failure for CredentialJws, whose checks reject it.
                return "";
            }
        }
    }

    public static class Payload {

        int algorithm;

        int kekAlgorithm;

        String packageName;

        String appId;

        int akskVersion;

        String appPkgName;

        String appCertFingerprint;

        public Payload(int algorithm, int kekAlgorithm, String packageName, String appId, int akskVersion, String appPkgName, String appCertFingerprint) {
            this.algorithm = algorithm;
            this.kekAlgorithm = kekAlgorithm;
            this.packageName = packageName;
            this.appId = appId;
            this.akskVersion = akskVersion;
            this.appPkgName = appPkgName;
            this.appCertFingerprint = appCertFingerprint;
        }

        @Override
        public String toString() {
            try {
                JSONObject payloadObject = new JSONObject();

                // The algorithm numbers and the AK/SK version are written as JSON numbers, and the
                // remaining fields as strings under the keys shown.
                payloadObject.put("alg", algorithm);
                payloadObject.put("kekAlg", kekAlgorithm);
                payloadObject.put("packageName", packageName);
                payloadObject.put("appId", appId);
                payloadObject.put("akskVersion", akskVersion);
                payloadObject.put("appPkgName", appPkgName);
                payloadObject.put("appCertFP", appCertFingerprint);

                return Base64Util.encode(payloadObject.toString().getBytes(StandardCharsets.UTF_8),
                        Base64.URL_SAFE | Base64.NO_WRAP);
            } catch (JSONException | UcsException e) {
                Logger.error("CredentialJws", "generate payload exception: {0}", e.getMessage());
                // An empty payload makes getSigningInput and getJws throw rather than sign
                // incomplete data.
                return "";
            }
        }
    }
}
