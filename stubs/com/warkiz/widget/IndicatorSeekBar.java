// Replacement for IndicatorSeekBar: a SeekBar (android:max/progress) that reports progress and touch
// tracking to its c_2 listener (a start, b progress, c stop; d, for tick sections, never comes: no ticks here).
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {
    public interface c_2 {
        void a(IndicatorSeekBar seekBar, int thumbPosOnTick);

        void b(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUser);

        void c(IndicatorSeekBar seekBar);

        void d(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUser);
    }

    public IndicatorSeekBar(Context context) {
        super(context);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekChangeListener(final c_2 listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.b(IndicatorSeekBar.this, progress, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.a(IndicatorSeekBar.this, getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.c(IndicatorSeekBar.this);
            }
        });
    }
}
