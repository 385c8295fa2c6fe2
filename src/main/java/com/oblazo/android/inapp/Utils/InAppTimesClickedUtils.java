/*
 * Tracks how often each inApp was clicked, using a JSON array kept in preferences, so that inApps
 * past their click limit are hidden. addInAppNewClick raises the stored count of an existing
 * record. isShouldBeShown compares that count with the limit and creates the record on the first
 * check. Records are matched by the inApp id converted to a string.
 */
package com.oblazo.android.inapp.Utils;

import android.content.Context;

import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppShowOnce;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities for number of times inapps were clicked
 */
public final class InAppTimesClickedUtils {
    public static final InAppTimesClickedUtils INSTANCE = new InAppTimesClickedUtils();

    private InAppTimesClickedUtils() {}

    /**
     * Adds number of times after been clicked
     */
    public final void addInAppNewClick(Context context, InApp inApp) throws JSONException {
        // An array element that can't be read throws JSONException to the caller.
        String inAppsTimesClickData = PreferenceUtils.getInAppTimesClicked(context);
        JSONArray jsonInAppTimesClickArray = InAppUtils.INSTANCE.convertToJSONArray(inAppsTimesClickData);
        JSONArray newJSONArray = new JSONArray();

        if (jsonInAppTimesClickArray != null) {
            boolean changed = false;

            for (int i = 0; i < jsonInAppTimesClickArray.length(); i++) {
                String jsonItem = jsonInAppTimesClickArray.getString(i);
                InAppShowOnce model  = new InAppShowOnce(jsonItem);
                if (String.valueOf(inApp.getInAppId()).equals(model.getInAppId())) {
                    changed = true;

                    if (model.getTimesClicked() != null) {
                        int timesClicked = model.getTimesClicked().intValue();
                        model.setTimesClicked(timesClicked + 1);
                        jsonItem = model.toString();
                    }
                }

                if (!jsonItem.equals("")) {
                    newJSONArray.put(jsonItem);
                }
            }
            // Only an inApp that already has a record is counted. With no record, nothing is
            // written, so the click is lost unless isShouldBeShown created the record first.
            if (changed) {
                PreferenceUtils.setInAppTimesClicked(context, newJSONArray.toString());
            }
        }
    }

    /**
     * Verifies if the inApp should be shown
     */
    public final boolean isShouldBeShown(Context context, InApp inApp) {
        try {
            String inAppsTimesClickData = PreferenceUtils.getInAppTimesClicked(context);
            JSONArray jsonInAppTimesClickArray = InAppUtils.INSTANCE.convertToJSONArray(inAppsTimesClickData);
            JSONArray newJSONArray = new JSONArray();


            int timesNumber = 0;
            // The limit defaults to 0. Clicks are counted only when the limit is above 0, so an
            // inApp without a limit keeps 0 clicks and passes the 0 <= 0 check.
            if (inApp.getProperties().getNumberOfClicks() > 0) {
                timesNumber = inApp.getProperties().getNumberOfClicks();
            }

            if (jsonInAppTimesClickArray != null) {
                boolean changed = false;

                for (int i = 0; i < jsonInAppTimesClickArray.length(); i++) {
                    String jsonItem = jsonInAppTimesClickArray.getString(i);
                    InAppShowOnce model  = new InAppShowOnce(jsonItem);
                    if (String.valueOf(inApp.getInAppId()).equals(model.getInAppId())) {
                        changed = true;

                        if (model.getTimesClicked() != null) {
                            int timesClicked = model.getTimesClicked().intValue();
                            // The inApp stays visible while clicks do not exceed the limit. With a
                            // limit of 2, counts 0 to 2 return true at once, and a count of 3
                            // falls through to false.
                            if (timesClicked <= timesNumber) {
                                return true;
                            } else {
                                jsonItem = model.toString();
                            }
                        }
                    }
                    if (!jsonItem.equals("")) {
                        newJSONArray.put(jsonItem);
                    }
                }
                // Reached only for a matched record that is over the limit or has no click count.
                // The list is written back and the inApp is hidden.
                if (changed) {
                    PreferenceUtils.setInAppTimesClicked(context, newJSONArray.toString());
                    return false;
                }
            }

            if (jsonInAppTimesClickArray == null) {
                jsonInAppTimesClickArray = new JSONArray();
            }

            // On the first check for this inApp, a record with zero counts is stored and the inApp
            // is shown.
            InAppShowOnce inAppShowOnceModel = new InAppShowOnce(String.valueOf(inApp.getInAppId()),
                    inApp.getSchema().getCode(), null, null, 0, 0, null);
            jsonInAppTimesClickArray.put(new JSONObject(inAppShowOnceModel.toString()));

            PreferenceUtils.setInAppTimesClicked(context, jsonInAppTimesClickArray.toString());
        } catch (Exception e) {
            // Any failure is printed, and the inApp is shown anyway.
            e.printStackTrace();
        }
        return true;
    }
}
