/*
 * Checks navigation on the main screen: the tab button flips the view pager between the speaking
 * page (0) and the settings page (1), landscape forces page 0, and the options menu starts either
 * a share chooser or WebViewActivity for the guide and game pages. Every test begins with the
 * terms agreed and no network, then opens the main activity through Ui.main.
 */
package ca.lorrolio.maxinran.converstory.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ca.lorrolio.maxinran.converstory.activities.MainActivity;
import ca.lorrolio.maxinran.converstory.activities.WebViewActivity;

import com.converstory.R;

/** Jobs 7 (tabs), 10 (share the app) and 13 (user guide and game pages). */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    @Before
    public void agreed() {
        Ui.pref("agreenment", true);
        Ui.network(-1);
    }

    @Test
    public void tabButtonSwitchesSpeakingAndSettingsPages() throws Exception {
        MainActivity a = Ui.main().get();
        ViewPager pager = a.findViewById(R.id.viewpager);
        // Page 0 is the speaking page.
        assertEquals(0, pager.getCurrentItem());
        a.findViewById(R.id.tab_control).performClick();
        Ui.idle();
        assertEquals(1, pager.getCurrentItem());
        // The reset button lives on the settings page.
        assertTrue(a.findViewById(R.id.reset_settings).isShown());
        a.findViewById(R.id.tab_control).performClick();
        Ui.idle();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void landscapeForcesTheSpeakingPage() throws Exception {
        ActivityController<MainActivity> c = Ui.main();
        ViewPager pager = c.get().findViewById(R.id.viewpager);
        c.get().findViewById(R.id.tab_control).performClick();
        Ui.idle();
        assertEquals(1, pager.getCurrentItem());
        // The qualifier changes first, so the configuration change reports landscape.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        Ui.idle();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void menuSharesTheApp() throws Exception {
        MainActivity a = Ui.main().get();
        shadowOf(a).clickMenuItem(R.id.action_share);
        // Sharing starts a chooser that wraps the send intent.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share the app with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The send intent itself travels inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Live captions with pictures", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the ending of the shared text is fixed.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://captionapp.example/"));
    }

    @Test
    public void menuOpensUserGuideAndGamePages() throws Exception {
        MainActivity a = Ui.main().get();
        String[][] pages = {{"User Guide", "https://captionapp.example/user-guide/"}, {"The Game", "https://captionapp.example/the-game/"}};
        // Paired by index with pages: each item's toolbar title and loaded address.
        int[] items = {R.id.action_guide, R.id.action_game};
        for (int i = 0; i < 2; i++) {
            shadowOf(a).clickMenuItem(items[i]);
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            // The started intent is only recorded, so the page is built from it here.
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            assertEquals(pages[i][0], ((Toolbar) page.findViewById(R.id.web_view_toolbar)).getTitle());
            WebView web = page.findViewById(R.id.web_view);
            assertEquals(pages[i][1], shadowOf(web).getLastLoadedUrl());
            assertTrue(web.getSettings().getJavaScriptEnabled());
        }
    }
}
