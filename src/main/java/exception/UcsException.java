package exception;

/**
 * A failure of the credential library, with a numeric code (e.g. 1006 for an empty JWS part) and a
 * message. Checked, so that the multi-catches in CredentialJws, which name it beside JSONException
 * and CertificateEncodingException, see it thrown by Base64Util.encode.
 */
public class UcsException extends Exception {

    private final long code;

    public UcsException(long code, String msg) {
        super(msg);
        this.code = code;
    }

    public long getCode() {
        return code;
    }
}
