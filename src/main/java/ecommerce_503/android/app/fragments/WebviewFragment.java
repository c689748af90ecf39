/*
 * Displays a web page or supplied HTML in a bottom sheet and lets that page call back into the app
 * through a JavaScript bridge. onCreateView wires the WebView in setupUI, reads the url, response
 * and showfullscreen arguments, and loads either the HTML, resolved against the url, or the url
 * itself. When shown, the sheet opens half-expanded or, with showfullscreen, nearly full height.
 * Pages call openURLNew on AndroidBridge with a JSON message to open a link in a Custom Tab, in a
 * new MainActivityContainer feature, or in a separate dialog WebView. That dialog WebView gets the
 * bridge only when it shares the fragment url's scheme and host.
 */
package ecommerce_503.android.app.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.MainActivityContainer;
import ecommerce_503.android.app.checkout.JsBridge;
import ecommerce_503.android.app.checkout.ShopHelper;

import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.prefs.PlobalFunctions;

public class WebviewFragment extends BottomSheetDialogFragment {

    private View rootView;
    private String webview_url;
    private FragmentActivity fragmentActivity;
    private WebView mainWebView;
    private String response;
    private DotProgressBar progressBar;
    private boolean showFullScreen = false;

    protected PlobalFunctions plobalFunctions;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        // fragmentActivity must be set before setupUI, which passes it to the JavaScript bridge.
        fragmentActivity = getActivity();
        plobalFunctions = PlobalFunctions.getInstance(fragmentActivity);

        getDialog().getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        // The listener reads showFullScreen only when the sheet is shown, which happens after this
        // method has parsed the arguments below, so the flag takes effect even though it is set
        // later here; otherwise the sheet opens half-expanded.
        getDialog().setOnShowListener((dialog) -> {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
            if(showFullScreen) {
                setupFullHeight(bottomSheetDialog);
            } else {
                BottomSheetBehavior behavior = BottomSheetBehavior
                        .from(bottomSheetDialog.findViewById(R.id.design_bottom_sheet));
                behavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
            }
        });


        // Has to come before loading, since it assigns mainWebView and progressBar.
        setupUI();
        if (getArguments() != null) {

            Bundle args = getArguments();

            if (args.containsKey("url")) {
                webview_url = args.getString("url");
            }

            if (args.containsKey("response")) {
                response = args.getString("response");
            }

            if(args.containsKey("showfullscreen")) {
                showFullScreen = args.getBoolean("showfullscreen");
            }

            // Non-empty HTML in response takes priority and is loaded with webview_url as its
            // base, so relative links and scripts resolve against that address; otherwise the url
            // is loaded directly.
            if (response != null && !response.isEmpty())
                mainWebView.loadDataWithBaseURL(webview_url, response, "text/html; charset=UTF-8", null, null);
            else
                mainWebView.loadUrl(webview_url);


        }

        return rootView;
    }

    /**
     * Sets the sheet container's height to the screen height minus 100 pixels and expands it.
     * Example: a 2400 px tall display gives a 2300 px sheet.
     */
    private void setupFullHeight(BottomSheetDialog bottomSheetDialog) {
        FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

        int windowHeight = getWindowHeight();
        if (layoutParams != null) {
            layoutParams.height = windowHeight - 100;
        }
        bottomSheet.setLayoutParams(layoutParams);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private int getWindowHeight() {
        // Calculate window height for fullscreen use
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getContext must be the hosting Activity, which holds while the fragment is attached; the
        // result is the default display's height in pixels.
        Activity activity = (Activity) getContext();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void onResume() {
        super.onResume();
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void setupUI() {
        mainWebView = rootView.findViewById(R.id.webview_1_webview);
        progressBar = rootView.findViewById(R.id.webview_1_progressBar);

        boolean blnJavaScriptEnabled = true;
        mainWebView.getSettings().setJavaScriptEnabled(blnJavaScriptEnabled);
        mainWebView.getSettings().setSupportZoom(false);
        mainWebView.getSettings().setBuiltInZoomControls(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mainWebView.getSettings().setDisplayZoomControls(true);
        WebviewJsBridge jsBridge = new WebviewJsBridge(fragmentActivity);
        // Exposes WebviewJsBridge to scripts of pages loaded in this WebView under the name
        // AndroidBridge.
        mainWebView.addJavascriptInterface(jsBridge, "AndroidBridge");

        // Third-party cookies are off by default from API 21 on, so they are enabled explicitly
        // there.
        if (Build.VERSION.SDK_INT >= 21)
            CookieManager.getInstance().setAcceptThirdPartyCookies(mainWebView, true);


        mainWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps each navigation inside this WebView instead of handing it
                // to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The progress bar is hidden and the WebView shown once a page finishes loading.
                progressBar.setVisibility(View.GONE);
                mainWebView.setVisibility(View.VISIBLE);
            }

        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        super.onCancel(dialog);
    }

    /**
     * Shows a dialog with a web view loading the given url
     */
    private void openDialog(String url) {
        try {
            // The dialog's WebView starts visible with its progress bar hidden and uses a default
            // WebViewClient, so links keep loading inside it.
            Dialog openDialog = new Dialog(getActivity());
            openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            openDialog.setContentView(R.layout.webview_integrations);
            openDialog.setCancelable(true);

            WebView openWebview = (WebView) openDialog.findViewById(R.id.webview_1_webview);
            DotProgressBar progressDialog = (DotProgressBar) openDialog.findViewById(R.id.webview_1_progressBar);

            progressDialog.setVisibility(View.GONE);
            openWebview.setVisibility(View.VISIBLE);
            openWebview.setWebViewClient(new WebViewClient());

            openWebview.loadUrl(url);

            // dialog takes the full width and wraps its content height
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // The current window attributes are copied first, so only width, height and gravity
            // change: full width, content-wrapping height, centered.
            lp.copyFrom(openDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            openDialog.getWindow().setAttributes(lp);

            openWebview.getSettings().setJavaScriptEnabled(true); //Enable javascript
            // The bridge is attached only when the url shares scheme and host with webview_url, so
            // pages from any other origin shown in this dialog cannot call openURLNew.
            if (isSameOrigin(url))
                openWebview.addJavascriptInterface(new WebviewJsBridge(getActivity()), "AndroidBridge");

            openDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the url has the same scheme and host as the url of this fragment
     */
    private boolean isSameOrigin(String url) {
        // Scheme and host are compared case-insensitively; port and path are ignored. Example:
        // scheme HTTPS with host in upper case matches https with the same host in lower case,
        // while http against https does not. A null url, null base, or url without a host or
        // scheme never matches.
        if (url == null || webview_url == null)
            return false;
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(webview_url);
        return target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme());
    }


    public class WebviewJsBridge extends JsBridge {
        private Context context8;

        public WebviewJsBridge(Context applicationContext) {
            super(applicationContext);
            context8 = applicationContext;
        }

        @JavascriptInterface
        public void openURLNew(String param1) {
            try {

                // param1 must be a JSON object string. A missing type or url stays empty, an empty
                // url opens nothing and an unrecognised type falls through the switch; parse
                // errors are caught and printed.
                JSONObject jsonObject = new JSONObject(param1);
                String type = "";
                String url = "";

                if (jsonObject.has("type")) {
                    type = jsonObject.getString("type");
                }

                if (jsonObject.has("url")) {
                    url = jsonObject.getString("url");
                }


                if (!TextUtils.isEmpty(url)) {
                    switch (type) {
                        case "browser":
                            // browser: opens the url in a Custom Tab tinted with the header
                            // colour, showing the page title, a back-arrow close icon and the
                            // default share item, then applies a slide transition.
                            Uri uri = Uri.parse(url);
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(WebviewFragment.this.plobalFunctions.getHeaderBgColor());
                            builder.setShowTitle(true);
                            Bitmap backIcon = BitmapFactory.decodeResource(WebviewFragment.this.getResources(), R.drawable.back_arrow);
                            builder.setCloseButtonIcon(backIcon);
                            builder.addDefaultShareMenuItem();

                            CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(WebviewFragment.this.fragmentActivity, uri);
                            WebviewFragment.this.fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                            break;

                        case "in_app":

                            // in_app: builds a feature_details JSON object with feature_name taken
                            // from title or left empty, container_id "4", app_details from
                            // ShopHelper.buildAppInfo, and elements_json holding the url as
                            // webview_url, then starts MainActivityContainer with it as a string
                            // extra.
                            ShopHelper shopHelper = new ShopHelper();
                            JSONObject featureDetailsObject = new JSONObject();
                            try {
                                String title = "";
                                if (!jsonObject.isNull("title"))
                                    title = jsonObject.getString("title");
                                if (!TextUtils.isEmpty(title))
                                    featureDetailsObject.put("feature_name", title);
                                else
                                    featureDetailsObject.put("feature_name", "");

                                featureDetailsObject.put("container_id", "4");
                                // Adding app_details object
                                JSONObject app_details_object = shopHelper.buildAppInfo(WebviewFragment.this.fragmentActivity);
                                featureDetailsObject.put("app_details", app_details_object);
                                // Adding elements_json object
                                JSONObject elements_json_object = new JSONObject();
                                elements_json_object.put("webview_url", url);
                                featureDetailsObject.put("elements_json", elements_json_object);

                                Intent openFeatureIntent = new Intent(WebviewFragment.this.fragmentActivity, MainActivityContainer.class);
                                openFeatureIntent.putExtra("feature_details", featureDetailsObject.toString());
                                WebviewFragment.this.startActivity(openFeatureIntent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            break;
                        case "dialog":
                            final String dialogUrl = url;
                            // dialog: openDialog creates views, so it is posted to the UI thread
                            // rather than run on the bridge's background thread.
                            WebviewFragment.this.fragmentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WebviewFragment.this.openDialog(dialogUrl);
                                }
                            });
                            break;
                    }
                }

            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
