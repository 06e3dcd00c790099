// Stand-in for the Facebook SDK's GraphRequest: k() sends a real HTTP GET to the Graph address in the
// system property graph.base.url (none set: an error response) and answers the callback on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

public class p0 {
    public interface b_2 {
        void a(s0 response);
    }

    private final v accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final b_2 callback;

    public p0(v accessToken, String graphPath, Bundle parameters, t0 method, b_2 callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    static String baseUrl() {
        return System.getProperty("graph.base.url", "");
    }

    /** executeAsync */
    public void k() {
        new Thread(() -> {
            s0 response = execute();
            new Handler(Looper.getMainLooper()).post(() -> callback.a(response));
        }).start();
    }

    private s0 execute() {
        if (baseUrl().isEmpty()) {
            return new s0(null, new FacebookRequestError("No Graph address set (graph.base.url)"));
        }
        try {
            StringBuilder url = new StringBuilder(baseUrl()).append(graphPath).append('?');
            for (String key : parameters.keySet()) {
                url.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8")).append('&');
            }
            if (accessToken != null) {
                url.append("access_token=").append(URLEncoder.encode(accessToken.getToken(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            JSONObject json = new JSONObject(body);
            JSONObject error = json.optJSONObject("error");
            if (code >= 400 || error != null) {
                return new s0(null, new FacebookRequestError(error != null ? error.optString("message") : "HTTP " + code));
            }
            return new s0(json, null);
        } catch (Exception e) {
            return new s0(null, new FacebookRequestError(String.valueOf(e)));
        }
    }
}
