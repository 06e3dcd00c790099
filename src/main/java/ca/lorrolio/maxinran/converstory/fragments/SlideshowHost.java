/*
 * Hosts the slideshow page. In onAttach it takes the activity-scoped MainViewModel and observes
 * the playback state, immersive flag, items, selected entry, status text and ad visibility. Each
 * of these is routed to a handler that drives the ImageRotator, the Action controls, the caption,
 * and casting through MainActivity. Speech events arrive as local broadcasts. SpeechReceiver is
 * registered in onResume and unregistered in onPause, and it turns those events into view model
 * updates. The pager shows results through a ResultsAdapter built in onAttach, so onAttach must
 * run before onCreateView.
 */
package ca.lorrolio.maxinran.converstory.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.activities.MainActivity;
import ca.lorrolio.maxinran.converstory.adapters.ResultsAdapter;
import ca.lorrolio.maxinran.converstory.components.Action;
import ca.lorrolio.maxinran.converstory.components.DialogHelper;
import ca.lorrolio.maxinran.converstory.model.SearchItem;
import ca.lorrolio.maxinran.converstory.model.SearchQuery;
import ca.lorrolio.maxinran.converstory.service.ImageRotator;
import ca.lorrolio.maxinran.converstory.service.TranslationService;
import ca.lorrolio.maxinran.converstory.util.AnimationHelper;
import ca.lorrolio.maxinran.converstory.util.Logger;
import ca.lorrolio.maxinran.converstory.util.VisibilityTextWatcher;
import ca.lorrolio.maxinran.converstory.viewmodel.MainViewModel;

import com.converstory.R;

import java.util.ArrayList;

public class SlideshowHost extends Fragment {
    private final String tag = "SpeakFragment";
    /**
     * Obtained in onAttach from the activity scope. Every handler here reads or writes shared
     * state through it.
     */
    public MainViewModel viewModel;
    /**
     * Created in onAttach and attached to the pager in onCreateView.
     */
    private ResultsAdapter resultsAdapter;
    /**
     * Created in onAttach with this fragment. It is started on PLAYING, stopped on PAUSED, on
     * DISABLED and in onDestroy, and resumed on each accepted new result.
     */
    private ImageRotator imageRotator;
    private MainActivity mainActivity;
    private Action actionView;
    private ViewPager2 resultsPager;
    private TextView caption;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * A new instance is built on every registerSpeechReceiver call. This field holds the latest
     * one so onPause can unregister it.
     */
    private SpeechReceiver speechReceiver;

    public SlideshowHost() {
        // Required empty public constructor
    }

    private void bindViews(View view) {
        actionView = view.findViewById(R.id.component_actions);
        resultsPager = view.findViewById(R.id.results_pager);
        caption = view.findViewById(R.id.caption);
    }

    /**
     * Uses mainActivity, so it is valid only while the fragment is attached.
     */
    private void hideSystemUi(){
        mainActivity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void onPlaybackStateChanged(MainViewModel.PlaybackState value) {
        switch (value) {
            case PLAYING:
                onPlaying();
                break;
            case PAUSED:
                onPaused();
                break;
            case DISABLED:
                onDisabled();
                break;
        }
    }

    /**
     * state is the immersive flag. true hides the system UI and moves the caption to translationY
     * 0 in 100 ms. false shows the system UI and, after a 300 ms delay, moves the caption up to
     * -65 dp, also in 100 ms.
     */
    private void animateControls(Context context, Boolean state)
    {
        ObjectAnimator animation = null;
        if(state){
            hideSystemUi();
            animation = ObjectAnimator.ofFloat(caption, "translationY", AnimationHelper.dpToPx(context, 0));
            animation.setDuration(100);
            animation.setInterpolator(new DecelerateInterpolator());
        }
        else{
            showSystemUi();
            animation = ObjectAnimator.ofFloat(caption, "translationY", AnimationHelper.dpToPx(context, -65));
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setStartDelay(300);
            animation.setDuration(100);
        }
        animation.start();
    }

    private void showResults(ArrayList<SearchItem> results) {

        // An empty list returns before notifying the adapter or scrolling, so scrollToLatest never
        // targets index -1.
        if (results.size() == 0)
            return;
        resultsAdapter.notifyDataSetChanged();
        scrollToLatest(results);
        // Called on every non-empty update. The premium upgrade prompt appears only when
        // checkIntro calls onDone.
        TranslationService.instance.checkIntro(mainActivity, new TranslationService.Callback() {
            @Override
            public void onDone() {
               DialogHelper.showPremiumUpgrade(mainActivity);
            }
        });
    }

    private void onNewResult(SearchItem result) {
        if (result != null) {
            Logger.logDebug("ImageSearch", "Current Result:" + result.toString());
            // Casting needs high-res mode and a result type other than 0 or 3. The banner is shown
            // for every type except 3.
            if (MyApplication.isHighRes() && result.getType() != 3 && result.getType() != 0) {
                mainActivity.castSlide(result);
            }

            MyApplication.appOpenManager.setBannerVisible(result.getType() != 3);
        }
    }

    /**
     * The caption follows the status text. When translate accepts the text, the caption is left
     * unchanged until the callback runs. The callback applies the translation only if it still
     * matches the current status text, so a result for an older caption is dropped.
     */
    private void onCaptionChanged(String value) {
        TextView captionView = caption;
        boolean sentToTranslation = false;
        if (captionView != null) {
            sentToTranslation = TranslationService.instance.translate(value, new TranslationService.TranslationCallback() {
                @Override
                public void onResult(TranslationService.Translation translation) {
                    if (translation.matches(viewModel.getStatusText().getValue())) {
                        captionView.setText(translation.getDisplayText());
                        if (MyApplication.isHighRes())
                            mainActivity.castText(translation.getDisplayText());
                    }
                }
            });
            // Show the untranslated caption when no translation was started
            if (!sentToTranslation)
                captionView.setText(value);
        }
        // Runs even when the caption view is null, so casting still gets the raw text whenever no
        // translation was started.
        if (!sentToTranslation && MyApplication.isHighRes())
            mainActivity.castText(value);
    }


    //region Action Handling Region
    private void onAdVisibilityChanged(Boolean value) {
        // When the ad is visible, the controls are hidden whatever the state. When the ad is
        // hidden, the press state is restored only if playback is paused; other states leave the
        // controls untouched.
        MainViewModel.PlaybackState state = viewModel.getPlaybackState().getValue();
        if (actionView != null) {
            if (value)
                actionView.hide();
            else if (state == MainViewModel.PlaybackState.PAUSED)
                actionView.showPressState();
        }
    }

    private void onPlayClicked() {
        viewModel.setPlaybackState(MainViewModel.PlaybackState.PLAYING);
    }

    private void onDisabled() {
        imageRotator.stop();
        actionView.hide();
    }

    /**
     * The press state is held back while an ad is visible; onAdVisibilityChanged shows it once the
     * ad is hidden.
     */
    private void onPaused() {
        imageRotator.stop();
        if (!viewModel.getAdVisible().getValue())
            actionView.showPressState();
    }

    private void onPlaying() {
        if (imageRotator != null)
            imageRotator.start();
        if (actionView != null)
            actionView.showSpeakState();
    }

    //endregion
    private void registerSpeechReceiver() {
        // The five actions registered here match the cases handled in SpeechReceiver. Any
        // exception during registration is only printed.
        try {
            IntentFilter intentFilter = new IntentFilter();
            speechReceiver = new SpeechReceiver();
            localBroadcastManager = LocalBroadcastManager.getInstance(MyApplication.getContext());
            intentFilter.addAction("ca.lorrolio.maxinran.converstory.SPEECH_READY");
            intentFilter.addAction("ca.lorrolio.maxinran.converstory.SPEECH_BEGIN");
            intentFilter.addAction("ca.lorrolio.maxinran.converstory.SPEECH_PAUSE");
            intentFilter.addAction("ca.lorrolio.maxinran.converstory.NEW_RESULT");
            intentFilter.addAction("ca.lorrolio.maxinran.converstory.UPDATE_CAPTION");

            localBroadcastManager.registerReceiver(speechReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSystemUi(){
        mainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Landscape hides the system UI and sets the caption height to 45 dp; portrait shows the
     * system UI and uses 70 dp. The cast requires the caption's parent to be a RelativeLayout.
     */
    private void applyLandscapeLayout(){
        hideSystemUi();
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams)caption.getLayoutParams();
        params.height = AnimationHelper.dpToPx(mainActivity, 45);
        caption.setLayoutParams(params);
    }

    private void applyPortraitLayout(){
        showSystemUi();
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams)caption.getLayoutParams();
        params.height = AnimationHelper.dpToPx(mainActivity, 70);
        caption.setLayoutParams(params);
    }

    private void scrollToLatest(ArrayList<SearchItem> results) {
        // false jumps to the last page without smooth scrolling. For example, five results select
        // index 4.
        resultsPager.setCurrentItem(results.size() - 1, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.logVerbose(tag, "On Pause.");
        // This balances the registration in onResume, which builds a new receiver on every call.
        localBroadcastManager.unregisterReceiver(speechReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logVerbose(tag, "On Resume.");
        registerSpeechReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.logVerbose(tag, "On Start.");
    }

    @Override
    public void onStop() {
        Logger.logVerbose(tag, "On Stop.");
        super.onStop();
    }


    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        Logger.logVerbose(tag, "onConfigurationChanged");
        // Any orientation other than landscape takes the portrait layout. The orientation is
        // stored in the view model in both cases.
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyLandscapeLayout();
            Logger.logVerbose(tag, "changed to landscape.");
        }
        else {
            applyPortraitLayout();
            Logger.logVerbose(tag, "changed to portrait.");
        }
        viewModel.setOrientation(config.orientation);
    }


    public void loadSlide(SearchItem item) {
        mainActivity.loadSlideImage(item);
    }

    /**
     * Setting the ad flag triggers onAdVisibilityChanged, which hides the action controls.
     */
    public void showAd(SearchItem item) {
        loadSlide(item);
        viewModel.setAdVisible(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            mainActivity = (MainActivity) context;
            // Observers are added here rather than in onCreateView, so they are owned by the
            // activity or the requireActivity() owner instead of the fragment view.
            viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
            viewModel.getPlaybackState().observe(requireActivity(), state -> onPlaybackStateChanged(state));
            viewModel.getImmersive().observe(mainActivity, value -> animateControls(context, value));
            viewModel.getItems().observe(mainActivity, results -> showResults(results));
            viewModel.getSelectedEntry().observe(mainActivity, item -> onNewResult(item));
            viewModel.getStatusText().observe(mainActivity, value -> onCaptionChanged(value));
            resultsAdapter = new ResultsAdapter(this, viewModel);
            viewModel.setOrientation(mainActivity.getResources().getConfiguration().orientation);
            // With a slideshow delay of "Never", a backdrop item is added to the items.
            if (MyApplication.getSlideshowDelay().equals("Never")) {
                viewModel.addItem(new SearchItem(R.drawable.backdrop));
            }
            imageRotator = new ImageRotator(this);
            viewModel.getAdVisible().observe(mainActivity, visible -> onAdVisibilityChanged(visible));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_speak, container, false);
        bindViews(view);
        caption.addTextChangedListener(new VisibilityTextWatcher(getContext(), caption));
        // resultsAdapter was created in onAttach, which has already run.
        resultsPager.setAdapter(resultsAdapter);
        resultsPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Scrolling the pager pauses playback and clears the caption; the flag holds until
                // the pager is idle again.
                viewModel.setScrolling(state != ViewPager2.SCROLL_STATE_IDLE);
                super.onPageScrollStateChanged(state);
                viewModel.setPlaybackState(MainViewModel.PlaybackState.PAUSED);
                viewModel.setStatusText("");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                viewModel.setCurrentIndex(position);
                updateBannerVisibility(position);
            }

            // Applies only when the pager holds a ResultsAdapter. View type 1 turns the banner
            // off, and every other type turns it on.
            private void updateBannerVisibility(int position) {
                if (resultsPager.getAdapter() instanceof ResultsAdapter) {

                    // Update the shared flag from the view type of the selected page
                    int viewType = resultsPager.getAdapter().getItemViewType(position);

                    MyApplication.appOpenManager.setBannerVisible(viewType != 1);
                }
            }
        });
        actionView.setOnPlayButtonClickListener(() -> onPlayClicked());

        Logger.logInfo(tag, "arrived");
        return view;
    }

    @Override
    public void onDestroy() {
        Logger.logVerbose(tag, "On Destroy.");
        super.onDestroy();
        // imageRotator is set only in onAttach, so this expects the fragment to have been attached
        // to an Activity.
        imageRotator.stop();
    }


    /**
     * An inner class, so it can reach viewModel, actionView and imageRotator. READY and PAUSE both
     * mark speech as stopped, and BEGIN marks it as started.
     */
    class SpeechReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "ca.lorrolio.maxinran.converstory.SPEECH_READY":
                        viewModel.setSpeaking(false);
                        break;
                    case "ca.lorrolio.maxinran.converstory.SPEECH_BEGIN":
                        viewModel.setSpeaking(true);
                        break;
                    case "ca.lorrolio.maxinran.converstory.SPEECH_PAUSE":
                        viewModel.setSpeaking(false);
                        break;
                    case "ca.lorrolio.maxinran.converstory.NEW_RESULT":
                        Bundle bundle = intent.getExtras();
                        // A new result is accepted only when the intent has extras and playback is
                        // PLAYING; otherwise it is dropped. When accepted, the entry is added, the
                        // rotator is resumed and the controls are hidden.
                        if (bundle != null && viewModel.getPlaybackState().getValue() == MainViewModel.PlaybackState.PLAYING) {
                            SearchQuery result = (SearchQuery) bundle.getSerializable("result");
                            viewModel.addEntry(result);
                            Logger.logDebug("Keywords", "Obtained Image Results: " + result.toString());
                            imageRotator.resume();
                            actionView.hide();
                            if (MyApplication.isHighRes()) {
                                // In high-res mode the newest entry, the last one in getEntries,
                                // is loaded as a slide. The return ends handling just as the break
                                // would.
                                ArrayList<SearchQuery> queries = viewModel.getEntries().getValue();
                                SearchItem item = new SearchItem(queries.get(queries.size() - 1));
                                loadSlide(item);
                                return;
                            }
                        }
                        break;
                    case "ca.lorrolio.maxinran.converstory.UPDATE_CAPTION":
                        String captionText = intent.getStringExtra("caption");
                        // The status text is always updated, even when empty. Only non-empty text
                        // while PLAYING hides the controls, marks speech as started and records
                        // user activity on the rotator.
                        viewModel.setStatusText(captionText);
                        if (!captionText.isEmpty() && viewModel.getPlaybackState().getValue() == MainViewModel.PlaybackState.PLAYING) {
                            actionView.hide();
                            viewModel.setSpeaking(true);
                            imageRotator.markUserActivity();
                        }
                        break;
                }
            }
        }
    }
}
