/*
 * For each bound layout, checks that DataBindingUtil inflates its binding class, and that the
 * app's mapper refuses a view tagged for another layout or not tagged at all. A layout without a
 * binding maps to null.
 */
package ca.lorrolio.maxinran.converstory.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import ca.lorrolio.maxinran.converstory.DataBinderMapperImpl;

import com.converstory.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingMapperTest {
    // Each bound layout inflates to its binding; a view carrying another layout's tag, or none, is refused.
    @Test
    public void mapperBindsOwnTagsAndRejectsOthers() {
        // The app theme is applied so the layouts' theme attributes resolve during inflation.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // Parallel arrays: entry i of layouts, bindings and tags all belong to the same layout.
        int[] layouts = {R.layout.activity_main, R.layout.activity_web_view, R.layout.fragment_setting, R.layout.item_ad};
        String[] bindings = {"PlayerBindingImpl", "WebViewBindingImpl", "SettingsBindingImpl", "AdBindingImpl"};
        String[] tags = {"layout/activity_main_0", "layout/activity_web_view_0", "layout/fragment_setting_0", "layout/item_ad_0"};
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        for (int i = 0; i < layouts.length; i++) {
            assertEquals(bindings[i], DataBindingUtil.inflate(inflater, layouts[i], null, false).getClass().getSimpleName());
            View view = new View(inflater.getContext());
            // (i + 1) % length takes the next layout's tag and wraps at the end: layout 0 gets
            // layout 1's tag, and layout 3 gets layout 0's.
            view.setTag(tags[(i + 1) % tags.length]);
            try {
                mapper.getDataBinder(null, view, layouts[i]);
                fail("bound " + tags[(i + 1) % tags.length] + " as layout " + i);
            } catch (IllegalArgumentException expected) {
            }
            view.setTag(null);
            try {
                // An untagged view may fail with any RuntimeException, not only
                // IllegalArgumentException.
                mapper.getDataBinder(null, view, layouts[i]);
                fail("bound an untagged view");
            } catch (RuntimeException expected) {
            }
        }
        // item_image has no binding here, so the mapper returns null instead of throwing.
        assertNull(mapper.getDataBinder(null, new View(inflater.getContext()), R.layout.item_image));
    }
}
