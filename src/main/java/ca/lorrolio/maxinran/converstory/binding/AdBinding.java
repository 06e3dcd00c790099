/*
 * Declares the typed handle for the ad layout, holding the banner view, its container and the
 * purchase view model that the layout binds through setViewModel.
 */
package ca.lorrolio.maxinran.converstory.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.AdView;

import ca.lorrolio.maxinran.converstory.viewmodel.PurchaseViewModel;

public abstract class AdBinding extends ViewDataBinding {
  protected PurchaseViewModel mViewModel;

  public final AdView ad;

  public final LinearLayout adContainer;

  protected AdBinding(Object _bindingComponent, View _root, int _localFieldCount, AdView ad,
      LinearLayout adContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ad = ad;
    this.adContainer = adContainer;
  }

  /**
   * Implementations store the model, mark it dirty and request a rebind.
   */
  public abstract void setViewModel(PurchaseViewModel viewModel);
}
