/*
 * Starts a JDK HttpServer on loopback at a free port and points every SearchConfig.searchEngines
 * entry at its own path (e0/, e1/, …). It records each request URI and answers with the body and
 * code fields, which tests change between calls. Tests either feed text to KeywordExtractor and
 * compare the recorded query URLs, or call ImageSearchTask.doInBackground directly and check both
 * the filtered results and which engine MyApplication.getSearchUrl moves to. setUp also resets
 * searchEngineIndex, portrait orientation and high-res, which fix the size suffix the expected
 * queries end with.
 */
package ca.lorrolio.maxinran.converstory.service;

import static org.junit.Assert.*;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.SearchConfig;
import ca.lorrolio.maxinran.converstory.model.SearchQuery;
import ca.lorrolio.maxinran.converstory.util.PrefsHelper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** Keyword choice, search URL, result filtering and order, engine rotation; a local server records the requests. */
@RunWith(RobolectricTestRunner.class)
public class KeywordSearchTest {
    private HttpServer http;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * volatile because the server's handler thread reads these fields while the test thread
     * changes them.
     */
    private volatile String body = "{\"results\":[]}";
    private volatile int code = 200;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base() reads the port back.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            requests.add(ex.getRequestURI().toString());
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        http.start();
        // The static array is rewritten in place in every setUp, so each test's engines point at
        // that test's server port.
        for (int i = 0; i < SearchConfig.searchEngines.length; i++) SearchConfig.searchEngines[i] = base() + "e" + i + "/";
        SpeechJobsTest.set(MyApplication.class, null, "searchEngineIndex", 0);
        MyApplication.orientation = 1;
        MyApplication.setHighRes(false);
    }

    @After
    public void tearDown() {
        http.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /**
     * The models are loaded first; constructing KeywordExtractor starts the searches, so its
     * reference is not kept. It waits up to 200 rounds of 20 ms for count requests, then 200 ms
     * more, so any extra request shows up in the list and breaks the equality check.
     */
    private List<String> searched(String text, int count) throws Exception {
        SpeechJobsTest.loadModels();
        new KeywordExtractor(text);
        for (int i = 0; i < 200 && requests.size() < count; i++) Thread.sleep(20);
        Thread.sleep(200);
        return requests;
    }

    /** Defaults: noun phrases ending in a noun, safe search on, portrait image size. */
    @Test
    public void phraseModeSearchesNounPhrasesWithSafeSearch() throws Exception {
        assertEquals(Arrays.asList(
                "/e0/?categories=images&format=json&enabled_engines=ddi,goi&safesearch=1&q=my+cat+1080x1920",
                "/e0/?categories=images&format=json&enabled_engines=ddi,goi&safesearch=1&q=the+sea+1080x1920"),
                searched("my cat sat by the sea with the guy", 2));
    }

    /** Word mode takes single nouns; filler words get no search; safe search off; landscape size. */
    @Test
    public void wordModeSearchesNounsWithoutFillers() throws Exception {
        PrefsHelper.putPref(RuntimeEnvironment.getApplication(), "phrase", false);
        PrefsHelper.putPref(RuntimeEnvironment.getApplication(), "safeSearch", false);
        MyApplication.orientation = 2;
        assertEquals(Arrays.asList(
                "/e0/?categories=images&format=json&enabled_engines=ddi,goi&q=dog+1920x1080",
                "/e0/?categories=images&format=json&enabled_engines=ddi,goi&q=tree+1920x1080"),
                searched("the dog saw someone today near a tree", 2));
    }

    /** Only image files are kept (scheme added where missing), ordered google, duckduckgo, bing, others, flickr; two at most. */
    @Test
    public void resultsFilteredByTypeAndOrderedByEngine() {
        // Trace: the html page and the svg are dropped. The scheme-relative //h/5.PNG becomes
        // https, and its upper-case extension is still accepted. Its engine entry sorts before the
        // 3.jpg entry, and the cap of two then drops 2.bmp and 1.gif.
        body = results("http://h/1.gif", "flickr", "http://h/2.bmp", "qwant", "http://h/3.jpg", "bing images",
                "http://h/page.html", "google images", "http://h/4.svg", "google images", "//h/5.PNG", "duckduckgo images");
        List<SearchQuery> got = new ImageSearchTask().doInBackground(MyApplication.getSearchUrl(), "cat");
        assertEquals(Arrays.asList("https://h/5.PNG", "http://h/3.jpg"), got.stream().map(SearchQuery::getUrl).collect(Collectors.toList()));
        assertEquals("cat", got.get(0).getKeyword());
        // No preferred engines are present, so the other engines keep their input order (2.bmp,
        // 6.png) and the flickr entry sorts last, where the cap drops it.
        body = results("http://h/1.gif", "flickr", "http://h/2.bmp", "qwant", "http://h/6.png", "yahoo");
        got = new ImageSearchTask().doInBackground(MyApplication.getSearchUrl(), "cat");
        assertEquals(Arrays.asList("http://h/2.bmp", "http://h/6.png"), got.stream().map(SearchQuery::getUrl).collect(Collectors.toList()));
    }

    /**
     * Builds the JSON body from alternating url and engine arguments; an odd number of arguments
     * would index past the end.
     */
    private static String results(String... urlAndEngine) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < urlAndEngine.length; i += 2) {
            items.add("{\"img_src\":\"" + urlAndEngine[i] + "\",\"engine\":\"" + urlAndEngine[i + 1] + "\"}");
        }
        return "{\"results\":[" + String.join(",", items) + "]}";
    }

    /** A dead engine, an HTTP error, or an answer without results or engine moves on to the next engine, wrapping at the end. */
    @Test
    public void failedSearchRotatesEngine() throws Exception {
        // Port 1 refuses connections. The four rounds are: a dead engine, HTTP 500, a body with no
        // results, and a result with no engine. Each failure advances the index by one (e1 to e4),
        // so at least five engines are needed.
        SearchConfig.searchEngines[0] = "http://127.0.0.1:1/";
        int[] codes = {200, 500, 200, 200};
        String[] bodies = {"", "[]", "{}", "{\"results\":[{\"img_src\":\"http://h/1.jpg\"}]}"};
        for (int i = 0; i < 4; i++) {
            code = codes[i];
            body = bodies[i];
            assertTrue(new ImageSearchTask().doInBackground(MyApplication.getSearchUrl(), "cat").isEmpty());
            assertTrue(MyApplication.getSearchUrl().startsWith(base() + "e" + (i + 1) + "/"));
        }
        // From the last index, a failure wraps to index 0, which still holds the dead address.
        SpeechJobsTest.set(MyApplication.class, null, "searchEngineIndex", SearchConfig.searchEngines.length - 1);
        code = 404;
        new ImageSearchTask().doInBackground(MyApplication.getSearchUrl(), "cat");
        assertTrue(MyApplication.getSearchUrl().startsWith("http://127.0.0.1:1/"));
    }
}
