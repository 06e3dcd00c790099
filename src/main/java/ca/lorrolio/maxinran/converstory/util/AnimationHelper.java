/*
 * Static helpers that convert dp to pixels and fade views in or out with the fadein and fadeout
 * animation resources, after an optional start delay.
 */
package ca.lorrolio.maxinran.converstory.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.converstory.R;

public class AnimationHelper {
    /**
     * applyDimension scales dp by the display density, and the cast truncates the result; for
     * example, 10 dp at density 1.5 gives 15, and 3 dp at 1.5 gives 4.5, which becomes 4.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void fadeIn(Context context, View view, long startOffset) {
        // A view still fading out stays VISIBLE until its animation ends, so calling fadeIn during
        // that time does nothing.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }

        // The view is made visible before the animation starts so that it is drawn while the
        // animation runs.
        view.setVisibility(View.VISIBLE);

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadein);

        // The offset delays the start of the animation in milliseconds, while the view is already
        // visible.
        anim.setStartOffset(startOffset);

        view.startAnimation(anim);
    }

    public static void fadeOut(Context context, View view, long startOffset) {
        // Only a VISIBLE view fades; INVISIBLE and GONE views are left as they are.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadeout);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the view's space in the layout, unlike GONE, so hiding it does
                // not shift its neighbours.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        anim.setStartOffset(startOffset);

        view.startAnimation(anim);
    }
}
