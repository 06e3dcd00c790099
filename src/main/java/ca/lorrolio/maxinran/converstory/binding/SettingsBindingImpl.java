/*
 * Binds a PurchaseViewModel to the settings layout. The only bound view besides the root is a
 * button that calls buyAdFree and is hidden once viewModel.adFreeOwned holds true. The other
 * fifteen widgets are only mapped from the view tree into the base fields. Setting the view model
 * or an adFreeOwned change sets a bit and requests a rebind. executeBindings takes and clears the
 * bits, re-registers the observer and applies visibility, and it installs the listener on full
 * rebinds.
 */
package ca.lorrolio.maxinran.converstory.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;

import ca.lorrolio.maxinran.converstory.click.ItemClickListener;
import ca.lorrolio.maxinran.converstory.viewmodel.PurchaseViewModel;

import com.converstory.R;
import com.warkiz.widget.IndicatorSeekBar;

public class SettingsBindingImpl extends SettingsBinding implements ItemClickListener.ItemClickCallback {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Fixes the slots of the fifteen widgets with ids at 2 to 16; slots 0 and 1, the scroll view and
   * the purchase button, have no entry here.
   */
  private static final SparseIntArray sViewsWithIds;

  private final ScrollView mboundView0;

  private final Button mboundView1;

  private final View.OnClickListener mCallback3;

  /**
   * Bits: 0x1 adFreeOwned changed, 0x2 view model replaced, 0x4 full rebind; 0x8 and 0x10 appear
   * only on the local copy. Starting at -1 marks every bit dirty.
   */
  private long mDirtyFlags = -1L;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.swh_safe_search, 2);
    sViewsWithIds.put(R.id.swh_phrase, 3);
    sViewsWithIds.put(R.id.swh_keep_up, 4);
    sViewsWithIds.put(R.id.swh_continuous_listen, 5);
    sViewsWithIds.put(R.id.caption_button, 6);
    sViewsWithIds.put(R.id.title_listenDuration, 7);
    sViewsWithIds.put(R.id.text_listenDuration, 8);
    sViewsWithIds.put(R.id.seekbar_listenDuration, 9);
    sViewsWithIds.put(R.id.text_rotationDuration, 10);
    sViewsWithIds.put(R.id.seekbar_rotationDelay, 11);
    sViewsWithIds.put(R.id.swh_enable_data, 12);
    sViewsWithIds.put(R.id.slideshow_delay_spinner, 13);
    sViewsWithIds.put(R.id.swh_slideshow_clock, 14);
    sViewsWithIds.put(R.id.back_to_speak, 15);
    sViewsWithIds.put(R.id.reset_settings, 16);
  }

  public SettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Seventeen slots: 0 the root, 1 the purchase button, 2 to 16 from sViewsWithIds.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }

  private SettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor's field order, so each cast must match its slot:
    // backToSpeak takes slot 15, the back_to_speak view, and titleListenDuration takes slot 7.
    super(bindingComponent, root, 1
        , (Button) bindings[15]
        , (Button) bindings[6]
        , (Button) bindings[16]
        , (IndicatorSeekBar) bindings[9]
        , (IndicatorSeekBar) bindings[11]
        , (Spinner) bindings[13]
        , (Switch) bindings[5]
        , (Switch) bindings[12]
        , (Switch) bindings[4]
        , (Switch) bindings[3]
        , (Switch) bindings[2]
        , (Switch) bindings[14]
        , (TextView) bindings[8]
        , (TextView) bindings[10]
        , (TextView) bindings[7]
        );
    this.mboundView0 = (ScrollView) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (Button) bindings[1];
    this.mboundView1.setTag(null);
    setRootTag(root);
    // Source id 1 is passed, but onItemClick ignores it because this is the only callback.
    this.mCallback3 = new ItemClickListener(this, 1);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
      // Replaces pending bits with 0x4, which lies inside the 0x7 mask, so the pass refreshes
      // visibility and reinstalls the listener.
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
        // Local field 0 is viewModel.adFreeOwned, as registered in executeBindings(). Others: false.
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
    // Id 1 matches the id setVariable maps to this setter.
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Copying and clearing under the lock keeps changes that arrive mid-pass as bits for the
      // next pass.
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
    // Only full rebinds reinstall the listener, since mCallback3 never changes.
    if ((dirtyFlags & 0x4L) != 0) {
      this.mboundView1.setOnClickListener(mCallback3);
    }
    if ((dirtyFlags & 0x7L) != 0) {
      // Example: adFreeOwned holding true gives GONE; false, null or no view model leaves the
      // button VISIBLE.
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
        // With no view model the tap is ignored; otherwise buyAdFree runs whatever the source id.
        if (viewModelJavaLangObjectNull) {
                viewModel.buyAdFree();
        }
  }
}
