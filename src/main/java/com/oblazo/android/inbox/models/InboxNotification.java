/*
 * Turns one notification object from an inbox reply into typed fields: ids, sent time, status,
 * sending and campaign numbers, a Push built from the message with the app key added, and an
 * optional category. The constructor reads each key only when it is present. Otherwise id and
 * externalId stay empty strings and the rest stay null or 0, and a null data leaves every field at
 * those defaults. The constructor also marks the notification read when its sentAt sorts before
 * the lastAccess it is given. The companion only exposes the NOTIFICATIONS constant.
 */
package com.oblazo.android.inbox.models;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.oblazo.android.commons.models.Push;
import com.oblazo.android.commons.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object that contains the inbox notification data, the user can see it or delete it.
 */
public final class InboxNotification {
    /**
     * Single shared instance. It is created through the constructor taking a
     * DefaultConstructorMarker, which simply delegates to the private one.
     */
    public static final Companion Companion = new Companion(null);
    public static final String NOTIFICATIONS = "notifications";
    private final String CAMPAIGNID;
    private final String CATEGORY;
    private final String EXTERNALID;
    private final String ID;
    private final String MESSAGE;
    private final String REPLACEMENTS;
    private final String SENDINGID;
    private final String SENTAT;
    private final String STATUS;
    private int campaignId;
    private InboxCategory category;
    private String externalId;
    private String id;
    private Push message;
    /**
     * Set by the constructor from sentAt and lastAccess, or later through setRead; this class has
     * no getter for it.
     */
    private boolean read;
    private int sendingId;
    private String sentAt;
    private String status;

    /**
     * Gets the campaign id.
     * @return int: campaign id.
     */
    public final int getCampaignId() {
        return this.campaignId;
    }

    /**
     * Gets the notification category code.
     * @return Category object.
     */
    public final InboxCategory getCategory() {
        return this.category;
    }

    /**
     * Gets the notification ID.
     * @return String: Notification id.
     */
    public final String getId() {
        return this.id;
    }

    /**
     * Gets the notification message.
     * @return Push: Notification message.
     */
    public final Push getMessage() {
        return this.message;
    }

    /**
     * Gets the notification sending id.
     * @return int: Notification sending id.
     */
    public final int getSendingId() {
        return this.sendingId;
    }

    /**
     * Gets the timestamp when the notification was sent.
     * @return String: Notification sent at timestamp.
     */
    public final String getSentAt() {
        return this.sentAt;
    }

    /**
     * Gets the status of the notification: SENT, CLICK or DELETED, or null if unknown.
     * @return String: Status.
     */
    public final String getStatus() {
        return this.status;
    }

    /**
     * Sets the notification as readed.
     * @param read Indicates if notification is read.
     */
    public final void setRead(boolean read) {
        this.read = read;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getNOTIFICATIONS() {
            return InboxNotification.NOTIFICATIONS;
        }
    }

    public InboxNotification(Context context, Object data, String lastAccess) throws JSONException {
        Intrinsics.checkNotNullParameter(context, "context");
        this.ID = "id";
        this.EXTERNALID = "externalId";
        this.SENTAT = "sentAt";
        this.STATUS = "status";
        this.SENDINGID = "sendingId";
        this.CAMPAIGNID = "campaignId";
        this.MESSAGE = "message";
        this.REPLACEMENTS = "replacements";
        this.CATEGORY = "category";
        // These defaults keep id and externalId non-null even when data is null or lacks those
        // keys.
        this.id = "";
        this.externalId = "";
        if (data != null) {
            // The cast throws ClassCastException unless data is a JSONObject.
            JSONObject json = (JSONObject) data;
            if (json.has(this.ID)) {
                String idValue = json.getString(this.ID);
                Intrinsics.checkNotNullExpressionValue(idValue, "json.getString(ID)");
                this.id = idValue;
            }
            if (json.has(this.EXTERNALID)) {
                String externalIdValue = json.getString(this.EXTERNALID);
                Intrinsics.checkNotNullExpressionValue(externalIdValue, "json.getString(EXTERNALID)");
                this.externalId = externalIdValue;
            }
            if (json.has(this.SENTAT)) {
                this.sentAt = json.getString(this.SENTAT);
            }
            if (json.has(this.STATUS)) {
                String statusValue = json.getString(this.STATUS);
                // Only the three known values are kept. A value equal to
                // InboxStatus.CLICK.getStatus() stores that same constant, while any unrecognised
                // string leaves status null.
                if (!Intrinsics.areEqual(statusValue, InboxStatus.SENT.getStatus())) {
                    if (!Intrinsics.areEqual(statusValue, InboxStatus.CLICK.getStatus())) {
                        if (Intrinsics.areEqual(statusValue, InboxStatus.DELETED.getStatus())) {
                            this.status = InboxStatus.DELETED.getStatus();
                        }
                    } else {
                        this.status = InboxStatus.CLICK.getStatus();
                    }
                } else {
                    this.status = InboxStatus.SENT.getStatus();
                }
            }
            if (json.has(this.SENDINGID)) {
                this.sendingId = json.getInt(this.SENDINGID);
            }
            if (json.has(this.CAMPAIGNID)) {
                this.campaignId = json.getInt(this.CAMPAIGNID);
            }
            if (json.has(this.MESSAGE)) {
                JSONObject messageJson = json.getJSONObject(this.MESSAGE);
                // Adds the stored app key to the message object before Push parses it. This
                // changes the nested JSON object inside the caller's data as well.
                messageJson.put("appKey", PreferenceUtils.getAppKey(context));
                this.message = new Push(messageJson);
            }
            // The instanceof check skips a category given as null or as a plain value, where
            // getJSONObject would throw.
            if (json.has(this.CATEGORY) && (json.get(this.CATEGORY) instanceof JSONObject)) {
                this.category = new InboxCategory(json.getJSONObject(this.CATEGORY));
            }
            String sentAt = this.sentAt;
            if (sentAt != null) {
                // Only lastAccess matters at this point; without a lastAccess, read stays false.
                if (!(sentAt == null || lastAccess == null)) {
                    Intrinsics.checkNotNull(sentAt);
                    // Plain string comparison, so times order correctly only when both strings
                    // share one fixed-width format. For example, "10:00" against "11:00" is
                    // negative and sets read to true, while equal strings leave read false.
                    if (sentAt.compareTo(lastAccess) < 0) {
                        this.read = true;
                    }
                }
            }
        }
    }
}
