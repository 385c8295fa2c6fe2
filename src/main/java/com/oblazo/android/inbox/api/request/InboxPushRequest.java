package com.oblazo.android.inbox.api.request;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.inbox.models.InboxAuthMode;
import com.oblazo.android.inbox.models.InboxStatus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the GET params, path, PUT body and headers for the inbox notification requests.
 */
public final class InboxPushRequest extends BaseRequest {
    private final String SENDING_ID = "{sendingId}";
    private String externalId;
    private Integer page;
    private Integer pageSize;
    private int sendingId;
    private String dateFrom;
    private String dateTo;
    private InboxStatus[] allStatus;
    private ArrayList<Integer> sendingIds;
    private String status;

    public InboxPushRequest(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.externalId = PreferenceUtils.getExternalId(context);
    }

    // region setters
    public final void setPage(int page) {
        this.page = page;
    }

    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public final void setSendingId(int sendingId) {
        this.sendingId = sendingId;
    }

    public final void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public final void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    public final void setAllStatus(InboxStatus[] allStatus) {
        this.allStatus = allStatus;
    }

    public final void setSendingIds(ArrayList<Integer> sendingIds) {
        this.sendingIds = sendingIds;
    }

    public final void setStatus(String status) {
        this.status = status;
    }
    // endregion

    // region private methods
    /**
     * The Authorization header is added only in webhook auth mode and only once a token is stored,
     * e.g. token "abc" gives "Bearer abc". It is read when the request is built, so a retry of the
     * same request after a token refresh carries the new token.
     */
    private void addAuthorization() {
        if (Intrinsics.areEqual(PreferenceUtils.getInboxAuthMode(this.context), InboxAuthMode.WEBHOOK.getMode())) {
            String authToken = PreferenceUtils.getAuthToken(this.context);
            if (authToken != null) {
                this.headers.put("Authorization", Intrinsics.stringPlus("Bearer ", authToken));
            }
        }
    }

    /**
     * For example, an external id of "42" gives "externalId=42".
     */
    private String createQueryStringExternalId() {
        return Intrinsics.stringPlus("externalId=", this.externalId);
    }

    private String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }
    // endregion

    // region requests
    /**
     * Query of the inbox page, each value URL-encoded: externalId, then page and pageSize when set,
     * dateFrom and dateTo when set, and the statuses joined by commas, e.g.
     * "externalId=42&page=0&pageSize=10&status=sent%2Cclick".
     */
    public final BaseRequest getInboxPushRequest() throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder("externalId=").append(encode(this.externalId));
        if (this.page != null) {
            query.append("&page=").append(this.page);
        }
        if (this.pageSize != null) {
            query.append("&pageSize=").append(this.pageSize);
        }
        if (this.dateFrom != null) {
            query.append("&dateFrom=").append(encode(this.dateFrom));
        }
        if (this.dateTo != null) {
            query.append("&dateTo=").append(encode(this.dateTo));
        }
        if (this.allStatus != null && this.allStatus.length > 0) {
            StringBuilder statusList = new StringBuilder();
            for (InboxStatus inboxStatus : this.allStatus) {
                if (statusList.length() > 0) {
                    statusList.append(",");
                }
                statusList.append(inboxStatus.getStatus());
            }
            query.append("&status=").append(encode(statusList.toString()));
        }
        this.params = query.toString();
        addAuthorization();
        return this;
    }

    /**
     * The sending id fills the "{sendingId}" placeholder of the path.
     */
    public final BaseRequest getInboxPushRequestWithSendingId() {
        this.path.put(SENDING_ID, String.valueOf(this.sendingId));
        this.params = createQueryStringExternalId();
        addAuthorization();
        return this;
    }

    /**
     * Body {"sendingIds":[1,2],"status":"click"}: every listed sending gets the same status.
     */
    public final BaseRequest putInboxPushRequest() {
        Map<String, Object> json = new HashMap<>();
        json.put("sendingIds", new JSONArray(this.sendingIds));
        json.put("status", this.status);
        this.body = new JSONObject(json);
        this.params = createQueryStringExternalId();
        addAuthorization();
        return this;
    }

    /**
     * Body {"status":"click"} for the sending that fills the "{sendingId}" placeholder.
     */
    public final BaseRequest putInboxPushRequestWithSendingId() throws JSONException {
        this.path.put(SENDING_ID, String.valueOf(this.sendingId));
        this.body = new JSONObject().put("status", this.status);
        this.params = createQueryStringExternalId();
        addAuthorization();
        return this;
    }
    // endregion
}
