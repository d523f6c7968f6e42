package com.belriro.shop.sasamalaysia.network;

import android.os.AsyncTask;

import com.belriro.shop.sasamalaysia.network.listeners.ActivityCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends an encoded body to the shop's server off the main thread and hands the JSON answer to
 * onResult on the main thread. Every answer carries "success" and "message"; a request that gets
 * no answer reports failure with an empty message, which the screens show as "no internet".
 * The system property "shop.server" (e.g. http://127.0.0.1:8080) points every request at another
 * server: it takes the place of the scheme and host written in the screens' addresses.
 */
public abstract class BaseTask extends AsyncTask<String, Void, JSONObject> {
    public static final String SERVER_PROPERTY = "shop.server";

    /** The session cookie the server sets lives here, so the payment page can carry it over. */
    public static final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    private final String body;
    private final ActivityCallback callback;

    protected BaseTask(String body) {
        this(body, null);
    }

    /** For a request whose answer is only success and the server's message: both go to the callback. */
    protected BaseTask(String body, ActivityCallback callback) {
        this.body = body;
        this.callback = callback;
    }

    /** Called on the main thread with the server's answer; json is null when none came. */
    protected void onResult(JSONObject json, boolean success, Object message) {
        callback.showResult(message, success);
    }

    public static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    @Override
    protected JSONObject doInBackground(String... urls) {
        CookieHandler.setDefault(cookies);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(resolve(urls[0])).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            return new JSONObject(answer.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        if (json == null) {
            onResult(null, false, "");
        } else {
            onResult(json, json.optBoolean("success"), json.optString("message"));
        }
    }
}
