/*
 * Stand-in for the credential server (Huawei's UCS credential service can't be had here): checks
 * the signature of a credential JWS against the first certificate of its header's chain and issues
 * an access key / secret key pair for the app id of its payload.
 */
package com.oblazo.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST /credential/apply with the compact JWS as the body (Content-Type application/jose):
 * 200 {"appId","akskVersion","accessKey","secretKey","expireTime"} (epoch ms, an hour on); 400
 * {"message"} for a malformed JWS, a missing part, header field (alg ES256, x5c) or claim (appId,
 * akskVersion); 401 {"message"} when the signature does not verify.
 */
public final class CredentialEndpoint implements HttpHandler {

    private static final long LIFETIME_MS = 60 * 60 * 1000L;

    private final SecureRandom random = new SecureRandom();

    /** The credentials issued, by access key. */
    private final Map<String, JSONObject> issued = new HashMap<>();

    /**
     * @return a copy of the credential issued with that access key, or null
     */
    public synchronized JSONObject issued(String accessKey) {
        JSONObject credential = issued.get(accessKey);
        try {
            return credential == null ? null : new JSONObject(credential.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String text;
        try {
            String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            if (!route.equals("POST /credential/apply")) {
                throw new ServerStandIn.Failure(404, "No endpoint " + route);
            }
            text = apply(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim()).toString();
        } catch (ServerStandIn.Failure e) {
            status = e.status;
            text = message(e.getMessage());
        } catch (JSONException | IllegalArgumentException | GeneralSecurityException e) {
            status = 400;
            text = message(e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            text = message(String.valueOf(e));
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject apply(String jws) throws JSONException, GeneralSecurityException {
        String[] parts = jws.split("\\.", -1);
        if (parts.length != 3 || parts[0].isEmpty() || parts[1].isEmpty() || parts[2].isEmpty()) {
            throw new ServerStandIn.Failure(400, "The JWS needs a header, a payload and a signature");
        }
        JSONObject header = new JSONObject(decode(parts[0]));
        if (!"ES256".equals(header.optString("alg"))) {
            throw new ServerStandIn.Failure(400, "Unsupported alg: " + header.optString("alg"));
        }
        JSONArray chain = header.optJSONArray("x5c");
        if (chain == null || chain.length() == 0) {
            throw new ServerStandIn.Failure(400, "x5c is missing");
        }
        Certificate certificate = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(chain.getString(0))));
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initVerify(certificate);
        signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
        boolean verified;
        try {
            verified = signature.verify(Base64.getUrlDecoder().decode(parts[2]));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            verified = false;
        }
        if (!verified) {
            throw new ServerStandIn.Failure(401, "The JWS signature does not verify");
        }

        JSONObject payload = new JSONObject(decode(parts[1]));
        if (payload.optString("appId").isEmpty() || !payload.has("akskVersion")) {
            throw new ServerStandIn.Failure(400, "appId and akskVersion are required");
        }
        byte[] secret = new byte[32];
        random.nextBytes(secret);
        JSONObject credential = new JSONObject()
                .put("appId", payload.getString("appId"))
                .put("akskVersion", payload.getInt("akskVersion"))
                .put("accessKey", UUID.randomUUID().toString().replace("-", ""))
                .put("secretKey", Base64.getEncoder().encodeToString(secret))
                .put("expireTime", System.currentTimeMillis() + LIFETIME_MS);
        issued.put(credential.getString("accessKey"), new JSONObject(credential.toString())
                .put("packageName", payload.optString("packageName"))
                .put("certificate", chain.getString(0)));
        return credential;
    }

    private static String decode(String part) {
        return new String(Base64.getUrlDecoder().decode(part), StandardCharsets.UTF_8);
    }

    private static String message(String message) {
        return "{\"message\":" + JSONObject.quote(String.valueOf(message)) + "}";
    }
}
