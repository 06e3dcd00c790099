/*
 * Background task that runs one image search for a keyword against a JSON search endpoint and
 * broadcasts up to two results. doInBackground takes the base URL and the query, fetches with
 * OkHttp, keeps only direct jpg, png, gif or bmp links, sorts them by engine priority and keeps
 * the first two. On any failure it rotates MyApplication's search engine and returns an empty
 * list. onPostExecute then preloads the images with Glide and broadcasts each SearchQuery as
 * NEW_RESULT only once its image has loaded, so one search emits zero, one or two broadcasts.
 */
package ca.lorrolio.maxinran.converstory.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.model.SearchQuery;
import ca.lorrolio.maxinran.converstory.util.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.RequestBuilder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image Search from the matched keyword.
 */
public class ImageSearchTask extends AsyncTask<String, Integer, ArrayList<SearchQuery>> {
    /**
     * Lower numbers sort first. Engines not listed get 3, which ranks them after bing images but
     * ahead of flickr.
     */
    private static final HashMap<String, Integer> ENGINE_PRIORITY = new HashMap<String, Integer>() {{
        put("google images", 0);
        put("duckduckgo images", 1);
        put("bing images", 2);
        put("flickr", 1000);
    }};
    private final LocalBroadcastManager broadcaster;
    private final String logTag;
    /**
     * Assigned in doInBackground before buildSearchUrl and parseResults read it.
     */
    private String query;

    public ImageSearchTask() {
        logTag = "ImageSearch";
        broadcaster = LocalBroadcastManager.getInstance(MyApplication.getContext());
    }

    /**
     * Receivers read the SearchQuery back from the "result" extra as a Serializable.
     */
    private void broadcastResult(SearchQuery result) {
        Intent newResultMsg = new Intent("ca.lorrolio.maxinran.converstory.NEW_RESULT");
        Bundle args = new Bundle();
        args.putSerializable("result", result);
        newResultMsg.putExtras(args);
        this.broadcaster.sendBroadcast(newResultMsg);
    }

    /**
     * Appends the encoded "query size" pair directly, so the base URL must already end where a
     * parameter can follow. For example, query "red fox" with size "large" gives
     * "q=red+fox+large". If encoding fails, the request goes out with an empty q.
     */
    private String buildSearchUrl(String searchUrl) {
        final String imageSize = MyApplication.getImageSize();
        String encodedQuery = "";
        try {
            encodedQuery = URLEncoder.encode(query + " " + imageSize, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.logError(logTag, "Encode Url error.");
        }
        searchUrl += "q=" + encodedQuery;
        return searchUrl;
    }

    /**
     * Missing engines default to 3 rather than null, which keeps compareTo from unboxing a null.
     */
    private Integer enginePriority(String engine) {
        if (ENGINE_PRIORITY.containsKey(engine)) {
            return ENGINE_PRIORITY.get(engine);
        } else {
            return 3;
        }
    }

    private ArrayList<SearchQuery> parseResults(JSONArray res) throws Exception {
        // Matches a URL with no whitespace that ends in .jpg, .png, .gif or .bmp,
        // case-insensitively from the (?i) onward. "a/b.JPG" passes, but "a/b.jpg?w=1" fails
        // because of the end anchor.
        Pattern fileTypes = Pattern.compile("([^\\s]+(\\.(?i)(jpg|png|gif|bmp))$)");
        ArrayList<SearchQuery> results = new ArrayList();
        for (int i = 0; i < res.length(); i++) {
            JSONObject item = res.getJSONObject(i);
            if (item == null) {
                throw new Exception("Unable to extract results from image search response.");
            } else {
                // getString throws JSONException when a key is missing; doInBackground catches it,
                // and the whole search counts as failed.
                String url = item.getString("img_src");
                final String engine = item.getString("engine");
                // The scheme is added before matching, so protocol-relative links are kept.
                url = ensureScheme(url);
                if (fileTypes.matcher(url).matches()) {
                    SearchQuery s = new SearchQuery(query, url);
                    s.setEngine(engine);
                    results.add(s);
                }
            }
        }

        // Collections.sort is stable, so results from engines of equal priority keep their
        // response order.
        Collections.sort(results,
                (SearchQuery a, SearchQuery b) -> compareByEngine(a, b));
        Logger.logVerbose(logTag, "Sorted Results:" + results.toString());
        // Take first two results.
        if (results.size() > 2) {
            return new ArrayList<>(results.subList(0, 2));
        } else {
            return results;
        }
    }

    /**
     * Orders results by the priority of the engine that found them.
     */
    private int compareByEngine(SearchQuery first, SearchQuery second) {
        return enginePriority(first.getEngine()).compareTo(enginePriority(second.getEngine()));
    }

    /**
     * Prefix the url with "https:" if it has no http or https scheme.
     */
    private String ensureScheme(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return "https:" + url;
        }
        return url;
    }

    @Override
    protected ArrayList<SearchQuery> doInBackground(String... strings) {
        // Expects the base URL in strings[0] and the query in strings[1]; fewer than two arguments
        // throws here, outside the try.
        this.query = strings[1];
        final String encodedUrl = buildSearchUrl(strings[0]);
        Logger.logVerbose(logTag, "Search Url: " + encodedUrl);
        JSONObject json = null;
        ArrayList<SearchQuery> results = new ArrayList<>();
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(encodedUrl).build();
            Response response = client.newCall(request).execute();
            if (response == null) {
                throw new Exception("Image search returns empty response.");
            }
            // The body is read before the status check, so it is consumed whether or not the
            // request succeeded.
            String resString = response.body().string();
            if (response.code() != HttpURLConnection.HTTP_OK) {
                throw new Exception("Image search request failed.");
            }
            json = new JSONObject(resString);
            return parseResults(json.getJSONArray("results"));
        } catch (JSONException e) {
            e.printStackTrace();
            // Every failure path switches to the next engine, so the following search tries a
            // different one; this search falls through to an empty list.
            MyApplication.rotateSearchEngine();
            Logger.logError(logTag, e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            MyApplication.rotateSearchEngine();
            Logger.logError(logTag, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            MyApplication.rotateSearchEngine();
            Logger.logError(logTag, e.getMessage());
        }
        Logger.logWarning(logTag, encodedUrl + "is not available for this moment. Switch to next one " +
                "in list.");
        return results;
    }

    @Override
    protected void onPostExecute(final ArrayList<SearchQuery> results) {
        // A failed or filtered-out search broadcasts nothing.
        if (results.isEmpty()) {
            return;
        }

        Context context = MyApplication.getContext();

        final RequestOptions myOptions =
                new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        RequestBuilder<Drawable> thumbnailRequest;
        // The thumbnail request exists only when a second result does; its listener broadcasts
        // that second result. Returning false lets Glide continue its normal handling.
        if (results.size() > 1) {
            final String smallImageUrl = results.get(1).getUrl();
            thumbnailRequest =
                    Glide.with(context).load(smallImageUrl).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target, DataSource dataSource,
                                                       boolean isFirstResource) {
                            broadcastResult(results.get(1));
                            return false;
                        }
                    });
        } else {
            thumbnailRequest = null;
        }
        // The main image is cached on disk with DiskCacheStrategy.ALL and broadcast when ready; it
        // may arrive after the thumbnail's broadcast.
        RequestBuilder<Drawable> finalRequest =
                Glide.with(context).load(results.get(0).getUrl()).apply(myOptions).listener(
                        new RequestListener<Drawable>() {

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model,
                                                        Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                           Target<Drawable> target, DataSource dataSource,
                                                           boolean isFirstResource) {
                                broadcastResult(results.get(0));
                                return false;
                            }
                        }).thumbnail(thumbnailRequest);

        // preload fetches into Glide's caches without a view, and the listeners still report
        // readiness.
        finalRequest.preload();
    }
}
