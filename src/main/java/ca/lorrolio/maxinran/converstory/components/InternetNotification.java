/*
 * A text view whose show and hide only animate it through AnimationHelper, passing its own context
 * and itself.
 */
package ca.lorrolio.maxinran.converstory.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ca.lorrolio.maxinran.converstory.util.AnimationHelper;

/**
 * The network notice of the main screen; its text comes from the layout. It fades in on show()
 * and out on hide(), so the layout should start it invisible.
 */
public class InternetNotification extends AppCompatTextView {
    /**
     * Layout inflation calls the two-argument constructor, so this view can be declared in XML.
     */
    public InternetNotification(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        AnimationHelper.fadeIn(getContext(), this, 0);
    }

    public void hide() {
        AnimationHelper.fadeOut(getContext(), this, 0);
    }
}
