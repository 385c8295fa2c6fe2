package com.oblazo.android.inbox.api;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.oblazo.android.commons.api.BaseClient;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.inbox.api.request.InboxAuthenticationRequest;
import com.oblazo.android.inbox.api.request.InboxCountersRequest;
import com.oblazo.android.inbox.api.request.InboxPushRequest;
import com.oblazo.android.inbox.api.response.InboxAuthenticationResponse;
import com.oblazo.android.inbox.api.response.InboxResponse;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Builds inbox endpoint URLs from a configurable base and passes each request to BaseClient with a
 * response handler bound to the request's context.
 */
public final class InboxClient extends BaseClient {

    private final String TAG = "[IND]InAppApi.Client";

    private final String URL_INBOX_BASE = "https://inbox-api.sdk.example/v1";

    private final String ENDPOINT_INBOX_NOTIFICATIONS = "/notification";

    /**
     * This class never fills in {sendingId}; the path reaches BaseClient with the placeholder
     * still in it.
     */
    private final String ENDPOINT_INBOX_NOTIFICATIONS_WITH_SENDINGID = "/notification" + "/{sendingId}";

    private final String ENDPOINT_INBOX_COUNTER = "/counters";

    private final String ENDPOINT_INBOX_AUTH = "/auth/webhook";

    /**
     * A base URL stored in preferences takes precedence over the built-in default.
     */
    private String getApiURL(Context context) {
        String url = PreferenceUtils.getInBoxApiURL(context) != null ? PreferenceUtils.getInBoxApiURL(context) : URL_INBOX_BASE;
        // Every endpoint starts with "/", so one trailing slash is dropped to avoid "//": "x/v1/"
        // becomes "x/v1", then "/counters" gives "x/v1/counters". Only one slash is removed, so
        // "x//" becomes "x/".
        String lastChar = url.substring(url.length() - 1);
        if ("/".equals(lastChar)) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public InboxClient() {
        super();
    }


    /**
     * Get inbox list.
     * @param pushRequest data from request.
     * @param callback Callback with the response.
     * @throws UnsupportedEncodingException for any UnsupportedEncodingException.
     */
    public final void getInbox(InboxPushRequest pushRequest,
                         BaseCallback callback) throws UnsupportedEncodingException {
        Intrinsics.checkNotNullParameter(pushRequest, "pushRequest");
        String finalURL = Intrinsics.stringPlus(getApiURL(pushRequest.getContext()), ENDPOINT_INBOX_NOTIFICATIONS);
        BaseClient.get(finalURL, pushRequest.getInboxPushRequest(), new InboxResponse(pushRequest.getContext(), callback));
    }

    /**
     * Get the counter info.
     * @param inboxCounterRequest the inbox counter request model.
     * @param callback the BaseCallback.
     */
    public final void getInboxCounter(InboxCountersRequest inboxCounterRequest, BaseCallback callback) {
        Intrinsics.checkNotNullParameter(inboxCounterRequest, "request");
        String finalURL = Intrinsics.stringPlus(getApiURL(inboxCounterRequest.getContext()), ENDPOINT_INBOX_COUNTER);
        BaseClient.get(finalURL, inboxCounterRequest.getInboxCounters(), new InboxResponse(inboxCounterRequest.getContext(), callback));
    }

    /**
     * Get the inbox information with the sendingId param.
     * @param pushRequest the pushRequest with info.
     * @param callback the BaseCallback.
     */
    public final void getInboxPushWithSendingId(InboxPushRequest pushRequest, BaseCallback callback) {
        Intrinsics.checkNotNullParameter(pushRequest, "pushRequest");
        String finalURL = Intrinsics.stringPlus(getApiURL(pushRequest.getContext()), ENDPOINT_INBOX_NOTIFICATIONS_WITH_SENDINGID);
        // Same path as putInboxPushWithSendingId. Only the HTTP method and the request payload
        // differ.
        BaseClient.get(finalURL, pushRequest.getInboxPushRequestWithSendingId(), new InboxResponse(pushRequest.getContext(), callback));
    }


    /**
     * Update the inbox notifications.
     * @param pushRequest the pushRequest with info.
     * @param callback the BaseCallback.
     */
    public final void putInboxPush(InboxPushRequest pushRequest,
                             BaseCallback callback) {
        Intrinsics.checkNotNullParameter(pushRequest, "pushRequest");
        String finalURL = Intrinsics.stringPlus(getApiURL(pushRequest.getContext()), ENDPOINT_INBOX_NOTIFICATIONS);
        // PUT against the collection path, whereas putInboxPushWithSendingId targets one sending.
        BaseClient.put(finalURL, pushRequest.putInboxPushRequest(), new InboxResponse(pushRequest.getContext(), callback));
    }

    /**
     * Update the inbox notification with sendingId.
     * @param pushRequest the pushRequest with json info.
     * @param callback the BaseCallback.
     * @throws JSONException for any JSONException.
     */
    public final void putInboxPushWithSendingId(InboxPushRequest pushRequest,
                                          BaseCallback callback) throws JSONException {
        Intrinsics.checkNotNullParameter(pushRequest, "pushRequest");
        String finalURL = Intrinsics.stringPlus(getApiURL(pushRequest.getContext()), ENDPOINT_INBOX_NOTIFICATIONS_WITH_SENDINGID);
        BaseClient.put(finalURL, pushRequest.putInboxPushRequestWithSendingId(), new InboxResponse(pushRequest.getContext(), callback));
    }

    /**
     * Method for post inbox auth.
     * @param requestInbox the inbox authentication request model.
     * @param callback The baseCallback.
     */
    public final void postInboxAuth(InboxAuthenticationRequest requestInbox, BaseCallback callback) {
        Intrinsics.checkNotNullParameter(requestInbox, "request");
        String finalURL = Intrinsics.stringPlus(getApiURL(requestInbox.getContext()), ENDPOINT_INBOX_AUTH);
        // Only the auth call uses InboxAuthenticationResponse; every other call here handles its
        // reply with InboxResponse.
        BaseClient.post(finalURL, requestInbox.postInboxAuth(), new InboxAuthenticationResponse(requestInbox.getContext(), callback));
    }

}
