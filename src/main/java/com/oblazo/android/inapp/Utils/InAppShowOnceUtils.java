/*
 * Enforces a per-inApp display limit using a JSON array of show records kept in preferences
 * through PreferenceUtils. isShowOnce settles the limit and, when one applies, hands off to
 * isWasShown. isWasShown finds the inApp's record by id and then counts the show, drops the record
 * once expired, or creates one on first sight. Each call reports exactly one of onSuccess,
 * didExpired or didShowMoreThanOnce through the callback. updateInAppExpired prunes expired
 * records from the same array on its own.
 */
package com.oblazo.android.inapp.Utils;

import android.content.Context;

import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.inapp.callbacks.InAppWasShownCallback;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppShowOnce;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Show once utilities
 */
public final class InAppShowOnceUtils {
    public static final InAppShowOnceUtils INSTANCE = new InAppShowOnceUtils();

    private InAppShowOnceUtils() {}

    /**
     * Verifies if inApp should be shown more than once or not
     */
    public final void isShowOnce(Context context, InApp inApp, InAppWasShownCallback callback) {
        // The show-once flag overrides any configured count by writing 1 into the inApp's own
        // properties, so later readers of that object see 1 too.
        if (inApp.isShowOnce()) {
            inApp.getProperties().setNumberOfShows(1);
        }
        // A count of zero or less means no limit, so success is reported without touching storage.
        if (inApp.getProperties().getNumberOfShows() > 0) {
            isWasShown(context, inApp, callback);
        } else {
            callback.onSuccess();
        }
    }

    /**
     * Verifies if Inapp was shown
     */
    public final void isWasShown(Context context, InApp inApp, InAppWasShownCallback callback) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            String inAppsShowOnceData = PreferenceUtils.getInAppShowOnce(context);
            JSONArray inAppShowOnce = InAppUtils.INSTANCE.convertToJSONArray(inAppsShowOnceData);
            JSONArray newJSONArray = new JSONArray();
            // The limit defaults to 1. For example, with 3 configured, a stored count of 2 becomes
            // 3 and succeeds, and the next call, seeing 3, reports didShowMoreThanOnce.
            int maxCount = 1;
            if (inApp.getProperties().getNumberOfShows() > 0) {
                maxCount = inApp.getProperties().getNumberOfShows();
            }

            // convertToJSONArray returns an empty array rather than null for missing or unreadable
            // data, so empty storage simply skips the loop.
            if (inAppShowOnce != null) {
                boolean changed = false;
                // an expired record of this inApp is dropped; the other records are kept
                boolean expired = false;
                for (int i = 0; i < inAppShowOnce.length(); i++) {
                    String jsonItem = inAppShowOnce.getString(i);
                    InAppShowOnce model = new InAppShowOnce(jsonItem);

                    if (String.valueOf(inApp.getInAppId()).equals(model.getInAppId())) {
                        changed = true;
                        Number timesShowed = model.getTimesShowed();
                        // A matching record without a count is kept unchanged but still counts as
                        // a match, so success is reported.
                        if (timesShowed != null) {
                            int showed = timesShowed.intValue();
                            Date dateCompare = dateFormat.parse(model.getExpiredDate());
                            // The record is valid while now is not after its expiry. The
                            // over-limit return happens before anything is written, so storage
                            // stays untouched.
                            if (!new Date().after(dateCompare)) {
                                if (showed >= maxCount) {
                                    callback.didShowMoreThanOnce();
                                    return;
                                } else {
                                    showed++;
                                }
                                model.setTimesShowed(showed);
                                jsonItem = model.toString();
                            } else {
                                // Blanking the item keeps it out of the rebuilt array. No new
                                // record is made in this call, so the next call starts a fresh
                                // one.
                                expired = true;
                                jsonItem = "";
                            }
                        }
                    }
                    if (!jsonItem.equals("")) {
                        newJSONArray.put(jsonItem);
                    }
                }
                // Storage is rewritten only when this inApp had a record; otherwise control falls
                // through to create one.
                if (changed) {
                    PreferenceUtils.setInAppShowOnce(context, newJSONArray.toString());
                    if (expired) {
                        callback.didExpired();
                        return;
                    }
                    callback.onSuccess();
                    return;
                }
            }

            String newDateForToday = dateFormat.format(System.currentTimeMillis());
            String createDate = inApp.getCreationDate();
            if (createDate == null) {
                createDate = newDateForToday;
            }
            // The default expiry is 28 days ahead: 28*24*3600*1000 = 2,419,200,000 ms. This
            // exceeds the int range, hence the long literal.
            String expirationDateFormat = dateFormat.format(System.currentTimeMillis() + 28L * 24 * 3600 * 1000);
            if (inApp.getExpiredDate() != null) {
                expirationDateFormat = inApp.getExpiredDate();
            }
            if (inAppShowOnce == null) {
                inAppShowOnce = new JSONArray();
            }
            InAppShowOnce inAppShowOnceModel = new InAppShowOnce(String.valueOf(inApp.getInAppId()),
                inApp.getSchema().getCode(), createDate, expirationDateFormat, 1, null, null);
            inAppShowOnce.put(new JSONObject(inAppShowOnceModel.toString()));

            PreferenceUtils.setInAppShowOnce(context, inAppShowOnce.toString());
        } catch (Exception e) {
            // Any failure, such as an unparsable date, is only printed, and the call still ends in
            // onSuccess below.
            e.printStackTrace();
        }
        callback.onSuccess();
    }

    /**
     * Removes expired inApp records
     */
    public final void updateInAppExpired(Context context) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            String inAppsShowOnceData = PreferenceUtils.getInAppShowOnce(context);
            JSONArray jsonArray = InAppUtils.INSTANCE.convertToJSONArray(inAppsShowOnceData);
            JSONArray newJSONArray = new JSONArray();

            if (jsonArray != null) {
                boolean changed = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    String jsonItem = jsonArray.getString(i);
                    InAppShowOnce model = new InAppShowOnce(jsonItem);
                    Date dateCompare = dateFormat.parse(model.getExpiredDate());
                    // Records whose expiry is not yet past are copied over. A single unparsable
                    // date aborts the whole pass before anything is saved.
                    if (!new Date().after(dateCompare)) {
                        newJSONArray.put(jsonItem);
                    } else {
                        changed = true;
                    }
                }
                // Preferences are written only if at least one record was dropped.
                if (changed) {
                    PreferenceUtils.setInAppShowOnce(context, newJSONArray.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
