/*
 * Stand-in for Huawei's UCS credential SDK class Credential (the SDK is not served): the
 * credential that the credential server issues, read from its JSON answer.
 */
package com.huawei.wisesecurity.ucs.credential.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Credential {

    private final String appId;
    private final String accessKey;
    private final String secretKey;
    private final long expireTime;

    /**
     * @param json the server's answer: appId, accessKey, secretKey, expireTime (epoch milliseconds)
     * @throws JSONException when one of them is missing or of the wrong type
     */
    public Credential(JSONObject json) throws JSONException {
        this.appId = json.getString("appId");
        this.accessKey = json.getString("accessKey");
        this.secretKey = json.getString("secretKey");
        this.expireTime = json.getLong("expireTime");
    }

    public String getAppId() {
        return appId;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
