package interfaces;

import org.json.JSONObject;

/**
 * Receives the data of a push that arrives while the app runs.
 */
public interface OblazoInterface {

    /**
     * @param json the push data as a JSON object.
     */
    void onMessageReceived(JSONObject json);
}
