/*
 * Declares the typed handle for the settings screen: caption, back and reset buttons, two
 * indicator seek bars with three text views, a spinner, six switches, and the PurchaseViewModel
 * the layout binds. The constructor only stores the views it is handed. SettingsBindingImpl
 * decides which mapped slot fills each field and binds just an extra purchase button, none of
 * these fields.
 */
package ca.lorrolio.maxinran.converstory.binding;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import ca.lorrolio.maxinran.converstory.viewmodel.PurchaseViewModel;

import com.warkiz.widget.IndicatorSeekBar;

public abstract class SettingsBinding extends ViewDataBinding {
  protected PurchaseViewModel mViewModel;

  public final Button backToSpeak;

  public final Button captionButton;

  public final Button resetSettings;

  public final IndicatorSeekBar seekbarListenDuration;

  public final IndicatorSeekBar seekbarRotationDelay;

  public final Spinner slideshowDelaySpinner;

  public final Switch swhContinuousListen;

  public final Switch swhEnableData;

  public final Switch swhKeepUp;

  public final Switch swhPhrase;

  public final Switch swhSafeSearch;

  public final Switch swhSlideshowClock;

  public final TextView textListenDuration;

  public final TextView textRotationDuration;

  public final TextView titleListenDuration;

  /**
   * Views arrive in field order, which is alphabetical by name; swapping two same-typed arguments,
   * such as two of the six switches, still compiles but fills the wrong field.
   */
  protected SettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button backToSpeak, Button captionButton, Button resetSettings,
      IndicatorSeekBar seekbarListenDuration, IndicatorSeekBar seekbarRotationDelay,
      Spinner slideshowDelaySpinner, Switch swhContinuousListen, Switch swhEnableData,
      Switch swhKeepUp, Switch swhPhrase, Switch swhSafeSearch, Switch swhSlideshowClock,
      TextView textListenDuration, TextView textRotationDuration, TextView titleListenDuration) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backToSpeak = backToSpeak;
    this.captionButton = captionButton;
    this.resetSettings = resetSettings;
    this.seekbarListenDuration = seekbarListenDuration;
    this.seekbarRotationDelay = seekbarRotationDelay;
    this.slideshowDelaySpinner = slideshowDelaySpinner;
    this.swhContinuousListen = swhContinuousListen;
    this.swhEnableData = swhEnableData;
    this.swhKeepUp = swhKeepUp;
    this.swhPhrase = swhPhrase;
    this.swhSafeSearch = swhSafeSearch;
    this.swhSlideshowClock = swhSlideshowClock;
    this.textListenDuration = textListenDuration;
    this.textRotationDuration = textRotationDuration;
    this.titleListenDuration = titleListenDuration;
  }

  /**
   * Implementations store the model, mark it dirty and request a rebind.
   */
  public abstract void setViewModel(PurchaseViewModel viewModel);
}
