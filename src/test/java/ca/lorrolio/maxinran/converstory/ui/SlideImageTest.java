/*
 * Robolectric tests of the share and download controls for one selected image. Before each test a
 * local image server starts, the agreement is stored as given, no network transport is set and
 * MainActivity is started through Ui.main. The select method then adds a server URL to the
 * activity's MainViewModel and idles the main looper. Share must start a chooser around an
 * ACTION_SEND, and the download dialog must save a file or set the wallpaper, each with a toast;
 * an .svg item must do neither.
 */
package ca.lorrolio.maxinran.converstory.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ca.lorrolio.maxinran.converstory.activities.MainActivity;
import ca.lorrolio.maxinran.converstory.model.SearchItem;
import ca.lorrolio.maxinran.converstory.viewmodel.MainViewModel;
import searchserver.ImageSearchServer;

import com.converstory.R;

/** Jobs 11 (share the selected image) and 12 (save it, or set it as wallpaper). */
@RunWith(RobolectricTestRunner.class)
public class SlideImageTest {
    /**
     * Started fresh in showSlide and stopped in stop, so each test gets its own server; select
     * prefixes its baseUrl to a file name.
     */
    private ImageSearchServer server;
    private MainActivity a;

    @Before
    public void showSlide() throws Exception {
        server = ImageSearchServer.start();
        // Stored before MainActivity starts, so the first-launch agreement dialog that StartTest
        // checks is not shown over the controls.
        Ui.pref("agreenment", true);
        Ui.network(-1);
        a = Ui.main().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void select(String file) {
        // Taken from the activity's ViewModel store, so this is the MainViewModel the screen gets
        // when it also asks a provider built on the activity.
        new ViewModelProvider(a).get(MainViewModel.class).addItem(new SearchItem(server.baseUrl() + file));
        Ui.idle();
    }

    @Test
    public void shareButtonSharesTheSelectedImage() throws Exception {
        select("cat-red.png");
        a.findViewById(R.id.share_control).performClick();
        // The chooser appears only after work off the main thread, so the test polls; peek leaves
        // the intent in place for getNextStartedActivity below.
        Ui.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals("Share the image with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.converstory.provider", image.getAuthority());
        // The URI's last segment names the copy in the external ConverStory folder, and a non-zero
        // length shows the image bytes were written there.
        assertTrue(new File(a.getExternalFilesDir("ConverStory"), image.getLastPathSegment()).length() > 0);
    }

    @Test
    public void saveDialogSavesTheImageOrSetsTheWallpaper() throws Exception {
        select("sea-blue.png");
        chooseAndConfirm(R.id.download_image);
        // Saving finishes off the main thread, so the toast text is what tells the test it is
        // done.
        Ui.waitFor(() -> "Image saved".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = a.getExternalFilesDir("ConverStory").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        chooseAndConfirm(R.id.save_as_wallpaper);
        Ui.waitFor(() -> "Wallpaper set".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(WallpaperManager.getInstance(a)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
    }

    @Test
    public void vectorSlideCannotBeSharedOrSaved() throws Exception {
        select("drawing.svg");
        // The shown-dialog list only grows, so counting before the clicks makes any new dialog
        // show up as a larger size.
        int dialogs = ShadowDialog.getShownDialogs().size();
        a.findViewById(R.id.share_control).performClick();
        a.findViewById(R.id.download_control).performClick();
        Ui.idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Takes the latest dialog to be the one this click opened, so nothing else may open a dialog
     * in between.
     */
    private void chooseAndConfirm(int option) {
        a.findViewById(R.id.download_control).performClick();
        Ui.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(option)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }
}
