/*
 * Stand-in for the inbox service's server, part of ServerStandIn: each external id gets its own
 * copy of the notifications of stubs/resources/server/inbox.json, and the webhook tokens it issued.
 */
package com.oblazo.stubs.server;

import com.oblazo.stubs.server.ServerStandIn.Call;
import com.oblazo.stubs.server.ServerStandIn.Failure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inbox API below its base URL. Timestamps are ISO text of one fixed layout, so they compare
 * as strings.
 */
final class InboxService {

    private static final List<String> STATUSES = List.of("sent", "click", "deleted");

    private final JSONArray notifications;
    private final String firstAccess;
    private final boolean webhook;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, List<JSONObject>> inboxes = new HashMap<>();
    /**
     * Per external id: the last access before the current visit, then the current visit's.
     */
    private final Map<String, String[]> accesses = new HashMap<>();

    /**
     * @param data    notifications and the last access a user starts with
     * @param webhook whether every call but the token one needs a webhook token
     */
    InboxService(JSONObject data, boolean webhook) throws JSONException {
        this.notifications = data.getJSONArray("notifications");
        this.firstAccess = data.getString("lastAccess");
        this.webhook = webhook;
    }

    Object answer(Call call) throws JSONException {
        if (call.route().equals("POST /auth/webhook")) {
            if (call.body().length() == 0) {
                throw new Failure(400, "Auth config is required");
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return new JSONObject().put("token", token);
        }
        String authorization = call.headers.getFirst("Authorization");
        if (webhook && (authorization == null || !authorization.startsWith("Bearer ")
                || !tokens.contains(authorization.substring("Bearer ".length())))) {
            throw new Failure(401, "Unauthorized");
        }
        String externalId = call.required("externalId");
        List<JSONObject> inbox = inbox(externalId);
        switch (call.route()) {
            case "GET /notification":
                return page(call, inbox, accesses.get(externalId));
            case "PUT /notification": {
                JSONObject body = call.body();
                String status = status(body);
                JSONArray sendingIds = body.getJSONArray("sendingIds");
                // All are checked before any changes.
                List<JSONObject> chosen = new ArrayList<>();
                for (int i = 0; i < sendingIds.length(); i++) {
                    chosen.add(notification(inbox, sendingIds.getInt(i)));
                }
                for (JSONObject notification : chosen) {
                    notification.put("status", status);
                }
                return new JSONObject();
            }
            case "GET /counters":
                return counters(inbox, accesses.get(externalId)[1]);
            default:
                break;
        }
        if (call.path.startsWith("/notification/")) {
            JSONObject notification = notification(inbox, Integer.parseInt(call.path.substring("/notification/".length())));
            if (call.method.equals("GET")) {
                return notification;
            }
            if (call.method.equals("PUT")) {
                return notification.put("status", status(call.body()));
            }
        }
        throw new Failure(404, "No endpoint " + call.route());
    }

    /**
     * The user's notifications, newest first, copied from the data file on first use.
     */
    private List<JSONObject> inbox(String externalId) throws JSONException {
        List<JSONObject> inbox = inboxes.get(externalId);
        if (inbox == null) {
            inbox = new ArrayList<>();
            for (int i = 0; i < notifications.length(); i++) {
                JSONObject notification = new JSONObject(notifications.getJSONObject(i).toString());
                inbox.add(notification.put("id", UUID.randomUUID().toString()).put("externalId", externalId));
            }
            inbox.sort((a, b) -> b.optString("sentAt").compareTo(a.optString("sentAt")));
            inboxes.put(externalId, inbox);
            accesses.put(externalId, new String[] {firstAccess, firstAccess});
        }
        return inbox;
    }

    /**
     * One page of the notifications that pass the filters. Deleted ones show only when asked for
     * by status. Asking for page 0 opens a new visit: lastAccess is then the previous visit's time
     * for every page of this one.
     */
    private JSONObject page(Call call, List<JSONObject> inbox, String[] access) throws JSONException {
        int page = Integer.parseInt(call.query.getOrDefault("page", "0"));
        int pageSize = Integer.parseInt(call.query.getOrDefault("pageSize", "10"));
        if (page < 0 || pageSize < 1) {
            throw new Failure(400, "Invalid page or pageSize");
        }
        if (page == 0) {
            access[0] = access[1];
            access[1] = ServerStandIn.now();
        }
        String status = call.query.get("status");
        List<String> statuses = status == null || status.isEmpty() ? List.of("sent", "click") : List.of(status.split(","));
        String from = call.query.get("dateFrom");
        String to = call.query.get("dateTo");
        List<JSONObject> matched = new ArrayList<>();
        for (JSONObject notification : inbox) {
            String sentAt = notification.getString("sentAt");
            // A bound compares with as much of sentAt as it has, so a bare date takes in its day.
            if (statuses.contains(notification.getString("status"))
                    && (from == null || sentAt.substring(0, Math.min(sentAt.length(), from.length())).compareTo(from) >= 0)
                    && (to == null || sentAt.substring(0, Math.min(sentAt.length(), to.length())).compareTo(to) <= 0)) {
                matched.add(notification);
            }
        }
        int start = (int) Math.min((long) page * pageSize, matched.size());
        int end = Math.min(start + pageSize, matched.size());
        return new JSONObject().put("lastAccess", access[0]).put("count", matched.size()).put("pageSize", pageSize)
                .put("numPage", page).put("notifications", new JSONArray(matched.subList(start, end)));
    }

    /**
     * Counts per status; unread are the ones not deleted that came after the last access.
     */
    private static JSONObject counters(List<JSONObject> inbox, String lastAccess) throws JSONException {
        JSONObject counters = new JSONObject().put("sent", 0).put("click", 0).put("deleted", 0);
        int unread = 0;
        for (JSONObject notification : inbox) {
            String status = notification.getString("status");
            counters.put(status, counters.getInt(status) + 1);
            if (!status.equals("deleted") && notification.getString("sentAt").compareTo(lastAccess) > 0) {
                unread++;
            }
        }
        return counters.put("unread", new JSONObject().put("count", unread).put("lastAccess", lastAccess));
    }

    private static JSONObject notification(List<JSONObject> inbox, int sendingId) throws JSONException {
        for (JSONObject notification : inbox) {
            if (notification.getInt("sendingId") == sendingId) {
                return notification;
            }
        }
        throw new Failure(404, "Notification not found");
    }

    private static String status(JSONObject body) {
        String status = body.optString("status");
        if (!STATUSES.contains(status)) {
            throw new Failure(400, "status must be sent, click or deleted");
        }
        return status;
    }
}
