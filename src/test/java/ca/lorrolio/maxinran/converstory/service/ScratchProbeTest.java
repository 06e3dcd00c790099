package ca.lorrolio.maxinran.converstory.service;

import static org.robolectric.Shadows.shadowOf;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ca.lorrolio.maxinran.converstory.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class ScratchProbeTest {
    static long now() { return System.currentTimeMillis(); }
    @Test public void probe() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        long a = now(); long s = android.os.SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        System.out.println("PROBE clock delta " + (now() - a) + " uptime delta " + (android.os.SystemClock.uptimeMillis() - s));
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
        System.out.println("PROBE net " + cm.getActiveNetwork() + " caps " + nc + " info " + cm.getActiveNetworkInfo());
        System.out.println("PROBE nettype " + MyApplication.updateNetworkStatus());
        System.out.println("PROBE recog " + SpeechRecognizer.isRecognitionAvailable(c));
        System.out.println("PROBE empty " + (org.apache.commons.lang3.text.WordUtils.wrap("", 32, "\n", true) == ""));
    }
}
