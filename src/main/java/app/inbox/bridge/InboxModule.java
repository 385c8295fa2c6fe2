/*
 * Exposes an inbox library to React Native JavaScript. Each public method reads its arguments from
 * bridge maps, calls the library with this module as context and auth listener, and answers
 * through the success or error Callback. Library results are converted into bridge maps and arrays
 * by the private build methods; errors reach JavaScript as their message string. Two static fields
 * are shared by every instance: the inbox kept by a successful fetchInbox, which the page, edit
 * and notification calls need first, and the last auth parameters, which getAuthConfig serves back
 * as JSON.
 */
package app.inbox.bridge;

import android.content.ContextWrapper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.oblazo.android.commons.models.Error;
import com.oblazo.android.commons.models.Push;
import com.oblazo.android.commons.models.PushAction;
import com.oblazo.android.commons.models.PushButton;
import com.oblazo.android.inbox.Inbox;
import com.oblazo.android.inbox.Utils.InboxAuthListener;
import com.oblazo.android.inbox.callbacks.InboxBaseCallback;
import com.oblazo.android.inbox.callbacks.InboxCallback;
import com.oblazo.android.inbox.callbacks.InboxCountersCallback;
import com.oblazo.android.inbox.callbacks.InboxNextPageCallback;
import com.oblazo.android.inbox.callbacks.InboxNotificationsCallback;
import com.oblazo.android.inbox.models.InboxCategory;
import com.oblazo.android.inbox.models.InboxCounters;
import com.oblazo.android.inbox.models.InboxNotification;
import com.oblazo.android.inbox.models.InboxStatus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public final class InboxModule extends ContextWrapper implements InboxAuthListener {

    /**
     * Passed to every library callback constructor, so each asynchronous response is tied to this
     * React context.
     */
    private final ReactApplicationContext reactContext;
    /**
     * Static, so it is shared by all instances; set only in fetchInbox's success handler and read
     * by fetchNextPage, massEditNotifications, getNotificationInfo and modifyNotificationStatus.
     */
    private static Inbox inbox;
    /**
     * Static; replaced by fetchInbox or fetchMessagesCount when they get a non-null map, otherwise
     * the previous value stays.
     */
    private static ReadableMap authParams;

    /**
     * The React context is both the wrapped Android context and the stored one, so the module can
     * pass itself wherever the library expects a context.
     */
    public InboxModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * A null category yields an empty map rather than null, so JavaScript always receives an
     * object under "category".
     */
    private WritableMap buildCategoryMap(InboxCategory category) {
        WritableMap mapInboxCat = Arguments.createMap();
        if (category != null) {
            // The id is sent as a string, whatever numeric type getId returns.
            mapInboxCat.putString("id", String.valueOf(category.getId()));
            mapInboxCat.putString("code", category.getCode());
            mapInboxCat.putString("name", category.getName());
        }
        return mapInboxCat;
    }

    /**
     * With a null notification, "id", "sentAt" and "status" are explicit nulls, "sendingId" and
     * "campaignId" are absent, and "message" and "category" are empty maps.
     */
    private WritableMap buildNotificationMap(InboxNotification notification) {
        WritableMap mapInboxNot = Arguments.createMap();
        mapInboxNot.putString("id", (notification == null) ? null : notification.getId());
        mapInboxNot.putString("sentAt", (notification == null) ? null : notification.getSentAt());
        mapInboxNot.putString("status", (notification == null) ? null : notification.getStatus());
        if (notification != null)
            mapInboxNot.putInt("sendingId", notification.getSendingId());
        if (notification != null)
            mapInboxNot.putInt("campaignId", notification.getCampaignId());

        mapInboxNot.putMap("message", buildPushMap((notification == null) ? null : notification.getMessage()));
        mapInboxNot.putMap("category", buildCategoryMap((notification != null) ? notification.getCategory() : null));
        return mapInboxNot;
    }

    /**
     * A null list becomes an empty array; order follows the list.
     */
    private WritableArray buildNotificationArray(ArrayList<InboxNotification> notifications) {
        WritableArray mapInboxNotifications = Arguments.createArray();
        if (notifications != null) {
            for (InboxNotification notification : notifications) {
                mapInboxNotifications.pushMap(buildNotificationMap(notification));
            }
        }
        return mapInboxNotifications;
    }

    /**
     * "newNotifications" is present only when newNotifications is non-null. fetchInbox passes null,
     * and fetchNextPage passes the page just loaded.
     */
    private WritableMap buildInboxMap(Inbox inb, ArrayList<InboxNotification> newNotifications) {
        // A null inbox returns an empty map, so callers never see null.
        WritableMap mapInbox = Arguments.createMap();
        if (inb != null) {
            // InboxAttributes map
            mapInbox.putString("lastAccess", inb.getLastAccess());
            mapInbox.putInt("count", inb.getCount());
            mapInbox.putInt("pageSize", inb.getPageSize());
            // The library's page number is exposed under the key "numPage".
            mapInbox.putInt("numPage", inb.getPage());
            // The inbox's full notification list, as opposed to only the latest page.
            mapInbox.putArray("notifications", buildNotificationArray(inb.getNotifications()));
            // New inboxObject Notifications
            if (newNotifications != null)
                mapInbox.putArray("newNotifications", buildNotificationArray(newNotifications));
        }
        return mapInbox;
    }

    /**
     * For counters with click 3, sent 10, deleted 1 and an unread count of 4, the map holds those
     * three ints plus "count" 4 and "lastAccess"; a null Unread leaves out both of the last two
     * keys.
     */
    private WritableMap buildCountersMap(InboxCounters inboxCounters) {
        WritableMap countersMap = Arguments.createMap();
        if (inboxCounters != null) {
            // InboxCounters
            countersMap.putInt("click", inboxCounters.getClick());
            countersMap.putInt("sent", inboxCounters.getSent());
            countersMap.putInt("deleted", inboxCounters.getDeleted());
            // InboxUnread
            InboxCounters.Unread unread = inboxCounters.getUnread();
            if (unread != null) {
                countersMap.putString("lastAccess", unread.getLastAccess());
                // The unread count is a Number that may be null; it is narrowed with intValue, and
                // the key is left out when it is null.
                Number count = unread.getCount();
                if (count != null)
                    countersMap.putInt("count", count.intValue());
            }
        }
        return countersMap;
    }

    /**
     * Every action field is written as a string, with no_action exposed as "noAction".
     */
    private WritableMap buildPushActionMap(PushAction pushAction) {
        // PushAction Map
        WritableMap pushActionMap = Arguments.createMap();
        pushActionMap.putString("url", pushAction.getUrl());
        pushActionMap.putString("app", pushAction.getApp());
        pushActionMap.putString("market", pushAction.getMarket());
        pushActionMap.putString("share", pushAction.getShare());
        pushActionMap.putString("call", pushAction.getCall());
        pushActionMap.putString("noAction", pushAction.getNo_action());
        return pushActionMap;
    }

    /**
     * Each button becomes a map with its label and its action converted by buildPushActionMap; a
     * null array gives an empty array.
     */
    private WritableArray buildPushButtonArray(PushButton[] pushButtons) {
        // PushButton Array
        WritableArray mapPushButtons = Arguments.createArray();
        if (pushButtons != null) {
            for (PushButton pushButton : pushButtons) {
                // Button Map
                WritableMap buttonMap = Arguments.createMap();
                buttonMap.putString("label", pushButton.getLabel());
                buttonMap.putMap("action", buildPushActionMap(pushButton.getAction()));
                mapPushButtons.pushMap(buttonMap);
            }
        }
        return mapPushButtons;
    }

    /**
     * A null push gives an empty map, which is what a notification without a message carries under
     * "message".
     */
    private WritableMap buildPushMap(Push pushNotification) {
        // Push Map
        WritableMap pushMap = Arguments.createMap();
        if (pushNotification != null) {
            pushMap.putString("title", pushNotification.getTitle());
            pushMap.putString("body", pushNotification.getBody());
            pushMap.putString("image", pushNotification.getImage());
            pushMap.putMap("action", buildPushActionMap(pushNotification.getAction()));
            pushMap.putArray("buttons", buildPushButtonArray(pushNotification.getButtons()));
            // "data" and "securedData" are passed through as the strings the push returns, without
            // parsing.
            pushMap.putString("data", pushNotification.getData());
            pushMap.putString("securedData", pushNotification.getSecuredData());
        }
        return pushMap;
    }

    /**
     * Satisfies the auth listener by turning the stored JavaScript parameters into JSON; with
     * nothing stored it returns an empty object.
     */
    @Override
    public JSONObject getAuthConfig() throws JSONException {
        JSONObject authConfig = new JSONObject();
        if (authParams != null) {
            // Only Boolean, Number and String values are copied; keys of any other bridge type,
            // such as maps, arrays or null, fall through the switch and are left out.
            for (ReadableMapKeySetIterator it = authParams.keySetIterator(); it.hasNextKey(); ) {
                String key = it.nextKey();
                ReadableType type = authParams.getType(key);
                switch (type) {
                    case Boolean:
                        authConfig.put(key, authParams.getBoolean(key));
                        break;
                    case Number:
                        // Numbers are read with getInt, so the config always receives them as
                        // integers.
                        authConfig.put(key, authParams.getInt(key));
                        break;
                    case String:
                        authConfig.put(key, authParams.getString(key));
                        break;
                }
            }
        }
        return authConfig;
    }

    /**
     * The parameters are stored before getInbox is called, so any later getAuthConfig call returns
     * them; passing null keeps the ones stored earlier.
     */
    public void fetchInbox(ReadableMap authPars, Callback success, Callback error) {
        if (authPars != null)
            this.authParams = authPars;
        Inbox.Companion.getInbox(this,
                new InboxCallback(reactContext) {
                    @Override
                    public void onError(Error inboxError) {
                        //onError
                        if (error != null)
                            error.invoke(inboxError.getErrorMessage());
                    }

                    @Override
                    public void onSuccess(Inbox inbox) {

                        // Keeping the inbox here is what enables the other inbox methods; until a
                        // fetch succeeds they cannot reach the library.
                        InboxModule.this.inbox = inbox;
                        //OnResult
                        if (success != null) {
                            // Null is passed for new notifications, so the result has no
                            // "newNotifications" key.
                            success.invoke(buildInboxMap(inbox, null));
                        }

                    }
                });
    }

    /**
     * Requires an inbox from a successful fetchInbox; without one the method returns and neither
     * callback is invoked.
     */
    public void fetchNextPage(Callback success, Callback error) {
        if (this.inbox != null)
            this.inbox.getNextPage(this,
                    new InboxNextPageCallback(reactContext) {
                        @Override
                        public void onFail(Error inboxError) {
                            //onError
                            if (error != null)
                                error.invoke(inboxError.getErrorMessage());
                        }

                        @Override
                        public void onSuccess(Inbox inbox, ArrayList<InboxNotification> newNotifications) {
                            //OnResult
                            if (success != null) {
                                // The result carries both the full list and the page just loaded,
                                // under "newNotifications".
                                success.invoke(buildInboxMap(inbox, newNotifications));
                            }
                        }
                    });
    }

    @SuppressWarnings("Convert2Diamond")
    public void massEditNotifications(ReadableMap params, Callback success, Callback error) {

        // A missing or empty "sendingIdList" leaves this list empty, and it is still passed to the
        // library.
        ArrayList<Integer> sendingIdList = new ArrayList<Integer>();
        /*Get SendingId list*/
        if (params.hasKey("sendingIdList")) {
            ReadableArray auxSendingIdList = params.getArray("sendingIdList");
            if (auxSendingIdList != null && auxSendingIdList.size() > 0) {
                for (int i = 0, maxLength = auxSendingIdList.size(); i < maxLength; i++) {
                    // Each element is read with getInt, so the array is expected to hold numbers.
                    sendingIdList.add(auxSendingIdList.getInt(i));
                }
            }
        }

        /*Get Status*/
        String status = null;
        if (params.hasKey("status")) {
            status = params.getString("status");
        }

        // The status is required; without it only the error callback runs, with a fixed message.
        if (status != null) {
            // The status is compared in lower case: "Click" gives CLICK, "Delete" or "DELETED"
            // give DELETED, and any other text, such as "read", falls back to SENT.
            InboxStatus inboxStatus = InboxStatus.SENT;
            if (status.toLowerCase().equals("click")) {
                inboxStatus = InboxStatus.CLICK;
            } else if (status.toLowerCase().equals("deleted") || status.toLowerCase().equals("delete")) {
                inboxStatus = InboxStatus.DELETED;
            }
            // With a status but no stored inbox, nothing is called and neither callback fires.
            if (this.inbox != null)
                this.inbox.massiveEditNotifications(this, sendingIdList, inboxStatus,
                        new InboxBaseCallback(reactContext) {
                            @Override
                            public void onFail(Error inboxError) {
                                //onError
                                if (error != null)
                                    error.invoke(inboxError.getErrorMessage());
                            }

                            @Override
                            public void onSuccess() {
                                //OnResult
                                if (success != null) {
                                    // Success is invoked with no arguments, because the library's
                                    // callback returns no data.
                                    success.invoke();
                                }
                            }
                        });
        } else {
            if (error != null) {
                error.invoke("No status params");
            }
        }
    }

    /**
     * Works like fetchInbox for auth: the parameters are stored first, a null map keeps the
     * earlier ones, and the call goes through the static companion, so no stored inbox is needed.
     */
    public void fetchMessagesCount(ReadableMap arguments, Callback success, Callback error) {
        if (arguments != null)
            this.authParams = arguments;
        Inbox.Companion.getMessagesCount(this,
                new InboxCountersCallback(reactContext) {
                    @Override
                    public void onError(Error inboxError) {
                        //onError
                        if (error != null)
                            error.invoke(inboxError.getErrorMessage());
                    }

                    @Override
                    public void onSuccess(InboxCounters inboxCounters) {
                        //OnResult
                        if (success != null)
                            success.invoke(buildCountersMap(inboxCounters));
                    }
                });
    }

    public void getNotificationInfo(ReadableMap notificationParams, Callback success, Callback error) {
        // A missing "sendingId" leaves 0, which is still sent to the library.
        int sendingId = 0;
        if (notificationParams.hasKey("sendingId")) {
            sendingId = notificationParams.getInt("sendingId");
        }
        // Requires the inbox kept by fetchInbox; otherwise no callback fires.
        if (this.inbox != null)
            this.inbox.getInfoFromNotification(this, sendingId,
                    new InboxNotificationsCallback(reactContext) {
                        @Override
                        public void onError(Error inboxError) {
                            //onError
                            if (error != null)
                                error.invoke(inboxError.getErrorMessage());
                        }

                        @Override
                        public void onSuccess(InboxNotification inboxNotification) {
                            //OnResult
                            if (success != null)
                                success.invoke(buildNotificationMap(inboxNotification));
                        }
                    });
    }

    /**
     * Combines the sendingId defaulting of getNotificationInfo with the status rules of
     * massEditNotifications, acting on a single notification.
     */
    public void modifyNotificationStatus(ReadableMap notificationParams, Callback success, Callback error) {
        int sendingId = 0;
        if (notificationParams.hasKey("sendingId")) {
            sendingId = notificationParams.getInt("sendingId");
        }
        String status = null;
        if (notificationParams.hasKey("status")) {
            status = notificationParams.getString("status");
        }
        if (status != null) {
            // Same mapping as the mass edit: "click" gives CLICK, "delete" or "deleted" give
            // DELETED, and anything else gives SENT.
            InboxStatus inboxStatus = InboxStatus.SENT;
            if (status.toLowerCase().equals("click")) {
                inboxStatus = InboxStatus.CLICK;
            } else if (status.toLowerCase().equals("deleted") || status.toLowerCase().equals("delete")) {
                inboxStatus = InboxStatus.DELETED;
            }
            // Only with a stored inbox is the change sent; the updated notification then comes
            // back converted to a map.
            if (this.inbox != null)
                this.inbox.modifyStatusFromNotification(this, sendingId, inboxStatus,
                        new InboxNotificationsCallback(reactContext) {
                            @Override
                            public void onError(Error inboxError) {
                                //onError
                                if (error != null)
                                    error.invoke(inboxError.getErrorMessage());
                            }

                            @Override
                            public void onSuccess(InboxNotification inboxNotification) {
                                //OnResult
                                if (success != null)
                                    success.invoke(buildNotificationMap(inboxNotification));
                            }
                        });
        } else {
            if (error != null) {
                // Reached only when the "status" key is absent or holds null; the sendingId read
                // above is then unused.
                error.invoke("No status params");
            }
        }


    }
}
