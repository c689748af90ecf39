/*
 * Shows one content page in a WebView, driven by a JSON string passed in the arguments under
 * "feature_details", whose "elements_json" object supplies either a "url" to load or a "body" /
 * "body_html" HTML fragment. URL loads, and HTML bodies that mention "http", are first gated by a
 * network check; when offline, an error panel with a retry button replaces the web view. The
 * WebViewClient records the last load error in errorId. onPageFinished reads that value to decide
 * whether the web view or the error panel stays visible, after injecting a CSS rule that narrows
 * page elements. The retry button repeats the same source selection as onCreateView, so the two
 * branches must be kept in step.
 */
package ecommerce_503.android.app.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ecommerce_503.android.app.R;

import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.api.ConnectivityHelper;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;

public class MoreWebViewFragment extends Fragment implements
         View.OnClickListener {

    /**
     * Inflated once in onCreateView; setupUI finds every view through it, so it must be set before
     * setupUI runs.
     */
    private View rootView;
    private JSONObject mainJsonObject;

    private WebView more_page_webview;
    private DotProgressBar progressBar;
    private TextView mainTextView;
    protected ConnectivityHelper checkNetworkStatus;
    private Button mBtnRetry;
    private TextView mTxtErrorMsg;
    private View errorPageRetry;
    /**
     * Last error code reported by onReceivedError; 0 until an error arrives. Only the URL retry
     * path resets it.
     */
    private int errorId;
    /**
     * Kept after parsing so the retry listener can choose the same source again.
     */
    private JSONObject elements_jsonObject;
    private String api_key;
    private String app_id;
    /**
     * Set in onAttach and cleared in onDetach; the SSL dialog builder uses it as its context.
     */
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.more_sub_page, container, false);
        // Needed so onCreateOptionsMenu is called and can clear the menu while this page shows.
        setHasOptionsMenu(true);
        // Must run before the parsing below, which uses progressBar, the web view and
        // checkNetworkStatus.
        setupUI();
        Bundle bundle = this.getArguments();
        String wholeDetail = "";
        try {
            wholeDetail = bundle.getString("feature_details");
            mainJsonObject = new JSONObject(wholeDetail);

            Logger.log("morepagewebview",mainJsonObject.toString());
            elements_jsonObject = mainJsonObject.getJSONObject("elements_json");

            String url;
            // The keys are checked in order url, body, body_html. If none is present, nothing is
            // loaded and the views keep their layout state.
            if (elements_jsonObject.has("url")) {
                url = elements_jsonObject.getString("url");
                if (checkNetworkStatus.isNetworkAvailable()) {
                    progressBar.setVisibility(View.VISIBLE);
                    more_page_webview.loadUrl(url);
                } else {
                    progressBar.setVisibility(View.GONE);
                    more_page_webview.setVisibility(View.GONE);
                    errorPageRetry.setVisibility(View.VISIBLE);
                }
            } else if (elements_jsonObject.has("body")) {
                // A plain "body" is loaded with no network check.
                String body = elements_jsonObject.getString("body");
                setDataToWebview(body);
            } else if (elements_jsonObject.has("body_html")) {
                String body = elements_jsonObject.getString("body_html");
                // Protocol-relative image sources get an explicit scheme
                String fixedBody = body.replace("src=\"//","src=\"http://");
                if(body.contains("http")){
                    if (checkNetworkStatus.isNetworkAvailable()) {
                        errorPageRetry.setVisibility(View.GONE);
                        more_page_webview.setVisibility(View.VISIBLE);
                        setDataToWebview(fixedBody);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        more_page_webview.setVisibility(View.GONE);
                        errorPageRetry.setVisibility(View.VISIBLE);
                    }

                }else{
                    setDataToWebview(fixedBody);
                }

            }
        } catch (Exception e) {
            // Any failure is reported and the view is still returned: a null bundle, invalid JSON,
            // or a missing "elements_json" key.
            new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }

        return rootView;
    }


    /**
     * Wraps the fragment in a justified, styled paragraph and appends a viewport meta tag and an
     * image-scaling style after it. For example, "<b>Hi</b>" becomes
     * "<html><body><p…><font…><span…><b>Hi</b><br/></span></p></body></html><meta…><style>…</style>".
     * It then shows the web view.
     */
    private void setDataToWebview(String html) {
        String mime = "text/html;charset=utf-8";
        String encoding = "utf-8";
        String htmlContentInStringFormat="";
        String document_start = "<p align=\"justify\" ><font color=\"black\"><span style=\"font-family:Helvetica; font-size: 15; line-height:1.5\">";
        String document_end = "<br/></span></p>";

        // This is an exact substring match. "<html>\n<body>" or a body tag with attributes does
        // not match, so that text gets a second html/body pair around it.
        if(html.contains("<html><body>")){
             htmlContentInStringFormat = document_start + html+ document_end;
             htmlContentInStringFormat+= "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
                    "<style type=\"text/css\">\n" +
                    "img{display: block;\n" +
                    "   max-width: 100%;\n" +
                    "   height: auto;}\n" +
                    "</style>";
        }else{
            htmlContentInStringFormat = "<html><body>" + document_start + html+ document_end + "</body></html>";
            htmlContentInStringFormat+= "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
                    "<style type=\"text/css\">\n" +
                    "img{display: block;\n" +
                    "   max-width: 100%;\n" +
                    "   height: auto;}\n" +
                    "</style>";
        }
        more_page_webview.setVisibility(View.VISIBLE);

        // loadData has no base URL, so relative links and image paths in the body do not resolve.
        // Its data is read as URL-encoded, so '%' and '#' are escaped to keep the whole body.
        more_page_webview.loadData(htmlContentInStringFormat.replace("%", "%25").replace("#", "%23"), mime, encoding);
        // Hidden right after loadData is queued, not when the page finishes rendering.
        progressBar.setVisibility(View.GONE);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items contributed by the host activity or other fragments while this page is
        // shown.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void setupUI() {
        progressBar = (DotProgressBar) rootView.findViewById(R.id.more_sub_page_progressBar);
        more_page_webview = (WebView) rootView.findViewById(R.id.more_page_webview);
        // injectScript runs its CSS insertion through a javascript: URL, which only executes with
        // this enabled.
        more_page_webview.getSettings().setJavaScriptEnabled(true);
        checkNetworkStatus = ConnectivityHelper.getInstance(getActivity());
        errorPageRetry = rootView.findViewById(R.id.error_more_page);
        mBtnRetry = (Button) rootView.findViewById(R.id.error_screen_retry_btn);
        mTxtErrorMsg = (TextView) rootView.findViewById(R.id.error_screen_description);

        more_page_webview.setWebViewClient(new WebViewClient() {
            // Asks the user whether to continue. Proceed lets the load go on; the other button, or
            // releasing back, cancels the load and finishes the host activity.
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                progressBar.setVisibility(View.GONE);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
                builder.setMessage(getString(R.string.ssl_error))
                        .setPositiveButton(getString(R.string.proceed), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                handler.proceed();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.back_to_safety), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                                getActivity().finish();
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        // Only the release of the back key is handled and consumed; every other
                        // key event returns false to the dialog.
                        if ((event.getAction() == KeyEvent.ACTION_UP)
                                && (keyCode == KeyEvent.KEYCODE_BACK)) {

                            handler.cancel();
                            arg0.dismiss();
                            getActivity().finish();
                            return true;
                        }
                        return false;
                    }
                });
                androidx.appcompat.app.AlertDialog alert = builder.create();
                alert.show();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Stored so onPageFinished can keep the web view hidden for the listed codes.
                errorId = errorCode;
                more_page_webview.setVisibility(View.GONE);
                errorPageRetry.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                // Runs for every finished page, including HTML loaded through loadData.
                injectScript(view);
                // For any of these seven codes, the web view stays hidden and the panel set by
                // onReceivedError remains. Any other value, including the initial 0, shows the
                // page and hides the panel.
                if (errorId == -2 || errorId == -8 || errorId == -1 || errorId == -13 || errorId == -14 || errorId == -6 || errorId == -12) {
                    more_page_webview.setVisibility(View.GONE);
                }
                else {
                    errorPageRetry.setVisibility(View.GONE);
                    more_page_webview.setVisibility(View.VISIBLE);
                }
            }
        });

        // Press feedback for the retry button, fading it from full to half opacity.
        final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.5F);
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same key order and network gating as onCreateView.
                    if (elements_jsonObject.has("url")) {

                        String url = elements_jsonObject.getString("url");
                        if (checkNetworkStatus.isNetworkAvailable()) {
                            // Cleared before loading, so onPageFinished shows the page unless a
                            // new error arrives.
                            errorId = 0;
                            errorPageRetry.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            more_page_webview.loadUrl(url);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            more_page_webview.setVisibility(View.GONE);
                            errorPageRetry.setVisibility(View.VISIBLE);
                        }
                    } else if (elements_jsonObject.has("body")) {
                        String body = elements_jsonObject.getString("body");
                        setDataToWebview(body);
                    }else if (elements_jsonObject.has("body_html")) {
                        String body = elements_jsonObject.getString("body_html");
                        String fixedBody = body.replace("src=\"//","src=\"http://");
                        if(body.contains("http")){
                            if (checkNetworkStatus.isNetworkAvailable()) {
                                errorPageRetry.setVisibility(View.GONE);
                                more_page_webview.setVisibility(View.VISIBLE);
                                setDataToWebview(fixedBody);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                more_page_webview.setVisibility(View.GONE);
                                errorPageRetry.setVisibility(View.VISIBLE);
                            }

                        }else{
                            setDataToWebview(fixedBody);
                        }
                    }
                    // Reached only when no JSONException was thrown above.
                    v.startAnimation(buttonClick);
                } catch (JSONException e) {
                    new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret,getClass().getSimpleName()).execute();
                }
            }
        });
        // Pinch zoom works while the on-screen zoom buttons stay hidden.
        more_page_webview.getSettings().setBuiltInZoomControls(true);
        more_page_webview.getSettings().setDisplayZoomControls(false);

        // The back key walks back through the web view's history first
        more_page_webview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down back presses with history are consumed. Otherwise false is
                // returned so the host can handle back.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && more_page_webview.canGoBack()) {
                        more_page_webview.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Forces listed elements to 95% width and auto height. The CSS is Base64-encoded and decoded
     * in the page by atob, which keeps its quotes and braces out of the JavaScript string literal.
     * The script appends a style element to the first head element.
     */
    private void injectScript(WebView inputWebView) {
        String css = "table, td , tr, img, iframe, video, body, form, label, div, th, canvas, article, section {width:95%!important; height:auto!important;} ";
        try {
            // NO_WRAP keeps the encoded text on one line; a line break inside the quoted literal
            // would stop the script from parsing.
            String cssBase64 = Base64.encodeToString(css.getBytes(), Base64.NO_WRAP);
            inputWebView.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var script = document.createElement('style');" +
                    "script.type = 'text/css';" +
                    // The browser decodes the Base64-encoded CSS
                    "script.innerHTML = window.atob('" + cssBase64 + "');" +
                    "parent.appendChild(script);" +
                    "})()");
        } catch (Exception e) {
            // Only Java-side failures reach here; an error thrown by the script inside the page is
            // not reported back.
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the SSL warning dialog.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment holds no reference to the host after detaching.
        mContext = null;
    }

    /**
     * Left empty; the retry button has its own listener, set in setupUI.
     */
    @Override
    public void onClick(View v) {
    }
}
