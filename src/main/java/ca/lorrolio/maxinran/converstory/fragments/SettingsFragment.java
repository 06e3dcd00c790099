/*
 * Shows the settings page. onCreateView first loads every stored preference into fields through
 * PrefsHelper, then bindViews wires each control, and then applySettingsToViews pushes the loaded
 * values into the controls. Each switch, seek bar and the spinner writes its own key back to
 * storage as soon as it changes, so there is no separate save step. The reset button asks for
 * confirmation and then restores defaults, both in the controls and in storage, and sets the
 * translation target back to English. The host activity is kept from onAttach to onDetach and is
 * used only to return to page 0.
 */
package ca.lorrolio.maxinran.converstory.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.activities.MainActivity;
import ca.lorrolio.maxinran.converstory.binding.SettingsBinding;
import ca.lorrolio.maxinran.converstory.util.Logger;
import ca.lorrolio.maxinran.converstory.util.PrefsHelper;
import ca.lorrolio.maxinran.converstory.viewmodel.PurchaseViewModel;
import ca.lorrolio.maxinran.converstory.service.TranslationService;

import com.converstory.R;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends Fragment {
    private final String TAG = "SettingFragment";

    /**
     * Application context from MyApplication.getContext(), set in onCreateView before bindViews
     * runs. Every listener and putPref call below uses it, so none of them may run before
     * onCreateView.
     */
    private Context context;

    private TextView listenDurationText, rotationDurationText, titleListenDuration;
    private IndicatorSeekBar listenDurationSeekBar, rotationDelaySeekBar;
    private Switch safeSearchSwitch, keepUpSwitch, continuousListenSwitch, phraseSwitch, enableDataSwitch, slideshowClockSwitch;
    private Button captionButton;

    /**
     * Working copy of the stored settings. onCreateView fills it from PrefsHelper, resetSettings
     * overwrites it with defaults, and applySettingsToViews pushes it into the controls. The
     * control listeners write to storage directly and do not update these fields.
     */
    private boolean safeSearch, phrase, keepUp, continuousListen, caption, enableData, enableSlideshowClock;
    private int listenDuration, rotationDelay;
    /**
     * Holds the spinner label string itself, such as "30s", not an index. bindViews and
     * resetSettings look it up in R.array.slideshow_delay_options.
     */
    private String slideshowDelay;

    /**
     * Set in onAttach and cleared in onDetach. Only onBackClicked uses it.
     */
    private MainActivity mainActivity;

    public SettingsFragment() {

    }

    /**
     * Runs after the fields are loaded, because the spinner selection below reads slideshowDelay
     * and the adapter needs context.
     */
    private void bindViews(View view) {
        safeSearchSwitch = view.findViewById(R.id.swh_safe_search);
        continuousListenSwitch = view.findViewById(R.id.swh_continuous_listen);
        phraseSwitch = view.findViewById(R.id.swh_phrase);
        keepUpSwitch = view.findViewById(R.id.swh_keep_up);
        captionButton = view.findViewById(R.id.caption_button);
        enableDataSwitch = view.findViewById(R.id.swh_enable_data);
        slideshowClockSwitch = view.findViewById(R.id.swh_slideshow_clock);

        titleListenDuration = view.findViewById(R.id.title_listenDuration);
        listenDurationText = view.findViewById(R.id.text_listenDuration);
        listenDurationSeekBar = view.findViewById(R.id.seekbar_listenDuration);
        rotationDelaySeekBar = view.findViewById(R.id.seekbar_rotationDelay);
        rotationDurationText = view.findViewById(R.id.text_rotationDuration);

        Button resetButton = view.findViewById(R.id.reset_settings);
        resetButton.setOnClickListener(v -> onResetClicked(v));
        Button backButton = view.findViewById(R.id.back_to_speak);
        backButton.setOnClickListener(v -> onBackClicked(v));

        safeSearchSwitch.setOnCheckedChangeListener((button, isChecked) -> onSafeSearchChanged(button, isChecked));
        phraseSwitch.setOnCheckedChangeListener((button, isChecked) -> onPhraseChanged(button, isChecked));
        keepUpSwitch.setOnCheckedChangeListener((button, isChecked) -> onKeepUpChanged(button, isChecked));
        continuousListenSwitch.setOnCheckedChangeListener((button, isChecked) -> onContinuousListenChanged(button, isChecked));
        // Opens the language dialog instead of toggling a local value. The "caption" pref is not
        // written here.
        captionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TranslationService.instance.showLanguageDialog(getActivity(), null);
            }
        });

        // fromUserTouch is ignored, so programmatic setProgress calls, such as those from
        // applySettingsToViews, also store the value. The label shows whole seconds: progress 5
        // gives "5s".
        listenDurationSeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar, int thumbPosOnTick) {

            }

            @Override
            public void onProgressChanged(IndicatorSeekBar indicatorSeekBar, int progress, float progressFloat, boolean fromUserTouch) {
                PrefsHelper.putPref(context, "listenDuration", progress);
                listenDurationText.setText(progress + "s");
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {

            }
        });

        // Same pattern as the listen-duration bar, storing under "rotationDelay" and updating the
        // rotation label.
        rotationDelaySeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar, int thumbPosOnTick) {

            }

            @Override
            public void onProgressChanged(IndicatorSeekBar indicatorSeekBar, int progress, float progressFloat, boolean fromUserTouch) {
                PrefsHelper.putPref(context, "rotationDelay", progress);
                rotationDurationText.setText(progress + "s");
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {

            }
        });

        enableDataSwitch.setOnCheckedChangeListener((button, isChecked) -> onEnableDataChanged(button, isChecked));

        Spinner spinner = view.findViewById(R.id.slideshow_delay_spinner);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.slideshow_delay_options, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        // The adapter is built from the same string array, so a list position maps directly to its
        // label. indexOf returns -1 when the stored string is not one of the options.
        List options = Arrays.asList(getResources().getStringArray(R.array.slideshow_delay_options));
        spinner.setSelection(options.indexOf(slideshowDelay));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the label text, such as "30s", in the same form that setSelection above
                // looks up on the next load.
                String shortText = (String) options.get(position);
                PrefsHelper.putPref(context, "slideshowDelay", shortText);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        slideshowClockSwitch.setOnCheckedChangeListener((button, isChecked) -> onSlideshowClockChanged(button, isChecked));
    }

    /**
     * Settings are reset only on OK. Cancel, or dismissing the cancelable dialog, leaves every
     * setting as it is.
     */
    private void onResetClicked(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("WARNING");
        builder.setMessage("All the settings will be reset to default");
        builder.setCancelable(true);
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetSettings();
            }
        });

        builder.show();
    }

    private void onBackClicked(View view) {
        // mainActivity is cleared in onDetach, so a click after that does nothing.
        if (mainActivity != null)
            mainActivity.showPage(0);
    }

    private void onSafeSearchChanged(CompoundButton button, boolean isChecked) {
        PrefsHelper.putPref(context, "safeSearch", isChecked);
    }

    private void onPhraseChanged(CompoundButton button, boolean isChecked) {
        PrefsHelper.putPref(context, "phrase", isChecked);
    }

    private void onKeepUpChanged(CompoundButton button, boolean isChecked) {
        PrefsHelper.putPref(context, "keepUp", isChecked);
    }

    /**
     * While continuous listening is on, the listen-duration bar is disabled and its title and
     * value labels take the disabled color. Turning it off re-enables the bar and restores the
     * primary-dark title and primary value colors.
     */
    private void onContinuousListenChanged(CompoundButton button, boolean isChecked) {
        PrefsHelper.putPref(context, "continuousListen", isChecked);
        if (isChecked) {
            listenDurationSeekBar.setEnabled(false);
            titleListenDuration.setTextColor(ContextCompat.getColor(context, R.color.colorTextDisabled));
            listenDurationText.setTextColor(ContextCompat.getColor(context, R.color.colorTextDisabled));
        } else {
            listenDurationSeekBar.setEnabled(true);
            titleListenDuration.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            listenDurationText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
    }

    private void onEnableDataChanged(CompoundButton button, boolean isChecked) {
        // The pref is written first. updateNetworkStatus takes no argument, so keep this order if it
        // reads the stored value.
        PrefsHelper.putPref(context, "enableData", isChecked);
        MyApplication.updateNetworkStatus();
    }

    private void onSlideshowClockChanged(CompoundButton button, boolean isChecked) {
        PrefsHelper.putPref(context, "enableSlideshowClock", isChecked);
    }

    /**
     * The fields are set first, then applySettingsToViews flips the controls, which can fire their
     * listeners, then the spinner is reset, and then every key is written explicitly. The explicit
     * writes also cover "caption", which has no control listener here, and any key whose control
     * did not change.
     */
    private void resetSettings() {
        safeSearch = true;
        phrase = true;
        keepUp = true;
        continuousListen = false;
        caption = true;
        listenDuration = 3;
        rotationDelay = 3;
        enableData = false;
        enableSlideshowClock = true;
        slideshowDelay = "30s";
        applySettingsToViews();
        // This runs only from the reset dialog, which is opened from a button in the inflated
        // view, so getView() refers to that view.
        Spinner spinner = getView().findViewById(R.id.slideshow_delay_spinner);
        spinner.setSelection(Arrays.asList(getResources().getStringArray(R.array.slideshow_delay_options)).indexOf(slideshowDelay));
        PrefsHelper.putPref(context, "safeSearch", true);
        PrefsHelper.putPref(context, "phrase", true);
        PrefsHelper.putPref(context, "keepUp", true);
        PrefsHelper.putPref(context, "continuousListen", false);
        PrefsHelper.putPref(context, "listenDuration", 3);
        PrefsHelper.putPref(context, "caption", true);
        PrefsHelper.putPref(context, "rotationDelay", 3);
        PrefsHelper.putPref(context, "enableData", false);
        PrefsHelper.putPref(context, "enableSlideshowClock", true);
        PrefsHelper.putPref(context, "slideshowDelay", "30s");
        TranslationService.instance.setTargetLanguage(TranslationService.Language.ENGLISH);
    }

    /**
     * There is only a disabling branch for continuousListen; re-enabling depends on
     * onContinuousListenChanged. For example, when reset turns a checked continuous-listen switch
     * to false, its listener fires and re-enables the bar with the primary colors.
     */
    private void applySettingsToViews() {
        listenDurationText.setText(listenDuration + "s");
        rotationDurationText.setText(rotationDelay + "s");
        safeSearchSwitch.setChecked(safeSearch);
        phraseSwitch.setChecked(phrase);
        keepUpSwitch.setChecked(keepUp);
        continuousListenSwitch.setChecked(continuousListen);
        listenDurationSeekBar.setProgress(listenDuration);
        if(continuousListen)
        {
            listenDurationSeekBar.setEnabled(false);
            titleListenDuration.setTextColor(ContextCompat.getColor(context, R.color.colorTextDisabled));
            listenDurationText.setTextColor(ContextCompat.getColor(context, R.color.colorTextDisabled));
        }
        rotationDelaySeekBar.setProgress(rotationDelay);
        enableDataSwitch.setChecked(enableData);
        slideshowClockSwitch.setChecked(enableSlideshowClock);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast assumes the host is a MainActivity; any other Activity host throws
        // ClassCastException.
        if (context instanceof Activity) {
            mainActivity = (MainActivity) context;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The factory ignores modelClass and always builds a PurchaseViewModel from the
        // application, so it is only suitable for requesting that class.
        ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                //noinspection unchecked
                return (T) new PurchaseViewModel(requireActivity().getApplication());
            }
        };

        // Scoped to the activity, so any other requester using this activity as owner gets the
        // same instance. The binding exposes it to the layout.
        PurchaseViewModel vm = new ViewModelProvider(requireActivity(),
                factory).get(PurchaseViewModel.class);
        SettingsBinding binding =
                DataBindingUtil.inflate(inflater,
                        R.layout.fragment_setting, container, false);
        binding.setLifecycleOwner(this);
        binding.setViewModel(vm);
        View view = binding.getRoot();
        // Must be set before the preference reads below and before bindViews.
        context = MyApplication.getContext();
        // Booleans go through toString and parseBoolean, so a stored Boolean true or the string
        // "true" both give true, and any other value gives false.
        safeSearch = Boolean.parseBoolean(PrefsHelper.getPref(context, "safeSearch", true).toString());
        phrase = Boolean.parseBoolean(PrefsHelper.getPref(context, "phrase", true).toString());
        keepUp = Boolean.parseBoolean(PrefsHelper.getPref(context, "keepUp", true).toString());
        continuousListen = Boolean.parseBoolean(PrefsHelper.getPref(context, "continuousListen", false).toString());
        // Integers are cast directly, so the stored value must unbox as an Integer. Both bars
        // default to 3 seconds.
        listenDuration = (int) PrefsHelper.getPref(context, "listenDuration", 3);
        rotationDelay = (int) PrefsHelper.getPref(context, "rotationDelay", 3);
        enableData = Boolean.parseBoolean(PrefsHelper.getPref(context, "enableData", false).toString());
        caption = Boolean.parseBoolean(PrefsHelper.getPref(context, "caption", true).toString());
        slideshowDelay = PrefsHelper.getPref(context, "slideshowDelay", "30s").toString();
        enableSlideshowClock =  Boolean.parseBoolean(PrefsHelper.getPref(context, "enableSlideshowClock", true).toString());

        // Listeners are attached before applySettingsToViews sets the controls, so setting the
        // initial state can fire them and write the loaded values back to storage.
        bindViews(view);
        applySettingsToViews();
        Logger.logVerbose(TAG, "arrived.");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logVerbose(TAG, "On Destory.");
    }
}
