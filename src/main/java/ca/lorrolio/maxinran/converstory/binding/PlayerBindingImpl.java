/*
 * Binds a MainViewModel to the player layout through two observed LiveData values, the selected
 * entry and the playback state. The entry decides whether share and download are clickable and
 * tinted white or disabled, while the state shows exactly one of play and pause. Setting the view
 * model, a change in either value, or invalidateAll sets bits in mDirtyFlags and requests a
 * rebind. executeBindings then recomputes only the bindings whose masks meet those bits. Taps on
 * pause and play return through onItemClick and write a new playback state into the model.
 */
package ca.lorrolio.maxinran.converstory.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;

import ca.lorrolio.maxinran.converstory.components.InternetNotification;
import ca.lorrolio.maxinran.converstory.components.NonSwipeableViewPager;
import ca.lorrolio.maxinran.converstory.click.ItemClickListener;
import ca.lorrolio.maxinran.converstory.model.SearchItem;
import ca.lorrolio.maxinran.converstory.viewmodel.MainViewModel;

import com.converstory.R;

public class PlayerBindingImpl extends PlayerBinding implements ItemClickListener.ItemClickCallback {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps view ids to slots in the bindings array. Slot 0 is the root, and slots 1 to 4 are the
   * pause, play, share and download buttons, which have no entry here.
   */
  private static final SparseIntArray sViewsWithIds;

  private final ConstraintLayout mboundView0;

  /**
   * Listener for pause, source id 1.
   */
  private final android.view.View.OnClickListener mCallback1;

  /**
   * Listener for play, source id 2.
   */
  private final android.view.View.OnClickListener mCallback2;

  /**
   * Bits: 0x1 entry value changed, 0x2 state value changed, 0x4 view model replaced, 0x8 full
   * rebind. The entry bindings use mask 0xd (entry, model, full) and the state bindings use 0xe
   * (state, model, full). Bits from 0x10 up mark branches on the local copy only. Starting at -1
   * marks every bit dirty.
   */
  private long mDirtyFlags = -1L;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 5);
    sViewsWithIds.put(R.id.viewpager, 6);
    sViewsWithIds.put(R.id.control_bar, 7);
    sViewsWithIds.put(R.id.tab_control, 8);
    sViewsWithIds.put(R.id.ad_banner_holder, 9);
    sViewsWithIds.put(R.id.internet_notification, 10);
  }

  public PlayerBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Eleven slots: 0 the root, 1 to 4 the four buttons, 5 to 10 the views listed in
    // sViewsWithIds.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  private PlayerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 2 matches the two observed values, entry as local field 0 and state as local field 1.
    // Arguments follow the base constructor order, not slot order, so tabControl receives slot 8,
    // the tab_control view.
    super(bindingComponent, root, 2
        , (RelativeLayout) bindings[9]
        , (LinearLayout) bindings[7]
        , (ImageButton) bindings[4]
        , (InternetNotification) bindings[10]
        , (ImageButton) bindings[1]
        , (ImageButton) bindings[2]
        , (ImageButton) bindings[3]
        , (ImageButton) bindings[8]
        , (Toolbar) bindings[5]
        , (NonSwipeableViewPager) bindings[6]
        );
    this.downloadControl.setTag(null);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.pause.setTag(null);
    this.play.setTag(null);
    this.shareControl.setTag(null);
    setRootTag(root);
    // Source id 2 sets PLAYING and source id 1 sets PAUSED in onItemClick. Both are assigned before
    // invalidateAll, so the 0x8 pass has listeners to install.
    this.mCallback2 = new ItemClickListener(this, 2);
    this.mCallback1 = new ItemClickListener(this, 1);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
      // Replaces pending bits with 0x8, which lies inside both 0xd and 0xe, so one pass refreshes
      // every binding and reinstalls both listeners.
      mDirtyFlags = 0x8L;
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
      setViewModel((MainViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local field 0 pairs with viewModel.getSelectedEntry() and 1 with getPlaybackState(), as
    // registered in executeBindings(). Other ids and any nonzero fieldId return false.
    switch (localFieldId) {
      case 0 :
        return onChangeItem((LiveData<SearchItem>) object, fieldId);
      case 1 :
        return onChangeState((LiveData<MainViewModel.PlaybackState>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeItem(LiveData<SearchItem> object, int fieldId) {
    // Only fieldId 0 marks the entry dirty; other ids leave the flags alone.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeState(LiveData<MainViewModel.PlaybackState> object, int fieldId) {
    // Same rule for the state, using bit 0x2.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(MainViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    // Id 1 matches the id setVariable maps to this setter.
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and clearing under the lock keeps changes that arrive mid-pass as bits for the
      // next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    MainViewModel.PlaybackState state = null;
    int pauseVisibility = 0;
    int playVisibility = 0;
    int shareTintColor = 0;
    int downloadTintColor = 0;
    boolean viewModelEntryIsRasterImage = false;
    boolean viewModelStatePLAYING = false;
    boolean viewModelStateNotPLAYING = false;
    boolean viewModelEntryNotNull = false;
    boolean imageActionsEnabled = false;
    LiveData<SearchItem> viewModelEntry = null;
    LiveData<MainViewModel.PlaybackState> viewModelState = null;
    SearchItem viewModelEntryValue = null;
    MainViewModel viewModel = mViewModel;

    if ((dirtyFlags & 0xfL) != 0) {

        // Mask 0xd leaves out 0x2, so a state change alone skips the entry reads and the share and
        // download updates.
        if ((dirtyFlags & 0xdL) != 0) {
                if (viewModel != null) {
                    // read viewModel.entry
                    viewModelEntry = viewModel.getSelectedEntry();
                }
                // Slot 0 must match case 0 in onFieldChange; passing null when there is no model
                // removes the old registration.
                updateLiveDataRegistration(0, viewModelEntry);


                if (viewModelEntry != null) {
                    // read viewModel.entry.getValue()
                    viewModelEntryValue = viewModelEntry.getValue();
                }


                // read viewModel.entry.getValue() != null
                viewModelEntryNotNull = (viewModelEntryValue) != (null);
            if((dirtyFlags & 0xdL) != 0) {
                if(viewModelEntryNotNull) {
                        dirtyFlags |= 0x2000L;
                } else {
                        dirtyFlags |= 0x1000L;
                }
            }
        }
        // Mask 0xe leaves out 0x1, so an entry change alone keeps play and pause as they are.
        if ((dirtyFlags & 0xeL) != 0) {
                if (viewModel != null) {
                    // read viewModel.state
                    viewModelState = viewModel.getPlaybackState();
                }
                // Slot 1 pairs with case 1 in onFieldChange.
                updateLiveDataRegistration(1, viewModelState);


                if (viewModelState != null) {
                    // read viewModel.state.getValue()
                    state = viewModelState.getValue();
                }


                // read viewModel.state.getValue() != PlaybackState.PLAYING
                viewModelStateNotPLAYING = (state) != (MainViewModel.PlaybackState.PLAYING);
                // read viewModel.state.getValue() == PlaybackState.PLAYING
                viewModelStatePLAYING = (state) == (MainViewModel.PlaybackState.PLAYING);
            if((dirtyFlags & 0xeL) != 0) {
                if(viewModelStateNotPLAYING) {
                        dirtyFlags |= 0x20L;
                } else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0xeL) != 0) {
                if(viewModelStatePLAYING) {
                        dirtyFlags |= 0x800L;
                } else {
                        dirtyFlags |= 0x400L;
                }
            }


                // read viewModel.state.getValue() != PlaybackState.PLAYING ? View.GONE : View.VISIBLE
                pauseVisibility = ((viewModelStateNotPLAYING) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read viewModel.state.getValue() == PlaybackState.PLAYING ? View.GONE : View.VISIBLE
                playVisibility = ((viewModelStatePLAYING) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
    }

        // 0x2000 is set earlier in this pass only when the entry value is non-null; the null check
        // guards the call again.
        if (((dirtyFlags & 0x2000L) != 0) && (viewModelEntryValue != null)) {
                // read viewModel.entry.getValue().isRasterImage()
                viewModelEntryIsRasterImage = viewModelEntryValue.isRasterImage();
        }
        // Example: a type 1 or 2 entry whose url ends in .jpg enables share and download; an .svg
        // url, a type 0 or 3 entry, or no entry disables them.
        if ((dirtyFlags & 0xdL) != 0) {
                // read (viewModel.entry.getValue() != null) && viewModel.entry.getValue().isRasterImage()
                imageActionsEnabled = ((viewModelEntryNotNull) ? (viewModelEntryIsRasterImage) : (false));
            if((dirtyFlags & 0xdL) != 0) {
                if(imageActionsEnabled) {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                }
            }


                // The colors are read through each button's own view.
                shareTintColor = ((imageActionsEnabled) ? (ViewDataBinding.getColorFromResource(shareControl,R.color.white)) : (ViewDataBinding.getColorFromResource(shareControl,R.color.colorTextDisabled)));
                downloadTintColor = ((imageActionsEnabled) ? (ViewDataBinding.getColorFromResource(downloadControl,R.color.white)) : (ViewDataBinding.getColorFromResource(downloadControl,R.color.colorTextDisabled)));

        }
        if ((dirtyFlags & 0xdL) != 0) {
            this.downloadControl.setClickable(imageActionsEnabled);
            this.shareControl.setClickable(imageActionsEnabled);
            // setImageTintList exists only from API 21, so older devices get the clickable change
            // but keep their tint.
            if(ViewDataBinding.getBuildSdkInt() >= 21) {
                this.downloadControl.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(downloadTintColor));
                this.shareControl.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(shareTintColor));
            }
        }
        // Listeners are set only on full rebinds, since both callbacks are fixed for the binding's
        // life.
        if ((dirtyFlags & 0x8L) != 0) {
            this.pause.setOnClickListener(mCallback1);
            this.play.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // Example: a null or PAUSED state makes pause GONE and play VISIBLE; PLAYING gives the
            // reverse.
            this.pause.setVisibility(pauseVisibility);
            this.play.setVisibility(playVisibility);
        }
  }
  // callback impls
  @Override
  public final void onItemClick(int sourceId, android.view.View view) {
    // sourceId is the number given to ItemClickListener: 1 for pause, 2 for play. Any other value does
    // nothing.
    switch(sourceId) {
      case 1: {
        // localize variables for thread safety
        // viewModel
        MainViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




          // The buttons change only if this makes the slot 1 LiveData report a new value.
          viewModel.setPlaybackState(MainViewModel.PlaybackState.PAUSED);
        }
        break;
      }
      case 2: {
        // localize variables for thread safety
        // viewModel
        MainViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




          viewModel.setPlaybackState(MainViewModel.PlaybackState.PLAYING);
        }
        break;
      }
    }
  }
}
