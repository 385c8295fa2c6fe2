package com.oblazo.android.commons.utils;

import com.oblazo.android.commons.models.Error;

/**
 * Builds the errors that the SDK reports, by where they come from.
 */
public final class ErrorUtils {

    public static final ErrorUtils INSTANCE = new ErrorUtils();

    private ErrorUtils() {
    }

    /**
     * A request that was not sent, e.g. for a missing app key or device id.
     */
    public Error requestError(int errorId, String message) {
        return new Error(errorId, message);
    }

    /**
     * A failed answer of the server: the id is the HTTP status.
     */
    public Error apiError(int statusCode, String message) {
        return new Error(statusCode, message);
    }

    public Error inAppError(int errorId, String message) {
        return new Error(errorId, message);
    }

    public Error pushError(int errorId, String message) {
        return new Error(errorId, message);
    }

    public static Error inboxError(int errorId, String message) {
        return new Error(errorId, message);
    }
}
