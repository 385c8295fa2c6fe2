/*
 * Parses the inbox counters reply into click, sent and deleted counts, plus a nested Unread object
 * holding an unread count and a last access time. Each field is read only when its key is present,
 * so absent counts stay 0 and an absent unread or any of its parts stays null. A key whose value
 * has the wrong type makes the JSON getters throw JSONException out of the constructor.
 * InboxCountersCallback builds this object from the reply and reports that exception through
 * onError.
 */
package com.oblazo.android.inbox.models;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expose notification counts.
 */
public final class InboxCounters {
    private final String CLICK;
    private final String DELETED;
    private final String SENT;
    private final String UNREAD;
    private int click;
    private int deleted;
    private int sent;
    private Unread unread;

    /**
     * The key constants are set here, but the checks below use the same literal strings, so
     * changing a key means editing both places.
     */
    public InboxCounters(JSONObject json) throws JSONException {
        Intrinsics.checkNotNullParameter(json, "json");
        this.CLICK = "click";
        this.SENT = "sent";
        this.DELETED = "deleted";
        this.UNREAD = "unread";
        if (json.has("click")) {
            this.click = json.getInt("click");
        }
        if (json.has("sent")) {
            this.sent = json.getInt("sent");
        }
        if (json.has("deleted")) {
            this.deleted = json.getInt("deleted");
        }
        if (json.has("unread")) {
            // getJSONObject throws when unread is not an object, for example when it is a number.
            JSONObject unreadJson = json.getJSONObject("unread");
            Intrinsics.checkNotNullExpressionValue(unreadJson, "json.getJSONObject(UNREAD)");
            this.unread = new Unread(unreadJson);
        }
    }

    /**
     * Gets the quantity of opened notifications.
     * @return Click count.
     */
    public final int getClick() {
        return this.click;
    }

    public final int getDeleted() {
        return this.deleted;
    }

    public final int getSent() {
        return this.sent;
    }

    /**
     * Gets the unread object
     * @return Unread object
     */
    public final Unread getUnread() {
        return this.unread;
    }

    /**
     * Object that represents the unread notifications
     */
    public final class Unread {
        /**
         * Integer rather than int, so a missing count is null instead of 0.
         */
        private Integer count;
        private final String COUNT = "count";
        private final String LAST_ACCESS = "lastAccess";
        private String lastAccess;

        public Unread(Object obj) throws JSONException {
            Intrinsics.checkNotNullParameter(obj, "obj");
            // The cast throws ClassCastException for anything but a JSONObject.
            JSONObject json = (JSONObject) obj;
            if (json.has(this.COUNT)) {
                this.count = Integer.valueOf(json.getInt(this.COUNT));
            }
            if (json.has(this.LAST_ACCESS)) {
                this.lastAccess = json.getString(this.LAST_ACCESS);
            }
        }

        /**
         * Gets the unread messages count.
         * @return Unread messages count.
         */
        public final Integer getCount() {
            return this.count;
        }

        /**
         * Gets the last access timestamp in ISO.
         * @return Last access timestamp.
         */
        public final String getLastAccess() {
            return this.lastAccess;
        }
    }
}
