package ca.lorrolio.maxinran.converstory.extras;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import ca.lorrolio.maxinran.converstory.activities.MainActivity;
import com.converstory.R;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("PLO state " + ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        final int[] failed = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { failed[0]++; }
        }, new IntentFilter("ca.lorrolio.maxinran.converstory.OPEN_AD_FAILED"));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 10; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        System.out.println("PLO state " + ProcessLifecycleOwner.get().getLifecycle().getCurrentState() + " failed=" + failed[0]);
        Toolbar t = a.findViewById(R.id.toolbar);
        System.out.println("menu item " + t.getMenu().findItem(R.id.action_cast));
        System.out.println("fragments " + a.getSupportFragmentManager().getFragments());
        System.out.println("holder children " + a.adBannerHolder.getChildCount() + " vis " + a.adBannerHolder.getVisibility());
        dump(a.getWindow().getDecorView(), "");
    }
    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
}
