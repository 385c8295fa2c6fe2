package com.oblazo.android.commons.models;

/**
 * An error of the SDK: its numeric id and its message. Built by
 * {@link com.oblazo.android.commons.utils.ErrorUtils}.
 */
public class Error {

    private final int errorId;
    private final String errorMessage;

    public Error(int errorId, String errorMessage) {
        this.errorId = errorId;
        this.errorMessage = errorMessage;
    }

    public int getErrorId() {
        return errorId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @return the known code with this error's id, or null
     */
    public ErrorCode getErrorCode() {
        return ErrorCode.fromId(errorId);
    }

    @Override
    public String toString() {
        return errorId + ": " + errorMessage;
    }
}
