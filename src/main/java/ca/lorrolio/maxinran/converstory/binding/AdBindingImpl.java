/*
 * Binds a PurchaseViewModel to the ad layout, where a button calls buyAdFree when tapped and is
 * hidden once viewModel.adFreeOwned holds true. Setting the view model or a change in adFreeOwned
 * sets a bit in mDirtyFlags and requests a rebind. executeBindings then takes and clears those
 * bits, re-registers the observer on adFreeOwned and applies the button's visibility. The click
 * listener is installed only on passes that follow invalidateAll, which the constructor calls.
 */
package ca.lorrolio.maxinran.converstory.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;

import ca.lorrolio.maxinran.converstory.click.ItemClickListener;
import ca.lorrolio.maxinran.converstory.viewmodel.PurchaseViewModel;

import com.converstory.R;
import com.google.android.gms.ads.AdView;

public class AdBindingImpl extends AdBinding implements ItemClickListener.ItemClickCallback {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Gives the ad view slot 2 in the bindings array; slots 0 and 1, the container and the button,
   * have no entry here.
   */
  private static final SparseIntArray sViewsWithIds;

  private final Button mboundView1;

  private final View.OnClickListener mCallback1;

  /**
   * Bits: 0x1 adFreeOwned changed, 0x2 view model replaced, 0x4 full rebind; 0x8 and 0x10 appear
   * only on the local copy in executeBindings. Starting at -1 marks every bit dirty until
   * invalidateAll sets it to 0x4.
   */
  private long mDirtyFlags = -1L;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.ad, 2);
  }

  public AdBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Three slots: container, button, ad view.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private AdBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 1 is the number of observed values, with adFreeOwned as local field 0.
    super(bindingComponent, root, 1
        , (AdView) bindings[2]
        , (LinearLayout) bindings[0]
        );
    this.adContainer.setTag(null);
    this.mboundView1 = (Button) bindings[1];
    this.mboundView1.setTag(null);
    setRootTag(root);
    this.mCallback1 = new ItemClickListener(this, 1);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
      // Assigns rather than ORs, replacing any pending bits with 0x4, which lies inside the 0x7
      // mask and so refreshes every binding.
      mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Id 1 is the viewModel variable, the id setViewModel notifies.
    if (1 == variableId) {
      setViewModel((PurchaseViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelAdFreeOwned((LiveData<Boolean>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelAdFreeOwned(LiveData<Boolean> object, int fieldId) {
    // Only fieldId 0 sets bit 0x1 and returns true; other ids leave the flags alone.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(PurchaseViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    // Notifies with id 1, the same id setVariable maps to this setter.
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and clearing under the lock lets changes that arrive during this pass set fresh
      // bits for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int viewModelAdFreeOwnedGetValueViewGONEViewVISIBLE = 0;
    boolean viewModelAdFreeOwnedGetValue = false;
    LiveData<Boolean> viewModelAdFreeOwned = null;
    PurchaseViewModel viewModel = mViewModel;
    Boolean viewModelAdFreeOwnedGetValueJavaLangObjectNull = null;

    if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.adFreeOwned
                    viewModelAdFreeOwned = viewModel.adFreeOwned;
                }
                // Slot 0 matches case 0 in onFieldChange; registering null when there is no model
                // drops the observer on a previous model's value.
                updateLiveDataRegistration(0, viewModelAdFreeOwned);


                if (viewModelAdFreeOwned != null) {
                    // read viewModel.adFreeOwned.getValue()
                    viewModelAdFreeOwnedGetValueJavaLangObjectNull = viewModelAdFreeOwned.getValue();
                }


                // unbox viewModel.adFreeOwned.getValue(), null counts as false
                viewModelAdFreeOwnedGetValue = safeUnbox(viewModelAdFreeOwnedGetValueJavaLangObjectNull);
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelAdFreeOwnedGetValue) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read viewModel.adFreeOwned.getValue() ? View.GONE : View.VISIBLE
                viewModelAdFreeOwnedGetValueViewGONEViewVISIBLE = ((viewModelAdFreeOwnedGetValue) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
    }
    // Only full rebinds reinstall the listener, since mCallback1 never changes.
    if ((dirtyFlags & 0x4L) != 0) {
      this.mboundView1.setOnClickListener(mCallback1);
    }
    if ((dirtyFlags & 0x7L) != 0) {
      // Example: adFreeOwned holding true gives GONE; false, null or no view model gives VISIBLE.
      this.mboundView1.setVisibility(viewModelAdFreeOwnedGetValueViewGONEViewVISIBLE);
    }
  }
  // callback impls
  @Override
  public final void onItemClick(int sourceId, android.view.View view) {
        // localize variables for thread safety
        // viewModel
        PurchaseViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        // A null view model means the tap does nothing; otherwise buyAdFree runs whatever the
        // source id.
        if (viewModelJavaLangObjectNull) {
                viewModel.buyAdFree();
        }
  }
}
