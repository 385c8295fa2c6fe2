/*
 * Pop-up helpers: a dismiss-forever list kept as a JSON array in preferences, plus dp conversion
 * and screen-fit scaling. addNewInAppToDismissForever records or refreshes a dismissal keyed by
 * inApp id and last version id. isInAppDismissForever checks the list for the same pair. Dismissal
 * dates run 28 days from the time they are set.
 */
package com.oblazo.android.inapp.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppShowOnce;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilites for pop up inapps
 */
public final class PopUpUtils {
    public static final PopUpUtils INSTANCE = new PopUpUtils();

    private PopUpUtils() {}

    /**
     * Adds the inapp to the list of inapps dismissed forever
     */
    public final void addNewInAppToDismissForever(Context context, InApp inApp) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            String inAppsDismissForeverData = PreferenceUtils.getInAppDismissForever(context);
            JSONArray newJSONArray = new JSONArray();
            JSONArray jsonArray = new JSONArray();
            // Because convertToJSONArray never returns null, a missing or unreadable list becomes
            // empty and a new record is added.
            if (inAppsDismissForeverData != null) {
                jsonArray = InAppUtils.INSTANCE.convertToJSONArray(inAppsDismissForeverData);
            }

            boolean changed = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                String jsonItem = jsonArray.getString(i);
                InAppShowOnce model  = new InAppShowOnce(jsonItem);
                // A match needs both the id and the last version id, so dismissing one version
                // does not match another version.
                if (model.getInAppId() != null && model.getLastVersionId() != null &&
                        model.getInAppId().equals(String.valueOf(inApp.getInAppId())) &&
                        model.getLastVersionId() == inApp.getLastVersionId()) {
                    changed = true;

                    Date date = null;
                    if (model.getExpiredDate() != null){
                        date = dateFormat.parse(model.getExpiredDate());
                    }

                    // An unexpired dismissal is renewed to run 28 days from now.
                    if (!(new Date().after(date))) {
                        model.setCreatedDate(dateFormat.format(System.currentTimeMillis()));
                        model.setExpiredDate(dateFormat.format(System.currentTimeMillis() + 28L * 24 * 3600 * 1000));
                        jsonItem = model.toString();
                    } else {
                        // An expired dismissal is dropped. Because a match was found, no
                        // replacement is added, so this call clears the dismissal instead of
                        // renewing it.
                        jsonItem = "";
                    }
                }

                if (!jsonItem.equals("")) {
                    newJSONArray.put(jsonItem);
                }
            }
            // With no matching record, a new one is stored with now as its creation date, now plus
            // 2,419,200,000 ms as its expiry, and the inApp's last version id.
            if (!changed) {
                InAppShowOnce inAppShowOnceModel = new InAppShowOnce(String.valueOf(inApp.getInAppId()),
                        inApp.getSchema().getCode(), dateFormat.format(System.currentTimeMillis()),
                        dateFormat.format(System.currentTimeMillis() + 28L * 24 * 3600 * 1000), null, null, inApp.getLastVersionId());

                newJSONArray.put(new JSONObject(inAppShowOnceModel.toString()));
            }
            // The rebuilt list is always written. A failure earlier leaves storage as it was.
            PreferenceUtils.setInAppDismissForever(context, newJSONArray.toString());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Converts a dp value into pixels
     */
    public final float changeToDP(Context context, int value) {
        Resources r = context.getResources();
        // Multiplies by the display density; for example, 16 dp at density 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, r.getDisplayMetrics());
    }

    /**
     * Verifies if inapp was dismissed forever
     */
    public final boolean isInAppDismissForever(Context context, InApp inApp) throws JSONException {
        // The expiry date is not checked here, so a matching record counts until
        // addNewInAppToDismissForever drops it.
        String inAppsDismissForeverData = PreferenceUtils.getInAppDismissForever(context);
        JSONArray jsonArray = new JSONArray();

        if (inAppsDismissForeverData != null) {
            jsonArray = InAppUtils.INSTANCE.convertToJSONArray(inAppsDismissForeverData);
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            String jsonItem = jsonArray.getString(i);
            InAppShowOnce model  = new InAppShowOnce(jsonItem);
            if (model.getInAppId() != null && model.getLastVersionId() != null &&
                    model.getInAppId().equals(String.valueOf(inApp.getInAppId())) &&
                    model.getLastVersionId() == inApp.getLastVersionId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scales the inapp for the screen size
     */
    public final double scalePopUp(float width, float height) {
        // Uses the system-wide display metrics, not any Context.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        double widthRatio, heightRatio;

        // A ratio below 1 arises only for a side larger than the screen; any other side gives 1.
        if (width > screenWidth) {
            widthRatio = (1.0 * screenWidth) / width;
        } else {
            widthRatio = 1.0;
        }
        if (height > screenHeight) {
            heightRatio = (1.0 * screenHeight) / height;
        } else {
            heightRatio = 1.0;
        }

        double scaleRatio;
        // Unequal ratios take the smaller one with a 10% margin. For example, 1200x1000 on a
        // 1080x1920 screen gives 0.9 and 1.0, so 0.81. Equal ratios are returned as is, such as
        // 1.0 when both sides fit.
        if (!(heightRatio == widthRatio)){
            if (widthRatio < heightRatio) {
                scaleRatio = widthRatio * 0.9;
            } else {
                scaleRatio = heightRatio * 0.9;
            }
        } else {
            scaleRatio = heightRatio;
        }
        return scaleRatio;
    }
}
