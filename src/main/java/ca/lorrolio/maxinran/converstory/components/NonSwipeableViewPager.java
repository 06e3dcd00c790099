package ca.lorrolio.maxinran.converstory.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * Custom non swipeable viewpager class
 */
public class NonSwipeableViewPager extends ViewPager
{
    public NonSwipeableViewPager(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        replaceScroller();
    }

    // swaps the pager's private scroller field for one with a fixed scroll duration
    private void replaceScroller()
    {
        try
        {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, new FixedScroller(getContext()));
        }
        catch (Exception e)
        {
            // On failure only the stack trace is printed, and the pager keeps its stock scroller.
            e.printStackTrace();
        }
    }

    /**
     * Stops the viewpager from intercepting swipes on the first page
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Never allow swiping from the first page
        if (getCurrentItem() == 0)
        {
            // Returning false leaves touches on the first page to child views instead of starting
            // a drag.
            return false;
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * Disables swiping on viewpager on the first page
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Never allow swiping from the first page
        if (getCurrentItem() == 0)
        {
            // The pager ignores its own touches on the first page too. On other pages swiping
            // works normally.
            return false;
        }

        return super.onTouchEvent(event);
    }

    static class FixedScroller extends Scroller
    {
        FixedScroller(Context context)
        {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration)
        {
            // The requested duration is ignored, so every scroll runs 350 ms with deceleration.
            super.startScroll(startX, startY, dx, dy, 350);
        }
    }
}
