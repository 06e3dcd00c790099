/*
 * Builds a compound view with a play button, a speak button and three labels, shown in one of two
 * states that each hide themselves on a timer. showPressState shows play, swaps the press and
 * swipe labels every ten seconds through a handler, and hides the view after twenty seconds.
 * showSpeakState shows speak with one fixed label and hides after thirty seconds. hide stops the
 * label cycle and makes the view invisible while it keeps its layout space. A listener set from
 * outside is told when play is clicked.
 */
package ca.lorrolio.maxinran.converstory.components;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.converstory.R;

public class Action extends LinearLayout
{
    private final TextView speakLabel;
    private final TextView pressLabel;
    private final TextView swipeLabel;
    private final ImageButton playButton;
    private final ImageButton speakButton;
    private final ViewGroup labelContainer;
    /**
     * Milliseconds between label swaps while the press state is shown.
     */
    private final int cycleDelay = 10000;
    private final Handler handler;
    private final Runnable cycleRunnable;

    /**
     * True only while the press state is up, so repeated showPressState calls do not restart its
     * cycle and timer.
     */
    private boolean showing = false;

    private PlayClickListener playClickListener;

    private final long speakTimeout = 30000; // auto-hide delay

    private final long pressTimeout = 20000; // auto-hide delay

    /**
     * Only onFinish acts: it hides the view once speakTimeout has passed since start.
     */
    private CountDownTimer speakTimer =  new CountDownTimer(speakTimeout, speakTimeout)
            {
                public void onTick(long millisUntilFinished)
                {
                }

                public void onFinish()
                {
                    hide();
                }
            };

    /**
     * Only onFinish acts: it hides the view once pressTimeout has passed since start.
     */
    private CountDownTimer pressTimer =  new CountDownTimer(pressTimeout, pressTimeout)
    {
        public void onTick(long millisUntilFinished)
        {
        }

        public void onFinish()
        {
            hide();
        }
    };

    public Action(Context context, @Nullable AttributeSet attributeSet)
    {
        super(context, attributeSet);

        LayoutInflater.from(context).inflate(R.layout.component_actions, this);

        // animate layout changes when switching between the play and speak buttons
        setLayoutTransition(new LayoutTransition());
        getLayoutTransition().enableTransitionType(LayoutTransition.APPEARING);
        getLayoutTransition().enableTransitionType(LayoutTransition.DISAPPEARING);
        getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        playButton = findViewById(R.id.play_button);
        speakButton = findViewById(R.id.speak_button);
        playButton.setOnClickListener((v) -> onPlayClicked(v));

        // cycle through action labels
        labelContainer = findViewById(R.id.action_label);
        labelContainer.setLayoutTransition(new LayoutTransition());
        labelContainer.getLayoutTransition().enableTransitionType(LayoutTransition.APPEARING);
        labelContainer.getLayoutTransition().enableTransitionType(LayoutTransition.DISAPPEARING);

        pressLabel = findViewById(R.id.action_label_press);
        speakLabel = findViewById(R.id.action_label_speak);
        swipeLabel = findViewById(R.id.action_label_swipe);

        // Bound to the looper of the thread that builds the view, so cycleRunnable runs on that
        // thread.
        handler = new Handler();
        cycleRunnable = () -> onCycleTick();
    }

    private void onPlayClicked(View view)
    {
        if(playClickListener != null)
            playClickListener.onPlayClick();
    }

    public interface PlayClickListener
    {
        void onPlayClick();
    }

    private void onCycleTick()
    {
        cycleLabels();
    }

    /**
     * Alternates between the press and swipe labels, with speak kept hidden: press visible leads
     * to swipe, and swipe leads back to press. It re-posts itself, so the cycle runs until a
     * removeCallbacks in hide, showPressState or showSpeakState.
     */
    private void cycleLabels()
    {
        if(pressLabel.getVisibility() == View.VISIBLE)
        {
            pressLabel.setVisibility(View.INVISIBLE);
            speakLabel.setVisibility(View.INVISIBLE);
            swipeLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            speakLabel.setVisibility(View.INVISIBLE);
            swipeLabel.setVisibility(View.INVISIBLE);
            pressLabel.setVisibility(View.VISIBLE);
        }
        handler.postDelayed(cycleRunnable, cycleDelay);
    }

    public void hide()
    {
        showing = false;
        handler.removeCallbacks(cycleRunnable);
        setVisibility(View.INVISIBLE);
    }

    public void showPressState()
    {
        if(!showing)
        {
            // Removing first leaves a single pending cycle, so the first swap comes ten seconds
            // after this call.
            handler.removeCallbacks(cycleRunnable);
            handler.postDelayed(cycleRunnable, cycleDelay);
            playButton.setVisibility(View.VISIBLE);
            speakButton.setVisibility(View.GONE);
            setVisibility(View.VISIBLE);
            speakLabel.setVisibility(View.INVISIBLE);
            swipeLabel.setVisibility(View.INVISIBLE);
            pressLabel.setVisibility(View.VISIBLE);

            showing = true;

            // Both timers are cancelled so that only the twenty-second press timer can hide the
            // view.
            speakTimer.cancel();
            pressTimer.cancel();

            pressTimer.start();
        }
    }

    public void showSpeakState()
    {
        if(showing)
        {
            // Clearing the flag lets a later showPressState run its setup again.
            showing = false;
        }

        // Stops the label cycle, since the speak state shows one fixed label.
        handler.removeCallbacks(cycleRunnable);

        pressTimer.cancel();
        speakTimer.cancel();

        speakTimer.start();

        playButton.setVisibility(View.GONE);
        speakButton.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);

        pressLabel.setVisibility(View.INVISIBLE);
        swipeLabel.setVisibility(View.INVISIBLE);
        speakLabel.setVisibility(View.VISIBLE);
    }

    public void setOnPlayButtonClickListener(PlayClickListener listener)
    {
        this.playClickListener = listener;
    }
}
