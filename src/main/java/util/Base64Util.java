package util;

import android.util.Base64;

import exception.UcsException;

/**
 * Base64 through android.util.Base64, with its flags (e.g. Base64.NO_WRAP, or
 * Base64.URL_SAFE | Base64.NO_WRAP).
 */
public class Base64Util {

    /**
     * Encodes the bytes to Base64 text.
     *
     * @throws UcsException (code 1001) when the bytes cannot be encoded, e.g. they are null.
     */
    public static String encode(byte[] data, int flags) throws UcsException {
        try {
            return Base64.encodeToString(data, flags);
        } catch (RuntimeException e) {
            throw new UcsException(1001L, "base64 encode error: " + e.getMessage());
        }
    }
}
