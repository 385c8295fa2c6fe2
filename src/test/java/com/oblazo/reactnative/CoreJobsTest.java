/*
 * Runs the core module methods through Host as single JSON lines and checks both the printed
 * callback lines and the device state the test server holds. Most tests first call init to
 * register a device and get its id, then send one method and compare its callback with the
 * server's records. only asserts that a call printed exactly one line at a given callback position
 * and returns that line's args. subscribed reads the server's topic subscriptions directly over
 * HTTP, without going through the module.
 */
package com.oblazo.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oblazo.example.Host;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 1-10 and 15 through the module against the server stand-in; ' stands for " in calls. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CoreJobsTest {

    /**
     * Only the device URL is given, and the appKey k is also sent as the AppKey header by
     * subscribed.
     */
    private static final String INIT = "{'method':'init','args':[{'appKey':'k','senderId':'1','urlDeviceApi':'$deviceUrl'},'cb','cb']}";
    private Host host;

    @Before
    public void setUp() {
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Every ' becomes ". So \\' in the Java text becomes \" in the sent line, a quote escaped
     * inside a JSON string, which is how nested JSON text is passed.
     */
    private List<JSONObject> call(String line) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String printed : host.call(line.replace('\'', '"'))) out.add(new JSONObject(printed));
        return out;
    }

    /**
     * Fails with all printed lines in the message when there isn't exactly one line or its
     * callback position differs.
     */
    private JSONArray only(String line, int callback) throws Exception {
        List<JSONObject> out = call(line);
        assertEquals(out.toString(), 1, out.size());
        assertEquals(out.toString(), callback, out.get(0).getInt("callback"));
        return out.get(0).getJSONArray("args");
    }

    /**
     * Reads deviceId from the last line, the onOblazoInitialized one, which on a new device
     * follows onNewUserRegistered.
     */
    private String init() throws Exception {
        List<JSONObject> out = call(INIT);
        return out.get(out.size() - 1).getJSONArray("args").getJSONObject(1).getString("deviceId");
    }

    /** The codes the server holds as subscribed, read from its topics API. */
    private Set<String> subscribed(String deviceId) throws Exception {
        // The same AppKey as INIT, so the server answers for this app's device.
        HttpURLConnection c = (HttpURLConnection) new URL(host.server().getDeviceUrl() + "/device/topics?deviceId=" + deviceId).openConnection();
        c.setRequestProperty("AppKey", "k");
        JSONArray topics = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("topics");
        Set<String> codes = new TreeSet<>();
        // Keeps only the codes of topics marked subscribed.
        for (int i = 0; i < topics.length(); i++) {
            if (topics.getJSONObject(i).getBoolean("subscribed")) codes.add(topics.getJSONObject(i).getString("code"));
        }
        return codes;
    }

    @Test
    public void initRegistersNewDeviceThenReinitOnlyInitializes() throws Exception {
        // A first init prints two lines, registration then initialization, both with the same
        // deviceId, which the server also holds.
        List<JSONObject> out = call(INIT);
        assertEquals(out.toString(), 2, out.size());
        assertEquals("onNewUserRegistered", out.get(0).getJSONArray("args").getString(0));
        assertEquals("onOblazoInitialized", out.get(1).getJSONArray("args").getString(0));
        String id = out.get(1).getJSONArray("args").getJSONObject(1).getString("deviceId");
        assertEquals(id, out.get(0).getJSONArray("args").getJSONObject(1).getString("deviceId"));
        assertEquals(id, host.server().device(id).getString("deviceId"));

        // A second init on the same device registers nothing and prints only the initialized event
        // on callback 1.
        JSONArray again = only(INIT, 1);
        assertEquals("onOblazoInitialized", again.getString(0));
        assertEquals(id, again.getJSONObject(1).getString("deviceId"));
    }

    @Test
    public void initWithoutAppKeyOrSenderIdCallsNoCallback() throws Exception {
        // A missing appKey, or a senderId that is only a space, prints no line at all, neither
        // success nor error.
        assertTrue(call("{'method':'init','args':[{'senderId':'1','urlDeviceApi':'$deviceUrl'},'cb','cb']}").isEmpty());
        assertTrue(call("{'method':'init','args':[{'appKey':'k','senderId':' ','urlDeviceApi':'$deviceUrl'},'cb','cb']}").isEmpty());
    }

    @Test
    public void sendCustomEventIsRecordedWithItsData() throws Exception {
        String id = init();
        // Success on callback 1 with no arguments; the server's first custom event carries the
        // data.
        assertEquals(0, only("{'method':'sendCustomEvent','args':[{'event':'purchase','customData':{'amount':3}},'cb','cb']}", 1).length());
        JSONObject event = host.server().customEvents().get(0);
        assertEquals(id, event.getString("deviceId"));
        assertEquals("purchase", event.getString("eventType"));
        assertEquals(3, event.getJSONObject("customData").getInt("amount"));
    }

    @Test
    public void getPackageName() throws Exception {
        // getPackageName has a single callback, at position 0.
        assertEquals("com.oblazo.android", only("{'method':'getPackageName','args':['cb']}", 0).getString(0));
    }

    @Test
    public void isOblazoPushNotificationNeedsAppKey() throws Exception {
        // An appKey in the notification text makes it an Oblazo push on callback 1; without one,
        // callback 2 gets the message.
        assertTrue(only("{'method':'isOblazoPushNotification','args':[{'notification':'{\\'appKey\\':\\'k\\'}'},'cb','cb']}", 1).getBoolean(0));
        assertEquals("Not a Oblazo Push", only("{'method':'isOblazoPushNotification','args':[{'notification':'{\\'title\\':\\'hi\\'}'},'cb','cb']}", 2).getString(0));
    }

    @Test
    public void getPushReadsTheLaunchingIntent() throws Exception {
        // A line with extras sets the launching intent's extras, here a push under EXTRA_PUSH; its
        // output isn't checked.
        call("{'extras':{'com.oblazo.android.EXTRA_PUSH':'{\\'appKey\\':\\'k\\',\\'id\\':7,\\'title\\':\\'Hello\\',"
                + "\\'buttons\\':[{\\'label\\':\\'Yes\\',\\'action\\':{\\'url\\':\\'https://example.com/y\\'}},"
                + "{\\'label\\':\\'No\\',\\'action\\':{\\'url\\':\\'https://example.com/n\\'}}]}'}}");
        JSONObject push = only("{'method':'getPush','args':['cb']}", 0).getJSONObject(0);
        assertEquals(7, push.getInt("id"));
        assertEquals("k", push.getString("appKey"));
        assertEquals("Hello", push.getString("title"));
        // every button reaches JS, in order
        JSONArray buttons = push.getJSONArray("buttons");
        assertEquals(2, buttons.length());
        assertEquals("Yes", buttons.getJSONObject(0).getString("label"));
        assertEquals("https://example.com/n", buttons.getJSONObject(1).getJSONObject("action").getString("url"));
    }

    @Test
    public void getTokenIsTheRegisteredToken() throws Exception {
        String id = init();
        // The token getToken answers matches the pushToken the server recorded at registration.
        String token = only("{'method':'getToken','args':['cb','cb']}", 0).getString(0);
        assertEquals(host.server().device(id).getString("pushToken"), token);
    }

    @Test
    public void logInAndLogOutSetAndClearExternalCode() throws Exception {
        String id = init();
        // logIn succeeds on callback 1 and sets the server's externalCode; logOut succeeds on
        // callback 0 and removes it.
        only("{'method':'logIn','args':['user-1','cb','cb']}", 1);
        assertEquals("user-1", host.server().device(id).getString("externalCode"));
        only("{'method':'logOut','args':['cb','cb']}", 0);
        assertFalse(host.server().device(id).has("externalCode"));
    }

    @Test
    public void deviceDisableAndEnable() throws Exception {
        String id = init();
        // The device status comes back on callback 0 as an object whose enable flag follows the
        // server's enabled field.
        assertFalse(only("{'method':'deviceDisable','args':['cb','cb']}", 0).getJSONObject(0).getBoolean("enable"));
        assertFalse(host.server().device(id).getBoolean("enabled"));
        assertTrue(only("{'method':'deviceEnable','args':['cb','cb']}", 0).getJSONObject(0).getBoolean("enable"));
        assertTrue(host.server().device(id).getBoolean("enabled"));
    }

    @Test
    public void linkThenUnlinkTheChannel() throws Exception {
        String id = init();
        // Linking the inapp channel sets the server's externalCode for the device.
        only("{'method':'link','args':[{'externalId':'user-2','channel':'inapp'},'cb','cb']}", 1);
        assertEquals("user-2", host.server().device(id).getString("externalCode"));
        // The server unlinks only a link it holds: the first unlink finds it, the second not.
        only("{'method':'unlink','args':[{'channel':'inapp'},'cb','cb']}", 1);
        assertFalse(host.server().device(id).has("externalCode"));
        assertEquals("Channel not linked", only("{'method':'unlink','args':[{'channel':'inapp'},'cb','cb']}", 2).getString(0));
    }

    @Test
    public void topicsListSubscribeAndUnsubscribe() throws Exception {
        String id = init();
        // topicsList answers with the server's four topics, news first.
        JSONArray list = only("{'method':'topicsList','args':['cb','cb']}", 0).getJSONArray(0);
        assertEquals(4, list.length());
        assertEquals("news", list.getJSONObject(0).getString("code"));
        assertEquals("News", list.getJSONObject(0).getString("name"));

        // Subscriptions add up across calls, and the object form and the string form reach the
        // same server topics.
        only("{'method':'topicsSubscribe','args':[[{'code':'news'}],'cb','cb']}", 1);
        assertEquals(Set.of("news"), subscribed(id));
        only("{'method':'topicsSubscribeWithStringParams','args':[['offers','sports'],'cb','cb']}", 1);
        assertEquals(Set.of("news", "offers", "sports"), subscribed(id));
        only("{'method':'topicsUnsubscribe','args':[[{'code':'news'}],'cb','cb']}", 1);
        assertEquals(Set.of("offers", "sports"), subscribed(id));
        only("{'method':'topicsUnsubscribeWithStringParams','args':[['offers'],'cb','cb']}", 1);
        assertEquals(Set.of("sports"), subscribed(id));
    }

    @Test
    public void receivedPushReachesJsAsEvent() throws Exception {
        // A push line delivers a received push. It reaches JS as one onMessageReceived event whose
        // notification is JSON text.
        List<JSONObject> out = call("{'push':{'appKey':'k','id':'8','title':'Incoming'}}");
        assertEquals(out.toString(), 1, out.size());
        assertEquals("onMessageReceived", out.get(0).getString("event"));
        JSONObject push = new JSONObject(out.get(0).getJSONArray("args").getJSONObject(0).getString("notification"));
        assertEquals("k", push.getString("appKey"));
        assertEquals("Incoming", push.getString("title"));
    }

    @Test
    public void deviceCallBeforeInitFails() throws Exception {
        // Before init there is no device id, so the call fails on its error callback 2 without
        // reaching the server.
        assertEquals("AppKey or DeviceId are null or empty", only("{'method':'logIn','args':['user-1','cb','cb']}", 2).getString(0));
    }

    @Test
    public void serverErrorMessageReachesErrorCallback() throws Exception {
        init();
        // The server's error message reaches error callback 2 unchanged.
        assertEquals("Unknown topic: nope", only("{'method':'topicsSubscribe','args':[[{'code':'nope'}],'cb','cb']}", 2).getString(0));
    }
}
