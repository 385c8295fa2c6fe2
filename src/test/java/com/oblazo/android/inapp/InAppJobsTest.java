/*
 * Drives the in-app jobs through Host, which takes one JSON call per line and returns the printed
 * lines of the callbacks it fired, against campaigns served by the test server. Each test starts a
 * fresh Host and runs init in setUp, then sends showPopUp, getInAppModel, tapInApp or
 * addNewInAppToDismissForever. It checks the popup and WebView, the error codes of the show, click
 * and dismiss limits, and the click events and preference records left behind. arg and value find
 * a printed line by method name and callback position, and loadedData waits for the WebView
 * content.
 */
package com.oblazo.android.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.oblazo.android.R;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppLayout;
import com.oblazo.example.Host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * Jobs 11 and 12 (showPopUp, getInAppModel, tapInApp, addNewInAppToDismissForever) through the
 * module, against the server stand-in's campaigns: welcome (101, no limits), spring-sale (102,
 * shown once) and survey (103, one click, dismiss forever).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InAppJobsTest {

    // showPopUp callback positions: load 1, didClickOut 7, didShowMoreThanOnce 8,
    // didDismissForever 9, success 10, fail 11
    private static final String CBS = ", \"cb\", \"cb\", \"cb\", \"cb\", \"cb\", \"cb\", \"cb\", \"cb\", \"cb\", \"cb\", \"cb\"]}";

    /**
     * Started before and closed after each test.
     */
    private Host host;
    /**
     * The device id init reports, compared later with the deviceId the server records on each
     * click event.
     */
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        // The call's args list holds the options object and then two callback slots.
        List<String> init = host.call("{\"method\": \"init\", \"args\": [{\"appKey\": \"demo-app-key\", \"senderId\": \"1234\", "
                + "\"urlDeviceApi\": \"$deviceUrl\", \"urlInAppApi\": \"$inAppUrl\", \"urlInboxApi\": \"$inboxUrl\"}, \"cb\", \"cb\"]}");
        // init's line at callback position 1 carries the device object as its second argument, so
        // value, which reads the first argument, isn't used here.
        deviceId = arg(init, "init", 1).getJSONArray("args").getJSONObject(1).getString("deviceId");
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void showPopUpShowsTheCampaignContent() throws Exception {
        // CBS closes the args with eleven callback slots, positions 1 to 11. Success at 10 carries
        // the shown inApp with its inAppId, and load at 1 carries the inAppCode.
        List<String> out = host.call("{\"method\": \"showPopUp\", \"args\": [{\"inAppCode\": \"welcome\"}" + CBS);
        assertEquals(101, value(out, "showPopUp", 10).getJSONObject("inApp").getInt("inAppId"));
        assertEquals("welcome", value(out, "showPopUp", 1).getString("inAppCode"));

        // Robolectric tracks the latest PopupWindow shown in the application, which is the one
        // showPopUp opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        WebView webView = popup.getContentView().findViewById(R.id.inAppPopUp);
        // The content is loaded off the main thread, so loadedData polls until loadDataWithBaseURL
        // has been called.
        ShadowWebView.LoadDataWithBaseURL loaded = loadedData(shadowOf(webView));
        String html;
        // The expected HTML is read from the test resources, from the same file the server serves
        // for welcome.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream("server/content/welcome.html"), StandardCharsets.UTF_8))) {
            html = in.lines().collect(Collectors.joining());
        }
        // lines joined, the schema size made 100%, the doctype dropped
        assertEquals(html.replace("width:300px;height:400px", "width:100%;height:100%").replace("<!DOCTYPE html>", ""), loaded.data);
        // The content is handed to the WebView as UTF-8 HTML text.
        assertEquals("text/html; charset=utf-8", loaded.mimeType);
    }

    @Test
    public void getInAppModelAndTapInAppSendTheClick() throws Exception {
        // The model comes back on callback 1 and is later passed unchanged to tapInApp as its
        // argument.
        JSONObject welcome = value(host.call("{\"method\": \"getInAppModel\", \"args\": [\"welcome\", \"cb\", \"cb\"]}"), "getInAppModel", 1);
        assertEquals(3, welcome.getInt("lastVersionId"));
        assertEquals("welcome", welcome.getJSONObject("schema").getString("code"));
        // contentUrl is built from the server's in-app URL, so it changes with the port the server
        // listens on.
        assertEquals(host.server().getInAppUrl() + "/content/welcome.html", welcome.getJSONObject("properties").getString("contentUrl"));

        // The statistics activity, then the app's main activity: the web link resolves to no
        // activity here, so it falls back to the launcher activity.
        assertEquals(Arrays.asList("{\"started\":\"com.oblazo.android.inapp.HiddenInAppActivity\"}",
                "{\"started\":\"com.oblazo.example.Host$MainActivity\"}"),
                host.call("{\"method\": \"tapInApp\", \"args\": [" + welcome + "]}"));
        // One click event per tap. It copies deviceId from init and inAppId and lastVersionId from
        // the model, here 101 and 3.
        List<JSONObject> events = host.server().inAppEvents();
        assertEquals(1, events.size());
        assertEquals(deviceId, events.get(0).getString("deviceId"));
        assertEquals(101, events.get(0).getInt("inAppId"));
        assertEquals(3, events.get(0).getInt("lastVersionId"));
        assertEquals("content", events.get(0).getString("clickedButton"));
        assertEquals("click", events.get(0).getString("eventType"));

        // survey (APP action) opens the app and sends its click too; its click limit counts it
        String survey = value(host.call("{\"method\": \"getInAppModel\", \"args\": [\"survey\", \"cb\", \"cb\"]}"), "getInAppModel", 1).toString();
        assertEquals(Arrays.asList("{\"started\":\"com.oblazo.android.inapp.HiddenInAppActivity\"}",
                "{\"started\":\"com.oblazo.example.Host$MainActivity\"}"),
                host.call("{\"method\": \"tapInApp\", \"args\": [" + survey + "]}"));
        // Index 1, because the welcome tap recorded event 0.
        assertEquals(103, host.server().inAppEvents().get(1).getInt("inAppId"));
        // Click counts are stored as a JSON array of JSON strings. The last entry is survey's
        // record, with inAppId kept as the string 103 and one click counted.
        JSONArray clicks = new JSONArray(PreferenceUtils.getInAppTimesClicked(RuntimeEnvironment.getApplication()));
        JSONObject record = new JSONObject(clicks.getString(clicks.length() - 1));
        assertEquals("103", record.getString("inAppId"));
        assertEquals(1, record.getInt("numberOfClicked"));
    }

    @Test
    public void showLimitAnswers2102() throws Exception {
        // The same fetch is sent twice. The first succeeds and counts as spring-sale's one show,
        // so the second answers 2102 on callback 2.
        String model = "{\"method\": \"getInAppModel\", \"args\": [\"spring-sale\", \"cb\", \"cb\"]}";
        assertEquals(102, value(host.call(model), "getInAppModel", 1).getInt("inAppId"));
        JSONObject error = value(host.call(model), "getInAppModel", 2);
        assertEquals(2102, error.getInt("errorCode"));
        // The error's inAppCode holds the campaign id 102, not its code text.
        assertEquals("102", error.getString("inAppCode"));
        List<String> out = host.call("{\"method\": \"showPopUp\", \"args\": [{\"inAppCode\": \"spring-sale\"}" + CBS);
        // showPopUp reports the show limit on callback 8, didShowMoreThanOnce, and success at 10
        // never fires.
        assertEquals(2102, value(out, "showPopUp", 8).getInt("errorCode"));
        assertNull(arg(out, "showPopUp", 10));
    }

    @Test
    public void clickLimitAnswers2103AfterOneTapTooMany() throws Exception {
        String model = "{\"method\": \"getInAppModel\", \"args\": [\"survey\", \"cb\", \"cb\"]}";
        // The tap line embeds survey's model fetched once, and is reused for both taps.
        String tap = "{\"method\": \"tapInApp\", \"args\": [" + value(host.call(model), "getInAppModel", 1) + "]}";
        host.call(tap);
        // One click is allowed: after the first tap the model is still served.
        assertEquals(103, value(host.call(model), "getInAppModel", 1).getInt("inAppId"));
        host.call(tap);
        // After the second tap the click count passes the limit, and the fetch answers 2103 on its
        // error callback.
        assertEquals(2103, value(host.call(model), "getInAppModel", 2).getInt("errorCode"));
        List<String> out = host.call("{\"method\": \"showPopUp\", \"args\": [{\"inAppCode\": \"survey\"}" + CBS);
        // showPopUp reports the click limit on callback 7, didClickOut.
        assertEquals(2103, value(out, "showPopUp", 7).getInt("errorCode"));
        assertNull(arg(out, "showPopUp", 10));
    }

    @Test
    public void showTimeEndsThePopUpThroughItsOwnCallback() throws Exception {
        List<String> out = host.call("{\"method\": \"showPopUp\", \"args\": [{\"inAppCode\": \"spring-sale\"}" + CBS);
        // Right after showing, callback 2 hasn't fired, and the popup stays up until its show time
        // runs out.
        assertNull(arg(out, "showPopUp", 2));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        // A wait line lets time pass in Host. Its output holds whatever fired meanwhile: callback
        // 2 with showTime 10000 for spring-sale, no second load at position 1, and the popup
        // closed.
        out = host.call("{\"wait\": 10}");
        JSONObject finished = value(out, "showPopUp", 2);
        assertEquals("spring-sale", finished.getString("inAppCode"));
        assertEquals(10000, finished.getInt("showTime"));
        assertNull(arg(out, "showPopUp", 1));
        assertFalse(popup.isShowing());
    }

    @Test
    public void anExpiredShowRecordIsDroppedAndTheOthersKept() throws Exception {
        // A record for another campaign whose expiry lies far ahead; it must survive the cleanup.
        String other = "{\"inAppId\":\"99\",\"scheme\":\"old\",\"createdDate\":\"2025-01-01T00:00:00\","
                + "\"expiredDate\":\"2999-01-01T00:00:00\",\"numberOfShowed\":1}";
        // spring-sale's own record, already past its expiredDate, stored as a JSON string inside
        // the array as the module stores it.
        JSONArray records = new JSONArray()
                .put("{\"inAppId\":\"102\",\"scheme\":\"spring-sale\",\"createdDate\":\"2025-01-01T00:00:00\","
                        + "\"expiredDate\":\"2025-02-01T00:00:00\",\"numberOfShowed\":1}")
                .put(other);
        // Written before showPopUp so that its limit check reads these records.
        PreferenceUtils.setInAppShowOnce(RuntimeEnvironment.getApplication(), records.toString());

        List<String> out = host.call("{\"method\": \"showPopUp\", \"args\": [{\"inAppCode\": \"spring-sale\"}" + CBS);
        // With the expired record present, showPopUp answers 2101 on callback 6.
        assertEquals(2101, value(out, "showPopUp", 6).getInt("errorCode"));
        JSONArray kept = new JSONArray(PreferenceUtils.getInAppShowOnce(RuntimeEnvironment.getApplication()));
        // Only the unexpired record remains. Both sides are parsed and reprinted, so the way each
        // was written doesn't affect the match.
        assertEquals(1, kept.length());
        assertEquals(new JSONObject(other).toString(), new JSONObject(kept.getString(0)).toString());
    }

    @Test
    public void campaignModelsWriteWhatTheyRead() throws Exception {
        // InAppLayout writes back the backgroundColor it read.
        String layout = new InAppLayout(new JSONObject("{\"backgroundColor\": {\"color\": {\"r\": \"255\"}}}")).toString();
        assertTrue(new JSONObject(layout).has("backgroundColor"));
        // without schema, properties or action the JSON text leaves them out
        JSONObject inApp = new JSONObject(new InApp(new JSONObject("{\"inAppId\": 7, \"properties\": {\"showTime\": 2}}")).toString());
        assertEquals(7, inApp.getInt("inAppId"));
        assertFalse(inApp.has("schema"));
        // properties is written as a nested JSON string, hence getString and a second parse.
        JSONObject properties = new JSONObject(inApp.getString("properties"));
        assertEquals(2000, properties.getInt("showTime"));
        assertFalse(properties.has("action"));
        // A model built from null writes no properties key at all.
        assertFalse(new JSONObject(new InApp(null).toString()).has("properties"));
    }

    @Test
    public void dismissedForeverAnswers2104() throws Exception {
        // The model map from getInAppModel is what addNewInAppToDismissForever takes to mark
        // survey.
        JSONObject map = value(host.call("{\"method\": \"getInAppModel\", \"args\": [\"survey\", \"cb\", \"cb\"]}"), "getInAppModel", 1);
        host.call("{\"method\": \"addNewInAppToDismissForever\", \"args\": [" + map + "]}");
        List<String> out = host.call("{\"method\": \"showPopUp\", \"args\": [{\"inAppCode\": \"survey\"}" + CBS);
        // The dismissed campaign is reported on callback 9, didDismissForever, with inAppCode
        // holding the id 103.
        JSONObject error = value(out, "showPopUp", 9);
        assertEquals(2104, error.getInt("errorCode"));
        assertEquals("103", error.getString("inAppCode"));
        assertNull(arg(out, "showPopUp", 10));
    }

    @Test
    public void unknownCodeAnswersTheServerError() throws Exception {
        // An unknown code answers on getInAppModel's error callback 2, with the server's message
        // and the code as asked.
        JSONObject error = value(host.call("{\"method\": \"getInAppModel\", \"args\": [\"nope\", \"cb\", \"cb\"]}"), "getInAppModel", 2);
        assertEquals("nope", error.getString("inAppCode"));
        assertEquals("InApp not found", error.getString("message"));
        List<String> out = host.call("{\"method\": \"showPopUp\", \"args\": [{\"inAppCode\": \"nope\"}" + CBS);
        // showPopUp passes the same server message to callback 11, fail.
        assertEquals("InApp not found", value(out, "showPopUp", 11).getString("message"));
        assertNull(arg(out, "showPopUp", 10));
    }

    // region helpers
    /** The printed line of that method's callback at that argument position, or null. */
    private static JSONObject arg(List<String> lines, String method, int callback) throws Exception {
        // Returns the first line whose method and callback both match.
        for (String line : lines) {
            JSONObject json = new JSONObject(line);
            // Lines without a callback key read as -1 and never match, since positions start at 1.
            if (method.equals(json.optString("method")) && json.optInt("callback", -1) == callback) return json;
        }
        return null;
    }

    /**
     * Like arg, but fails the test when the line is missing, printing every line, then returns the
     * line's first argument as an object.
     */
    private static JSONObject value(List<String> lines, String method, int callback) throws Exception {
        JSONObject line = arg(lines, method, callback);
        assertNotNull(method + " callback " + callback + " in " + lines, line);
        return line.getJSONArray("args").getJSONObject(0);
    }

    /** The content is read on a thread of its own: waits for it to be loaded. */
    private static ShadowWebView.LoadDataWithBaseURL loadedData(ShadowWebView webView) throws Exception {
        // Up to 500 rounds of 10 ms, about five seconds. Each round idles the main looper so that
        // work posted back from the loading thread runs.
        for (int i = 0; i < 500 && webView.getLastLoadDataWithBaseURL() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the content never arrived within the rounds.
        assertNotNull(webView.getLastLoadDataWithBaseURL());
        return webView.getLastLoadDataWithBaseURL();
    }
    // endregion
}
