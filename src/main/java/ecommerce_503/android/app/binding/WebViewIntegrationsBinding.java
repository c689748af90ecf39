/*
 * Gives typed access to a layout holding a web view and a progress indicator, either by inflating
 * webview_integrations or by wrapping an inflated tree. bind casts the root, finds the two
 * children by id, and throws on the first one absent. The root is exposed twice, through getRoot
 * and as containerLayout.
 */
package ecommerce_503.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ecommerce_503.android.app.R;

import privaza.android.baselib.customView.DotProgressBar;

public final class WebViewIntegrationsBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView; bind passes the cast root for both.
   */
  @NonNull
  public final RelativeLayout containerLayout;

  @NonNull
  public final DotProgressBar progressBar;

  @NonNull
  public final WebView webView;

  private WebViewIntegrationsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout containerLayout, @NonNull DotProgressBar progressBar,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.progressBar = progressBar;
    this.webView = webView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebViewIntegrationsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is inflated without container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebViewIntegrationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true adds the root through addView, so a parent is needed in that case.
    View root = inflater.inflate(R.layout.webview_integrations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewIntegrationsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a RelativeLayout throws ClassCastException
      // instead of naming a missing view.
      RelativeLayout rootView2 = (RelativeLayout) rootView;

      id = R.id.webview_1_progressBar;
      DotProgressBar progressBar = rootView.findViewById(R.id.webview_1_progressBar);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.webview_1_webview;
      WebView webView = rootView.findViewById(R.id.webview_1_webview);
      if (webView == null) {
        break missingId;
      }

      return new WebViewIntegrationsBinding((RelativeLayout) rootView, rootView2, progressBar,
          webView);
    }
    // id holds whichever of the two lookups failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
