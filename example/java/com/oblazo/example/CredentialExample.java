package com.oblazo.example;

import com.huawei.wisesecurity.ucs.credential.entity.Credential;
import com.huawei.wisesecurity.ucs.credential.outer.NetworkCapability;
import com.oblazo.stubs.server.ServerStandIn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import credential.CredentialApplier;
import credential.KeyProvider;

/**
 * The credential example, run with {@code mvn -q test -Dtest=CredentialExample}: a caller of
 * {@link CredentialApplier} on a Robolectric application. It starts the server stand-in, hands in
 * a KeyProvider (an AES key made for this run) and a NetworkCapability that posts over loopback
 * HTTP to the stand-in's credential endpoint, applies for a credential for two app ids and prints
 * each as one line of JSON with the handler that ran. Robolectric has no Android KeyStore, so
 * that is the kid-based fallback here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CredentialExample {

    @Test
    public void run() throws Exception {
        ServerStandIn server = ServerStandIn.start();
        try {
            String url = server.getCredentialUrl() + "/apply";
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey key = generator.generateKey();
            KeyProvider keyProvider = () -> key;
            NetworkCapability networkCapability = body -> post(url, body);

            CredentialApplier applier = new CredentialApplier(RuntimeEnvironment.getApplication(),
                    networkCapability, keyProvider, "oblazo-credential");
            for (String appId : new String[] {"101234567", "107654321"}) {
                Credential credential = applier.applyCredential(appId, "1");
                System.out.println(new JSONObject()
                        .put("keyStoreType", applier.getKeyStoreType())
                        .put("appId", credential.getAppId())
                        .put("accessKey", credential.getAccessKey())
                        .put("secretKey", credential.getSecretKey())
                        .put("expireTime", credential.getExpireTime()));
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Posts the compact JWS and returns the body of a 2xx answer; any other status is an
     * IOException with the status and the server's message.
     */
    public static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/jose");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + ": " + text);
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }
}
