/*
 * Carries out one HTTP request per run call on a new thread and hands the outcome to the
 * JsResponseCallback given at construction. request builds an HttpURLConnection from the JSON
 * fields, writes a body only for methods other than GET, reads the body from the success or the
 * error stream depending on the status, and always disconnects. A failure of any step becomes
 * {"msg": "failed_" + the exception}. The callback is applied on the worker thread, not the UI
 * thread.
 */
package com.mitanix.dragonmerge.jsbridge;

import android.content.Context;

import com.mitanix.dragonmerge.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Makes the HTTP request that the caller's data describes (url, method, header, and data as the
 * body) off the UI thread, and applies {"statusCode", "data"} to the callback, or {"msg"} with the
 * error when the request fails.
 */
public class HttpManager {
    private static final String TAG = "HttpManager";
    private final JsResponseCallback callback;

    public HttpManager(Context context, JsResponseCallback callback) {
        this.callback = callback;
    }

    public void run(final JSONObject data) {
        // Each call starts a fresh thread, so concurrent requests do not wait for one another.
        new Thread() {
            public void run() {
                JSONObject result = new JSONObject();
                try {
                    // On success, result is replaced by the object that request builds; on failure
                    // it stays the empty object made above, and only "msg" is put into it.
                    result = request(data);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                    try {
                        // The message is "failed_" followed by the exception's toString, for
                        // example "failed_java.net.ConnectException: ..." when nothing listens on
                        // the port.
                        result.put("msg", "failed_" + e);
                    } catch (JSONException ignored) {
                    }
                }
                // With a null callback the request is still made, but its result is dropped.
                if (callback != null) {
                    callback.apply(result);
                }
            }
        }.start();
    }

    private JSONObject request(JSONObject data) throws Exception {
        // A missing "url" throws JSONException here, which run turns into a "failed_" message.
        HttpURLConnection connection = (HttpURLConnection) new URL(data.getString("url")).openConnection();
        try {
            // The method defaults to GET and is upper-cased, so "post" is sent as POST.
            String method = data.optString("method", "GET").toUpperCase();
            connection.setRequestMethod(method);
            JSONObject header = data.optJSONObject("header");
            if (header != null) {
                Iterator<String> names = header.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    // Each key of "header" becomes a request property, with its value taken as a
                    // string.
                    connection.setRequestProperty(name, header.optString(name));
                }
            }
            // A GET never carries a body, even when "data" is given; for other methods, "data" is
            // written as UTF-8 text.
            if (data.has("data") && !method.equals("GET")) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(data.optString("data").getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int statusCode = connection.getResponseCode();
            // HttpURLConnection throws from getInputStream for a status of 400 or above, so those
            // statuses read the error stream instead; a 404, for example, still answers its status
            // and error body.
            InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getErrorStream can be null when the server sent no body, which leaves data as an
            // empty string.
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            JSONObject result = new JSONObject();
            result.put("statusCode", statusCode);
            // The body is decoded as UTF-8 whatever charset the response declares.
            result.put("data", body.toString("UTF-8"));
            return result;
        } finally {
            // Runs on success and on failure alike, so no connection outlives the request.
            connection.disconnect();
        }
    }
}
