package com.oblazo.android.inapp.callbacks;

import android.webkit.WebView;

import com.oblazo.android.commons.models.Error;
import com.oblazo.android.inapp.models.InApp;

/**
 * Callback of the pop-up of an inApp campaign. Only the load, show time and fail events must be
 * implemented; the other events do nothing unless overridden.
 */
public abstract class ShowInAppCallback {

    /**
     * The pop-up was shown.
     * @param inAppCode code of the inApp schema.
     * @param webView the WebView of the pop-up.
     */
    public abstract void onLoad(String inAppCode, WebView webView);

    /**
     * The show time ended and the pop-up was closed.
     * @param inAppCode code of the inApp schema.
     * @param webView the WebView of the pop-up, may be null.
     * @param showTime the show time in milliseconds.
     */
    public abstract void onShowTimeFinished(String inAppCode, WebView webView, int showTime);

    /**
     * The inApp could not be got or shown.
     * @param inAppCode code of the inApp.
     * @param webView the WebView of the pop-up, may be null.
     * @param message the error message.
     */
    public abstract void onFail(String inAppCode, WebView webView, String message);

    /**
     * The content of the pop-up was clicked.
     */
    public void didClicked() {}

    /**
     * The pop-up was closed with its close button.
     */
    public void didClosed() {}

    /**
     * The pop-up was dismissed by a touch outside it.
     */
    public void didDismissed() {}

    /**
     * The inApp passed its show rules and its pop-up is being built.
     */
    public void onSuccess(InApp inApp) {}

    /**
     * The inApp has expired.
     */
    public void didExpired(InApp inApp, Error error) {}

    /**
     * The inApp was clicked more than its number of clicks.
     */
    public void didClickOut(InApp inApp, Error error) {}

    /**
     * The inApp was shown more than its number of shows.
     */
    public void didShowMoreThanOnce(InApp inApp, Error error) {}

    /**
     * The inApp was dismissed forever.
     */
    public void didDismissForever(InApp inApp, Error error) {}
}
