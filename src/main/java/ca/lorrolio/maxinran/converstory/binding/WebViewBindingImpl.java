/*
 * Maps the web view layout's root, toolbar and web view into fields and binds nothing else. With
 * no variables and no observed values, setVariable and onFieldChange return false, and
 * executeBindings only clears the dirty flag.
 */
package ca.lorrolio.maxinran.converstory.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.converstory.R;

public class WebViewBindingImpl extends WebViewBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Toolbar in slot 1, web view in slot 2; slot 0 is the root.
   */
  private static final SparseIntArray sViewsWithIds;

  private final ConstraintLayout mboundView0;

  private long mDirtyFlags = -1L;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.web_view_toolbar, 1);
    sViewsWithIds.put(R.id.web_view, 2);
  }

  public WebViewBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private WebViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 0 means no observed values; arguments follow the base order, so slot 2 is passed before
    // slot 1.
    super(bindingComponent, root, 0
        , (WebView) bindings[2]
        , (Toolbar) bindings[1]
        );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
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
    // The layout declares no variables.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Clearing the flag is all a pass does, after which hasPendingBindings reports false.
    synchronized(this) {
        mDirtyFlags = 0L;
    }
  }
}
