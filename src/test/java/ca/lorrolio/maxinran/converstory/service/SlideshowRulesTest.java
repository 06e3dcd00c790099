/*
 * Drives MainActivity's slideshow through the SearchAndStatics rule, which provides a local image
 * server and resets shared statics. It uses helpers statically imported from SpeechJobsTest:
 * startMain, idle(ms) to advance time, and waitFor to poll. Results are injected as NEW_RESULT
 * local broadcasts, and tests read MainViewModel's items and the shown views. As the asserts show,
 * item type 2 is the web background, 1 is a result and 3 is an ad row.
 */
package ca.lorrolio.maxinran.converstory.service;

import static ca.lorrolio.maxinran.converstory.service.SpeechJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.activities.MainActivity;
import ca.lorrolio.maxinran.converstory.model.SearchItem;
import ca.lorrolio.maxinran.converstory.model.SearchQuery;
import ca.lorrolio.maxinran.converstory.util.PrefsHelper;
import ca.lorrolio.maxinran.converstory.viewmodel.MainViewModel;

import com.converstory.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;


/** ImageRotator (keep-up, delay, ads, background) and the ResultsAdapter rows, fed by NEW_RESULT broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class SlideshowRulesTest {
    /**
     * JUnit requires a Rule field to be public.
     */
    @Rule
    public final SearchAndStatics env = new SearchAndStatics();
    private MainActivity activity;

    private void found(String keyword, String url) {
        Intent intent = new Intent("ca.lorrolio.maxinran.converstory.NEW_RESULT");
        intent.putExtra("result", new SearchQuery(keyword, url));
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
    }

    private void found(int count) {
        // Sends count results k0, k1, … that point at PNGs on the rule's server, then idles once
        // so all of them are delivered.
        for (int i = 0; i < count; i++) found("k" + i, env.server.baseUrl() + "img/k" + i + ".png");
        idle(0);
    }

    private List<SearchItem> items() {
        return new ViewModelProvider(activity).get(MainViewModel.class).getItems().getValue();
    }

    private List<String> keywords() {
        return items().stream().map(SearchItem::getKeyword).collect(Collectors.toList());
    }

    /** The picture result_image shows (the target of a cross-fade). */
    static Drawable image(Activity activity) {
        // During a cross-fade, layer 1 of the TransitionDrawable is the incoming picture, so that
        // layer is returned instead of the drawable being faded out.
        Drawable d = ((ImageView) activity.findViewById(R.id.result_image)).getDrawable();
        return d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d;
    }

    /** Keep-up (default): a backlog jumps to the last three, shown every 3 s (the settings screen's default);
     *  before them the web background image with the clock, hidden by a caption. */
    @Test
    public void keepUpShowsLastThreeEveryThreeSeconds() {
        activity = startMain(SpeechRecognitionService.class);
        // The first item is the web background, at the portrait size; its keyword is null, which
        // is where the null in the lists below comes from.
        assertEquals(2, items().get(0).getType());
        assertTrue(items().get(0).getUrl().startsWith(env.server.baseUrl() + "1080x1920/"));
        View clock = activity.findViewById(R.id.slideshow_clock);
        assertEquals(View.VISIBLE, clock.getVisibility());
        Intent caption = new Intent("ca.lorrolio.maxinran.converstory.UPDATE_CAPTION").putExtra("caption", "hello");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(caption);
        idle(0);
        assertEquals(View.INVISIBLE, clock.getVisibility());
        // Ten results arrive at once. Keep-up skips to the last three: k7 is shown by 2 s, k8 by 3
        // s and k9 by 6 s.
        found(10);
        idle(2000);
        assertEquals(Arrays.asList(null, "k7"), keywords());
        idle(1000);
        assertEquals(Arrays.asList(null, "k7", "k8"), keywords());
        idle(3000);
        assertEquals(Arrays.asList(null, "k7", "k8", "k9"), keywords());
    }

    /** Keep-up off: every result in turn; an ad row (item_ad) as every sixth item, none once ad-free. */
    @Test
    public void everyResultInTurnWithAdRows() {
        PrefsHelper.putPref(RuntimeEnvironment.getApplication(), "keepUp", false);
        activity = startMain(SpeechRecognitionService.class);
        // Over 15 s the list grows to the background, k0–k4, and an ad row at index 6. waitFor
        // polls until the ad view is actually shown, and after adFree the remaining results add no
        // further ad rows.
        found(10);
        idle(15000);
        assertEquals(3, items().get(6).getType());
        waitFor(50, () -> activity.findViewById(R.id.ad) != null && activity.findViewById(R.id.ad).isShown());
        MyApplication.adFree = true;
        idle(30000);
        // Final order: background, k0–k4, ad, k5–k9, which puts k9 at index 11.
        assertEquals(Arrays.asList(2, 1, 1, 1, 1, 1, 3, 1, 1, 1, 1, 1),
                items().stream().map(SearchItem::getType).collect(Collectors.toList()));
        assertEquals("k9", keywords().get(11));
    }

    /** After the first web background, the next one waits the slideshow delay ("1m"), not 30 s. */
    @Test
    public void backgroundWaitsTheSlideshowDelay() {
        PrefsHelper.putPref(RuntimeEnvironment.getApplication(), "slideshowDelay", "1m");
        activity = startMain(SpeechRecognitionService.class);
        // 31 s is past 30 s but within the 1 m delay, so still only the first background exists.
        idle(31_000);
        assertEquals(1, items().size());
    }

    /** A row bound again before the translation of its earlier keyword arrives keeps the new keyword's title. */
    @Test
    public void reboundRowKeepsTheNewTitle() {
        // The French translation of "blue sky" is requested before the activity starts, so the row
        // can receive it later.
        TranslationService.instance.setTargetLanguage(new TranslationService.Language("fr", "French"));
        TranslationService.instance.translate("blue sky", null);
        idle(0);
        TranslationService.instance.translate("blue sky", null);
        activity = startMain(SpeechRecognitionService.class);
        MainViewModel model = new ViewModelProvider(activity).get(MainViewModel.class);
        model.addItem(new SearchItem(new SearchQuery("red apple", env.server.baseUrl() + "img/apple.png")));
        model.addItem(new SearchItem(new SearchQuery("blue sky", env.server.baseUrl() + "img/sky.png")));
        // The pager's first child is the RecyclerView holding the rows. One holder of view type 2
        // is bound to "red apple" and then again to "blue sky" before idling. The title must then
        // show the translation for "blue sky", not one for the earlier binding.
        RecyclerView rows = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.results_pager)).getChildAt(0);
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, 2);
        rows.getAdapter().bindViewHolder(row, 1);
        rows.getAdapter().bindViewHolder(row, 2);
        idle(0);
        assertEquals("[fr] blue sky", ((TextView) row.itemView.findViewById(R.id.result_title)).getText().toString());
    }

    /** Slideshow delay "Never": the app's own background drawable and no web background; a result row loads its raster image. */
    @Test
    public void neverDelayUsesOwnBackgroundAndRowsLoadImage() {
        // With "Never", after 5 s the only item is still the first one, and result_image shows the
        // app's backdrop resource.
        PrefsHelper.putPref(RuntimeEnvironment.getApplication(), "slideshowDelay", "Never");
        activity = startMain(SpeechRecognitionService.class);
        idle(5000);
        assertEquals(1, items().size());
        assertEquals(R.drawable.backdrop, shadowOf(image(activity)).getCreatedFromResId());
        // waitFor polls up to 100 times until the result row exists and result_image holds a
        // decoded bitmap.
        found("cat", env.server.baseUrl() + "img/cat-red.png");
        waitFor(100, () -> items().size() == 2 && image(activity) instanceof BitmapDrawable);
    }
}
