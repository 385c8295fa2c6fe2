package com.oblazo.android.inapp.callbacks;

/**
 * Callback with the outcome of the show rules of an inApp. Exactly one method is called.
 */
public interface InAppWasShownCallback {

    /**
     * The inApp may be shown.
     */
    void onSuccess();

    /**
     * The inApp record has expired.
     */
    void didExpired();

    /**
     * The inApp was already shown its number of times.
     */
    void didShowMoreThanOnce();

    /**
     * The inApp was clicked more than its number of clicks. Does nothing unless overridden.
     */
    default void didClickOut() {}
}
