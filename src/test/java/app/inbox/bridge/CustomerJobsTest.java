/*
 * Runs the customer calls of the React Native module as JSON lines through a Host started fresh
 * for each test and closed after it. Each test logs in, or on purpose does not, and then checks
 * the one line a call prints: which callback fired and what it was handed. The callback number is
 * the position of that callback among the call's args, so it depends on how many arguments come
 * before the two callbacks.
 */
package app.inbox.bridge;

import static org.junit.Assert.assertEquals;

import com.oblazo.example.Host;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 13, the customer calls, through the React Native module against the server stand-in.
 * Calls are JSON lines with single quotes; callback 1 is success, 2 error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CustomerJobsTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        // Init's output is not checked, hence -1: the helper returns right after the call.
        call("{'method':'init','args':[{'appKey':'k','senderId':'1','urlDeviceApi':'$deviceUrl'},'cb','cb']}", -1);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The args of the one line the call printed, which must come from that callback (-1: any lines). */
    private JSONArray call(String line, int callback) throws Exception {
        // Single quotes become double quotes so the test lines stay readable yet parse as JSON; no
        // value in these lines holds a quote of its own.
        List<String> out = host.call(line.replace('\'', '"'));
        if (callback < 0) return null;
        // Exactly one printed line is expected; the message shows all printed lines when the count
        // differs.
        assertEquals(out.toString(), 1, out.size());
        JSONObject printed = new JSONObject(out.get(0));
        assertEquals(out.toString(), callback, printed.getInt("callback"));
        return printed.getJSONArray("args");
    }

    private void logIn() throws Exception {
        call("{'method':'logIn','args':['user-1','cb','cb']}", 1);
    }

    @Test
    public void getCustomerIsTheLoggedInCustomer() throws Exception {
        logIn();
        // GetCustomer takes only the two callbacks, so success is the callback at index 0, not 1.
        JSONObject customer = call("{'method':'getCustomer','args':['cb','cb']}", 0).getJSONObject(0);
        assertEquals("user-1", customer.getString("customerId"));
        assertEquals("7f3c2a10-5b1e-4d8a-9c61-2e4b8f0d9a35", customer.getString("applicationId"));
    }

    @Test
    public void assignGetAndDeleteCustomerFields() throws Exception {
        logIn();
        String id = call("{'method':'getCustomer','args':['cb','cb']}", 0).getJSONObject(0).getString("id");
        JSONObject updated = call("{'method':'assignOrUpdateValueToCustomerFields','args':[{'key':'age','value':'30'},'cb','cb']}", 1).getJSONObject(0);
        assertEquals(id, updated.getString("id"));
        String fields = "{'method':'getCustomerInformation','args':[[{'key':'name'},{'key':'age'}],'cb','cb']}";
        // Of the two keys asked for, only the assigned age comes back.
        assertEquals("[{\"key\":\"age\"}]", call(fields, 1).getJSONArray(0).toString());

        JSONObject deleted = call("{'method':'deleteValuesFromCustomerFields','args':[{'fieldNames':['age']},'cb','cb']}", 1).getJSONObject(0);
        assertEquals(id, deleted.getString("id"));
        // After the delete, neither key comes back, so the array is empty.
        assertEquals(0, call(fields, 1).getJSONArray(0).length());
    }

    @Test
    public void customerCallWithoutLogInFails() throws Exception {
        // Without logIn the call fails, and the error goes to the second callback, at index 1.
        assertEquals("AppKey or DeviceId are null or empty", call("{'method':'getCustomer','args':['cb','cb']}", 1).getString(0));
    }

    @Test
    public void deleteWithoutFieldNamesFails() throws Exception {
        logIn();
        // An args map with no fieldNames is refused through the error callback at index 2.
        assertEquals("delete values with field names null",
                call("{'method':'deleteValuesFromCustomerFields','args':[{},'cb','cb']}", 2).getString(0));
    }
}
