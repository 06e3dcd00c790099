/*
 * Declares the typed handle for the web view screen, holding only its toolbar and web view; the
 * layout binds no variables, so there is no view model setter.
 */
package ca.lorrolio.maxinran.converstory.binding;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class WebViewBinding extends ViewDataBinding {
  public final WebView webView;

  public final Toolbar webViewToolbar;

  protected WebViewBinding(Object _bindingComponent, View _root, int _localFieldCount, WebView webView,
      Toolbar webViewToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.webView = webView;
    this.webViewToolbar = webViewToolbar;
  }
}
