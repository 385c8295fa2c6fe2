/*
 * Each public verb funnels into send, which fills the url's placeholders, appends the query and
 * runs the HttpURLConnection exchange on AsyncTask's shared thread pool. Whatever happens is
 * reduced to a status code, a message and an optional JSON body, which a main-looper Handler hands
 * to BaseResponse.processData. A network or stream failure becomes code 0 with the exception's
 * message.
 */
package com.oblazo.android.commons.api;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.api.responses.BaseResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the requests of every client of the SDK. The HTTP call runs off the main thread, and the
 * answer is handed to the response on the main thread.
 */
public class BaseClient {

    /**
     * Thirty seconds in milliseconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 30000;

    // region Public methods
    public static void get(String url, BaseRequest request, BaseResponse response) {
        send("GET", url, request, response);
    }

    public static void post(String url, BaseRequest request, BaseResponse response) {
        send("POST", url, request, response);
    }

    public static void put(String url, BaseRequest request, BaseResponse response) {
        send("PUT", url, request, response);
    }

    public static void delete(String url, BaseRequest request, BaseResponse response) {
        send("DELETE", url, request, response);
    }
    // endregion

    // region private methods
    private static void send(final String method, String url, final BaseRequest request, final BaseResponse response) {
        // Placeholders such as "{tag}" or "{sendingId}" are filled with the request's values.
        for (Map.Entry<String, String> entry : request.getPath().entrySet()) {
            // A null value becomes the text "null"; e.g. "/inbox/{tag}" with "{tag}" mapped to
            // "news" gives "/inbox/news".
            url = url.replace(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // Params "deviceId=abc" turn ".../device" into ".../device?deviceId=abc"; null or empty
        // params add nothing.
        if (request.getParams() != null && !request.getParams().isEmpty()) {
            url += "?" + request.getParams();
        }
        final String finalUrl = url;
        // Bound to the main looper, not the calling thread, so the result reaches the main thread
        // wherever send is called from.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Requests run concurrently on the pool, so answers to several calls can arrive in any
        // order.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String message;
                JSONObject data = null;
                try {
                    // openConnection does not connect yet; every setting below must come before
                    // getOutputStream or getResponseCode, which start the exchange.
                    HttpURLConnection connection = (HttpURLConnection) new URL(finalUrl).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connection.setRequestProperty("Accept", "application/json");
                    for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    // GET carries no body: HttpURLConnection would turn it into a POST.
                    if (!"GET".equals(method) && request.getBody() != null) {
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        out.write(request.getBody().toString().getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    code = connection.getResponseCode();
                    message = connection.getResponseMessage();
                    // For status 400 and above getInputStream throws, so the error stream is read
                    // instead; it may be null when the answer has no body.
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    String text = in == null ? "" : read(in);
                    connection.disconnect();
                    // An empty body leaves data null and the HTTP reason phrase as the message.
                    if (!text.trim().isEmpty()) {
                        try {
                            data = new JSONObject(text);
                            // The server explains a failure in the "message" of its body.
                            if (data.has("message")) {
                                message = data.optString("message");
                            }
                        } catch (JSONException e) {
                            // A body that is not a JSON object, e.g. an HTML page, becomes the
                            // message and data stays null.
                            message = text;
                        }
                    }
                } catch (IOException e) {
                    // Code 0 means no usable answer; this also covers a failure while reading the
                    // body, which discards a status already received.
                    code = 0;
                    message = e.getLocalizedMessage();
                }
                final int finalCode = code;
                final String finalMessage = message;
                final JSONObject finalData = data;
                // With no response the request is still sent and its result is dropped.
                if (response != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            response.processData(finalCode, finalMessage, finalData);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the whole stream into memory in 4 KB chunks and decodes it as UTF-8, whatever charset
     * the server declares.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }
    // endregion
}
