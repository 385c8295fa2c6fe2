/*
 * Drives the inbox calls of the React Native module through a Host, against a server with 15
 * notifications, in webhook auth mode. Each test starts a new Host, inits it with the device,
 * in-app and inbox URLs, and logs in as user-1; most tests then load page 0 with getInbox, because
 * the later calls work on the inbox that getInbox loaded. Each call is one JSON line, and answer,
 * success and error check that it printed exactly one line from the expected callback. That
 * callback is named by its position among the call's args: with one leading argument 1 is success
 * and 2 is error, and with none it is 0 and 1.
 */
package app.inbox.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.example.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The inbox jobs as JS runs them through the module, against the server stand-in (webhook auth
 * mode; 15 shipped notifications, sendingIds 2001-2015, 9 sent and 6 clicked, newest first).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InboxJobsTest {

    /**
     * Auth params passed as the first argument of getInbox and getMessageCount; with them the
     * webhook token request succeeds.
     */
    private static final String AUTH = "{\"secret\":\"s3\"}";

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        // Init's output is not checked; only logIn's answer is.
        host.call("{\"method\":\"init\",\"args\":[{\"appKey\":\"demo-app-key\",\"senderId\":\"1234\","
                + "\"urlDeviceApi\":\"$deviceUrl\",\"urlInAppApi\":\"$inAppUrl\",\"urlInboxApi\":\"$inboxUrl\"},\"cb\",\"cb\"]}");
        // LogIn has one argument before its callbacks, so callback 1 is its success.
        assertEquals(1, answer(call("logIn", "\"user-1\",\"cb\",\"cb\"")).getInt("callback"));
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void getInboxFetchesWebhookTokenWithAuthParamsAndRetries() throws Exception {
        // Without auth params the token request posts {} and is refused: the refusal reaches
        // JS through the error callback, and no token is stored.
        assertEquals("Auth config is required", error(call("getInbox", "{},\"cb\",\"cb\""), 2));
        // The refused token request leaves no auth token in preferences.
        assertNull(PreferenceUtils.getAuthToken(RuntimeEnvironment.getApplication()));

        // With them: 401 without a token, token from /auth/webhook, the retry gets page 0.
        JSONObject page = success(call("getInbox", AUTH + ",\"cb\",\"cb\""), 1);
        assertNotNull(PreferenceUtils.getAuthToken(RuntimeEnvironment.getApplication()));
        // With 15 notifications and 10 a page, page 0 holds 10 of them.
        assertEquals(15, page.getInt("count"));
        assertEquals(10, page.getInt("pageSize"));
        assertEquals(0, page.getInt("numPage"));
        assertEquals("2025-03-01T00:00:00.000Z", page.getString("lastAccess"));
        JSONArray notifications = page.getJSONArray("notifications");
        assertEquals(10, notifications.length());
        JSONObject first = notifications.getJSONObject(0);
        // Newest first: page 0 runs from 2015 down to 2006, that is 2015 minus 9.
        assertEquals(2015, first.getInt("sendingId"));
        assertEquals("sent", first.getString("status"));
        assertEquals("Last chance", first.getJSONObject("message").getString("title"));
        assertEquals("news", first.getJSONObject("category").getString("code"));
        assertEquals(2006, notifications.getJSONObject(9).getInt("sendingId"));
        // The first page reports no newNotifications; only getNextPage fills that field.
        assertTrue(page.isNull("newNotifications"));
    }

    @Test
    public void getNextPageAppendsTheNextPageUntilTheLast() throws Exception {
        // Loads page 0 so that getNextPage has a page to continue from.
        success(call("getInbox", AUTH + ",\"cb\",\"cb\""), 1);
        // A refused call leaves the next one free to ask again.
        call("logIn", "\"\",\"cb\",\"cb\"");
        // GetNextPage takes only callbacks, so here 1 is the error callback and 0 the success one.
        assertEquals("External Id not registered", error(call("getNextPage", "\"cb\",\"cb\""), 1));
        call("logIn", "\"user-1\",\"cb\",\"cb\"");

        JSONObject next = success(call("getNextPage", "\"cb\",\"cb\""), 0);
        assertEquals(1, next.getInt("numPage"));
        // The answer holds all notifications loaded so far (10 plus 5), while newNotifications
        // holds only the 5 added by this page, 2005 down to 2001.
        assertEquals(15, next.getJSONArray("notifications").length());
        JSONArray added = next.getJSONArray("newNotifications");
        assertEquals(5, added.length());
        assertEquals(2005, added.getJSONObject(0).getInt("sendingId"));
        assertEquals(2001, added.getJSONObject(4).getInt("sendingId"));

        // 15 of 10 a page: page 2 would be past the end, so no request and an error.
        assertEquals("There are no more messages on Inbox", error(call("getNextPage", "\"cb\",\"cb\""), 1));
    }

    @Test
    public void getMessageCountAnswersTheServerCounters() throws Exception {
        // Before any visit unread counts what came after the shipped last access (2025-03-01).
        JSONObject counters = success(call("getMessageCount", AUTH + ",\"cb\",\"cb\""), 1);
        // Sent 9 plus click 6 covers all 15 notifications; count is the unread number the server
        // reports.
        assertEquals(9, counters.getInt("sent"));
        assertEquals(6, counters.getInt("click"));
        assertEquals(0, counters.getInt("deleted"));
        assertEquals(7, counters.getInt("count"));
        assertEquals("2025-03-01T00:00:00.000Z", counters.getString("lastAccess"));
    }

    @Test
    public void notificationInfoAndStatusChangeOnTheServer() throws Exception {
        success(call("getInbox", AUTH + ",\"cb\",\"cb\""), 1);

        JSONObject info = success(call("getInfoFromNotificationWithSendingId", "{\"sendingId\":2012},\"cb\",\"cb\""), 1);
        assertEquals(2012, info.getInt("sendingId"));
        assertEquals(506, info.getInt("campaignId"));
        assertEquals("sent", info.getString("status"));
        assertEquals("Weekend deal", info.getJSONObject("message").getString("title"));
        assertEquals("offers", info.getJSONObject("category").getString("code"));

        // The status is sent as "Click" and read back in lower case, both in this answer and from
        // a fresh getInfo call.
        JSONObject changed = success(call("modifyStatusFromNotificationWithSendingId",
                "{\"sendingId\":2012,\"status\":\"Click\"},\"cb\",\"cb\""), 1);
        assertEquals("click", changed.getString("status"));
        assertEquals(2012, changed.getInt("sendingId"));
        assertEquals("click", success(call("getInfoFromNotificationWithSendingId",
                "{\"sendingId\":2012},\"cb\",\"cb\""), 1).getString("status"));

        // SendingId 1 is outside the 2001-2015 range, so the call fails through the error callback
        // at index 2.
        assertEquals("Notification not found",
                error(call("getInfoFromNotificationWithSendingId", "{\"sendingId\":1},\"cb\",\"cb\""), 2));
        assertEquals("No status params",
                error(call("modifyStatusFromNotificationWithSendingId", "{\"sendingId\":2012},\"cb\",\"cb\""), 2));
    }

    @Test
    public void massiveEditChangesEveryListedNotification() throws Exception {
        success(call("getInbox", AUTH + ",\"cb\",\"cb\""), 1);
        // A list of ids without a status is refused before any change.
        assertEquals("No status params", error(call("massiveEditNotificationsWithSendingIdsList",
                "{\"sendingIdList\":[2015,2001]},\"cb\",\"cb\""), 2));

        StringBuilder ids = new StringBuilder();
        // Builds "2001,2002,...,2015": every id but the first is preceded by a comma.
        for (int id = 2001; id <= 2015; id++) ids.append(id == 2001 ? "" : ",").append(id);
        // Answer is used here, not success, because the success callback gets no arguments and
        // success would read args[0].
        JSONObject done = answer(call("massiveEditNotificationsWithSendingIdsList",
                "{\"sendingIdList\":[" + ids + "],\"status\":\"deleted\"},\"cb\",\"cb\""));
        assertEquals(1, done.getInt("callback"));
        assertEquals(0, done.getJSONArray("args").length());

        JSONObject counters = success(call("getMessageCount", AUTH + ",\"cb\",\"cb\""), 1);
        // All 15 are now deleted, so no notification is left as sent or click.
        assertEquals(15, counters.getInt("deleted"));
        assertEquals(0, counters.getInt("sent"));
        assertEquals(0, counters.getInt("click"));
        // Nothing left that is not deleted: getInbox answers count 0 as an error.
        assertEquals("There are no messages on Inbox", error(call("getInbox", AUTH + ",\"cb\",\"cb\""), 2));
    }

    // region helpers
    private List<String> call(String method, String args) throws Exception {
        // Wraps the method name and the raw, already comma-separated args text into one call line.
        return host.call("{\"method\":\"" + method + "\",\"args\":[" + args + "]}");
    }

    /** The one line a call printed. */
    private static JSONObject answer(List<String> lines) throws Exception {
        assertEquals(lines.toString(), 1, lines.size());
        return new JSONObject(lines.get(0));
    }

    /** The map handed to the success callback at this argument index. */
    private static JSONObject success(List<String> lines, int callback) throws Exception {
        // Fails unless the one printed line came from the given callback, then returns its first
        // argument as a map.
        JSONObject line = answer(lines);
        assertEquals(line.toString(), callback, line.getInt("callback"));
        return line.getJSONArray("args").getJSONObject(0);
    }

    /** The message handed to the error callback at this argument index. */
    private static String error(List<String> lines, int callback) throws Exception {
        // Like success, but the first argument is read as the error message string.
        JSONObject line = answer(lines);
        assertEquals(line.toString(), callback, line.getInt("callback"));
        return line.getJSONArray("args").getString(0);
    }
    // endregion
}
