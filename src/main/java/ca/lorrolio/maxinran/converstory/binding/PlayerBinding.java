/*
 * Declares the typed handle for the player screen: a toolbar, a view pager, a control bar with
 * play, pause, share, download and tab buttons, an ad banner holder and an internet notification,
 * plus the MainViewModel the layout binds. The constructor only stores the views it receives;
 * PlayerBindingImpl decides which mapped view fills each field.
 */
package ca.lorrolio.maxinran.converstory.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import ca.lorrolio.maxinran.converstory.components.InternetNotification;
import ca.lorrolio.maxinran.converstory.components.NonSwipeableViewPager;
import ca.lorrolio.maxinran.converstory.viewmodel.MainViewModel;

public abstract class PlayerBinding extends ViewDataBinding {
  protected MainViewModel mViewModel;

  public final RelativeLayout adBannerHolder;

  public final LinearLayout controlBar;

  public final ImageButton downloadControl;

  public final InternetNotification internetNotification;

  public final ImageButton pause;

  public final ImageButton play;

  public final ImageButton shareControl;

  public final ImageButton tabControl;

  public final Toolbar toolbar;

  public final NonSwipeableViewPager viewpager;

  /**
   * Views arrive in field order, which is alphabetical by name; a caller that swaps two of the
   * same type, such as play and pause, still compiles but fills the wrong field.
   */
  protected PlayerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout adBannerHolder, LinearLayout controlBar, ImageButton downloadControl,
      InternetNotification internetNotification, ImageButton pause, ImageButton play,
      ImageButton shareControl, ImageButton tabControl, Toolbar toolbar, NonSwipeableViewPager viewpager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adBannerHolder = adBannerHolder;
    this.controlBar = controlBar;
    this.downloadControl = downloadControl;
    this.internetNotification = internetNotification;
    this.pause = pause;
    this.play = play;
    this.shareControl = shareControl;
    this.tabControl = tabControl;
    this.toolbar = toolbar;
    this.viewpager = viewpager;
  }

  /**
   * Implementations store the model, mark it dirty and request a rebind.
   */
  public abstract void setViewModel(MainViewModel viewModel);
}
