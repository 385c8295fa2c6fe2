/*
 * Stand-in for the service's servers (device API with its customer endpoints, in-app API, inbox
 * API, credential server), which can't be had here. One small HTTP server on loopback does their
 * work over its own state and the data files under stubs/resources/server.
 */
package com.oblazo.stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server stand-in. {@link #start()} binds a free port on 127.0.0.1; the SDK reaches it only
 * through the base URLs given here. Answers are JSON (the in-app content is HTML), errors are
 * {"message": "..."} with a 4xx status. The state is guarded by this object's lock, which every
 * request and the accessors for tests take.
 */
public final class ServerStandIn {

    private static final String[] CUSTOMER_KEYS = {"id", "customerId", "applicationId", "createdAt", "updatedAt"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final HttpServer server;
    private final CredentialEndpoint credential = new CredentialEndpoint();
    private final JSONObject application = readJson("application.json");
    private final JSONArray topics = new JSONArray(readText("topics.json"));
    private final JSONArray campaigns = new JSONArray(readText("campaigns.json"));
    private final InboxService inbox = new InboxService(readJson("inbox.json"), "webhook".equals(application.optString("inboxAuthMode")));
    private final Map<String, JSONObject> devices = new HashMap<>();
    private final Map<String, Set<String>> subscriptions = new HashMap<>();
    private final Map<String, JSONObject> customers = new HashMap<>();
    private final List<JSONObject> customEvents = new ArrayList<>();
    private final List<JSONObject> inAppEvents = new ArrayList<>();

    // region lifecycle
    private ServerStandIn() throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/device", api(true, this::device));
        server.createContext("/inapp", api(true, this::inApp));
        // The pop-up fetches its content with a plain URL read, without the AppKey header.
        server.createContext("/inapp/content", api(false, this::content));
        server.createContext("/inbox", api(true, inbox::answer));
        server.createContext("/credential", credential);
    }

    /**
     * Starts a new server on a free loopback port.
     */
    public static ServerStandIn start() {
        try {
            ServerStandIn standIn = new ServerStandIn();
            standIn.server.start();
            return standIn;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("server stand-in could not start", e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public String getDeviceUrl() {
        return base() + "/device";
    }

    public String getInAppUrl() {
        return base() + "/inapp";
    }

    public String getInboxUrl() {
        return base() + "/inbox";
    }

    public String getCredentialUrl() {
        return base() + "/credential";
    }
    // endregion

    // region state read by tests
    /**
     * @return the bodies of the POST /event/custom requests received, oldest first
     */
    public synchronized List<JSONObject> customEvents() {
        return new ArrayList<>(customEvents);
    }

    /**
     * @return the bodies of the POST /event/inApp requests received, oldest first
     */
    public synchronized List<JSONObject> inAppEvents() {
        return new ArrayList<>(inAppEvents);
    }

    /**
     * @return the device as the server holds it, or null when no device has that id
     */
    public synchronized JSONObject device(String deviceId) {
        JSONObject device = devices.get(deviceId);
        try {
            return device == null ? null : new JSONObject(device.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the credential issued with that access key, or null
     */
    public JSONObject issuedCredential(String accessKey) {
        return credential.issued(accessKey);
    }
    // endregion

    // region device API
    private Object device(Call call) throws JSONException {
        switch (call.route()) {
            case "POST /device": {
                JSONObject device = call.body();
                device.put("deviceId", UUID.randomUUID().toString());
                device.put("enabled", true);
                devices.put(device.getString("deviceId"), device);
                call.status = 201;
                return deviceAnswer(device);
            }
            case "PUT /device": {
                JSONObject device = knownDevice(call);
                JSONObject body = call.body();
                for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if ("deviceId".equals(key)) {
                        continue;
                    }
                    // A null or empty external code logs the user out; another one logs it in.
                    if ("externalCode".equals(key) && (body.isNull(key) || body.optString(key).isEmpty())) {
                        device.remove(key);
                    } else {
                        device.put(key, body.get(key));
                    }
                }
                if (device.has("externalCode")) {
                    customer(device.getString("externalCode"), true);
                }
                return deviceAnswer(device);
            }
            case "POST /event/custom": {
                JSONObject event = call.body();
                if (event.optString("eventType").isEmpty()) {
                    throw new Failure(400, "eventType is required");
                }
                customEvents.add(event);
                return new JSONObject();
            }
            case "GET /device/topics":
                return topics(knownDevice(call));
            case "POST /device/topics":
            case "DELETE /device/topics": {
                JSONObject device = knownDevice(call);
                Set<String> codes = subscriptions.computeIfAbsent(device.getString("deviceId"), id -> new LinkedHashSet<>());
                JSONArray asked = call.body().getJSONArray("topics");
                for (int i = 0; i < asked.length(); i++) {
                    if (!isTopic(asked.getString(i))) {
                        throw new Failure(400, "Unknown topic: " + asked.getString(i));
                    }
                }
                for (int i = 0; i < asked.length(); i++) {
                    if (call.method.equals("POST")) {
                        codes.add(asked.getString(i));
                    } else {
                        codes.remove(asked.getString(i));
                    }
                }
                return topics(device);
            }
            default:
                return customerApi(call);
        }
    }

    private JSONObject knownDevice(Call call) {
        JSONObject device = devices.get(call.required("deviceId"));
        if (device == null) {
            throw new Failure(404, "Device not found");
        }
        return device;
    }

    /**
     * The device with the application's settings, which the SDK stores at registration.
     */
    private JSONObject deviceAnswer(JSONObject device) throws JSONException {
        return new JSONObject(device.toString()).put("inboxAuthMode", application.optString("inboxAuthMode"));
    }

    private boolean isTopic(String code) {
        for (int i = 0; i < topics.length(); i++) {
            if (topics.optJSONObject(i).optString("code").equals(code)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject topics(JSONObject device) throws JSONException {
        Set<String> codes = subscriptions.getOrDefault(device.getString("deviceId"), Set.of());
        JSONArray list = new JSONArray();
        for (int i = 0; i < topics.length(); i++) {
            JSONObject topic = new JSONObject(topics.getJSONObject(i).toString());
            list.put(topic.put("subscribed", codes.contains(topic.getString("code"))));
        }
        return new JSONObject().put("topics", list);
    }
    // endregion

    // region customer API (under the device API's base)
    private Object customerApi(Call call) throws JSONException {
        switch (call.route()) {
            case "GET /customer":
                return customerAnswer(customer(call.required("customerId"), false));
            case "GET /customer/field": {
                JSONObject fields = customer(call.required("customerId"), false).getJSONObject("fields");
                // Only the names asked for that the customer holds; all of them when none is asked.
                String asked = call.query.get("fieldNames");
                JSONArray names = new JSONArray();
                for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                    String name = keys.next();
                    if (asked == null || List.of(asked.split(",")).contains(name)) {
                        names.put(name);
                    }
                }
                return new JSONObject().put("customerField", names);
            }
            case "PUT /customer/field": {
                JSONObject customer = customer(call.required("customerId"), false);
                JSONObject body = call.body();
                if (body.length() == 0) {
                    throw new Failure(400, "No fields to update");
                }
                for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                    String name = keys.next();
                    customer.getJSONObject("fields").put(name, body.get(name));
                }
                return customerAnswer(customer.put("updatedAt", now()));
            }
            case "DELETE /customer/field": {
                JSONObject customer = customer(call.required("customerId"), false);
                JSONArray names = call.body().getJSONArray("fields");
                if (names.length() == 0) {
                    throw new Failure(400, "No fields to delete");
                }
                for (int i = 0; i < names.length(); i++) {
                    customer.getJSONObject("fields").remove(names.getString(i));
                }
                return customerAnswer(customer.put("updatedAt", now()));
            }
            case "POST /customer/link":
            case "DELETE /customer/link": {
                JSONObject body = call.body();
                if (body.optString("customerId").isEmpty() || body.optString("channel").isEmpty()) {
                    throw new Failure(400, "customerId and channel are required");
                }
                boolean link = call.method.equals("POST");
                JSONObject customer = customer(body.getString("customerId"), link);
                // One entry per channel and device.
                String channel = body.getString("channel");
                String deviceId = body.optString("deviceId");
                JSONArray channels = customer.getJSONArray("channels");
                int found = -1;
                for (int i = 0; i < channels.length(); i++) {
                    JSONObject linked = channels.getJSONObject(i);
                    if (linked.getString("channel").equals(channel) && linked.getString("deviceId").equals(deviceId)) {
                        found = i;
                    }
                }
                if (link && found < 0) {
                    channels.put(new JSONObject().put("channel", channel).put("deviceId", deviceId));
                } else if (!link) {
                    if (found < 0) {
                        throw new Failure(404, "Channel not linked");
                    }
                    channels.remove(found);
                }
                return customerAnswer(customer.put("updatedAt", now()));
            }
            default:
                throw new Failure(404, "No endpoint " + call.route());
        }
    }

    /**
     * The customer with that external id; created when asked to, else an unknown id fails.
     */
    private JSONObject customer(String customerId, boolean create) throws JSONException {
        JSONObject customer = customers.get(customerId);
        if (customer == null) {
            if (!create) {
                throw new Failure(404, "Customer not found");
            }
            String now = now();
            customer = new JSONObject().put("id", UUID.randomUUID().toString()).put("customerId", customerId)
                    .put("applicationId", application.optString("applicationId")).put("createdAt", now).put("updatedAt", now)
                    .put("fields", new JSONObject()).put("channels", new JSONArray());
            customers.put(customerId, customer);
        }
        return customer;
    }

    private static JSONObject customerAnswer(JSONObject customer) throws JSONException {
        return new JSONObject(customer, CUSTOMER_KEYS);
    }
    // endregion

    // region in-app API
    private Object inApp(Call call) throws JSONException {
        if (call.route().equals("POST /event/inApp")) {
            inAppEvents.add(call.body());
            return new JSONObject();
        }
        if (call.method.equals("GET") && call.path.startsWith("/campaign/")) {
            String code = call.path.substring("/campaign/".length());
            for (int i = 0; i < campaigns.length(); i++) {
                if (campaigns.getJSONObject(i).getJSONObject("schema").getString("code").equals(code)) {
                    JSONObject inApp = new JSONObject(campaigns.getJSONObject(i).toString());
                    inApp.getJSONObject("properties").put("contentUrl", "http://" + call.host + "/inapp/content/" + code + ".html");
                    return inApp;
                }
            }
            throw new Failure(404, "InApp not found");
        }
        throw new Failure(404, "No endpoint " + call.route());
    }

    private Object content(Call call) throws IOException {
        if (call.method.equals("GET") && call.path.matches("/[\\w-]+\\.html")) {
            try (InputStream in = ServerStandIn.class.getResourceAsStream("/server/content" + call.path)) {
                if (in != null) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        throw new Failure(404, "No content " + call.path);
    }
    // endregion

    // region plumbing
    static String now() {
        return TIME.format(Instant.now());
    }

    private static String readText(String name) throws IOException {
        try (InputStream in = ServerStandIn.class.getResourceAsStream("/server/" + name)) {
            if (in == null) {
                throw new IOException("missing data file server/" + name);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static JSONObject readJson(String name) throws IOException, JSONException {
        return new JSONObject(readText(name));
    }

    /**
     * One API of the server: answers a call with a JSONObject, or with a String of HTML.
     */
    interface Api {
        Object answer(Call call) throws Exception;
    }

    /**
     * Wraps an API: checks the AppKey header when asked to, turns failures into error answers and
     * writes the answer.
     */
    private HttpHandler api(boolean needsAppKey, Api api) {
        return exchange -> {
            int status;
            String type = "application/json";
            String text;
            try {
                Call call = new Call(exchange);
                String appKey = exchange.getRequestHeaders().getFirst("AppKey");
                if (needsAppKey && (appKey == null || appKey.isEmpty())) {
                    throw new Failure(401, "AppKey is required");
                }
                synchronized (this) {
                    Object answer = api.answer(call);
                    if (answer instanceof String) {
                        type = "text/html; charset=utf-8";
                    }
                    text = answer.toString();
                }
                status = call.status;
            } catch (Failure e) {
                status = e.status;
                text = message(e.getMessage());
            } catch (JSONException | IllegalArgumentException e) {
                status = 400;
                text = message(e.getMessage());
            } catch (Exception e) {
                status = 500;
                text = message(String.valueOf(e));
            }
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        };
    }

    private static String message(String message) {
        return "{\"message\":" + JSONObject.quote(message) + "}";
    }

    /**
     * A failed request: its HTTP status and the message of the error answer.
     */
    static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * One request as the APIs see it: verb, path below the API's base, decoded query and body text.
     */
    static final class Call {
        final String method;
        final String path;
        final String host;
        final Map<String, String> query = new LinkedHashMap<>();
        final Headers headers;
        final String text;
        int status = 200;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String context = exchange.getHttpContext().getPath();
            path = exchange.getRequestURI().getPath().substring(context.length());
            host = exchange.getRequestHeaders().getFirst("Host");
            headers = exchange.getRequestHeaders();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }

        String route() {
            return method + " " + path;
        }

        /**
         * The body as JSON; a request without a body counts as {}.
         */
        JSONObject body() throws JSONException {
            return text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
        }

        String required(String key) {
            String value = query.get(key);
            if (value == null || value.isEmpty()) {
                throw new Failure(400, key + " is required");
            }
            return value;
        }
    }
    // endregion
}
