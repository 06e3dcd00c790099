// Stand-in for the Facebook SDK's GraphRequest: executeAsync() sends a real HTTP GET to the Graph address in the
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

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    /**
     * The HttpMethod argument is dropped and every request goes out as a GET, the
     * HttpURLConnection default; the SDK sends the method it is given.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    static String baseUrl() {
        return System.getProperty("graph.base.url", "");
    }

    /**
     * Returns nothing, where the SDK's executeAsync returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        new Thread(() -> {
            GraphResponse response = execute();
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        }).start();
    }

    private GraphResponse execute() {
        if (baseUrl().isEmpty()) {
            return new GraphResponse(null, new FacebookRequestError("No Graph address set (graph.base.url)"));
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
                return new GraphResponse(null, new FacebookRequestError(error != null ? error.optString("message") : "HTTP " + code));
            }
            return new GraphResponse(json, null);
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookRequestError(String.valueOf(e)));
        }
    }
}
