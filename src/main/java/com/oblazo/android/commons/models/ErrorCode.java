package com.oblazo.android.commons.models;

/**
 * Codes of the errors of the SDK. Server errors keep the HTTP status as their id.
 */
public enum ErrorCode {
    BAD_REQUEST_SERVER_ERROR(400),
    UNAUTHORIZED_SERVER_ERROR(401),
    GENERAL_ERROR(600),
    INBOX_GENERAL_ERROR(3600),
    INBOX_GET_ERROR(3601),
    INBOX_GET_PAGE_ERROR(3602);

    private final int errorId;

    ErrorCode(int errorId) {
        this.errorId = errorId;
    }

    public int getErrorId() {
        return errorId;
    }

    /**
     * @return the code with that id, or null when no code has it
     */
    public static ErrorCode fromId(int errorId) {
        for (ErrorCode code : values()) {
            if (code.errorId == errorId) {
                return code;
            }
        }
        return null;
    }
}
