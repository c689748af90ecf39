/*
 * Shows a configured web page in a WebView, reading its setup from a JSON string passed in the
 * fragment arguments under "feature_details". onCreateView parses that JSON, configures the
 * WebView through setupUI and may load splash-supplied HTML or a GET URL at once. onResume then
 * loads the page by GET or POST on first show, or again when the settings ask for reload. Links
 * are rewritten or turned into native screens by the WebViewClient. Pages call back through a
 * JavaScript bridge that can finish the activity with an order result, open login or register
 * screens whose results re-post the request, share text or open URLs.
 */
package ecommerce_503.android.app.fragments.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.os.Parcelable;

import ecommerce.privaza.shopify.request2.JsonPostRequest;
import ecommerce_503.android.app.MyApplication;
import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.BaseActivity;
import ecommerce_503.android.app.activities.LoginActivity;
import ecommerce_503.android.app.activities.LoginRegisterActivity;
import ecommerce_503.android.app.activities.MainActivityContainer;
import ecommerce_503.android.app.activities.ProductActivity;
import ecommerce_503.android.app.activities.ProductDetailsActivity;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.DataCallback;
import ecommerce_503.android.app.checkout.JsBridge;
import ecommerce_503.android.app.checkout.ShopHelper;
import ecommerce_503.android.app.fragments.PlobalBaseFragment;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;

public class WebView1Fragment extends PlobalBaseFragment{

	/**
	 * Request code checked in onActivityResult for a pending mUploadMessage; the chooser in
	 * ImageChooserChromeClient uses INPUT_FILE_REQUEST_CODE instead.
	 */
	private final static int FILECHOOSER_RESULTCODE=2;
	/**
	 * Request code of the image chooser started by onShowFileChooser; it shares the value 1 with
	 * MY_PERMISSIONS_REQUEST_CALL_PHONE, but that one is only read in onRequestPermissionsResult.
	 */
	private final static int INPUT_FILE_REQUEST_CODE = 1;
	private Context mContext;
	/**
	 * elements_jsonObject holds the URL, request_method, settings, screen_type and response_type,
	 * and is extended with customer fields after login or register before being posted again;
	 * data_json is optional and is posted as "fulfilled_data".
	 */
	private JSONObject mainJsonObject,elements_jsonObject,data_json;
	private String mCameraPhotoPath;
	private WebView mainWebView;
	private View rootView;
	private static final String TAG = "WebPg-";
	/**
	 * The host activity cast to DataCallback; it receives the page title after each finished page
	 * when is_title is false.
	 */
	DataCallback fragmentCommunication;

	private String webview_url = "";
	private boolean is_title = true;
	/**
	 * With source_page "Splash Screen" and a non-empty response_data, that HTML is shown instead
	 * of fetching the URL, and onResume skips its own load.
	 */
	private String source_page="";
	private String response_data ="";
	/**
	 * Gates the interception of collection and product links in shouldOverrideUrlLoading.
	 */
	private boolean isDeepLinkEnabled = true;
	/**
	 * Script from settings.js, evaluated in every page once it finishes loading.
	 */
	private String javascript = "";
	/**
	 * Stays false unless a "settings" object is present, in which case it defaults to true; when
	 * false, onResume loads only on the first resume.
	 */
	private boolean reload = false;

	/**
	 * Cleared after the first onResume load, so later resumes reload only when reload is true.
	 */
	private boolean firstLoad = true;
	/**
	 * Collects URLs as they are loaded: splash HTML base, GET loads, finished pages and URLs from
	 * JSON POST responses.
	 */
	private List<String> urlStackList = new ArrayList<>();
	private Uri mCapturedImageURI = null;

	private DotProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.webview_1_layout, container, false);
		setHasOptionsMenu(true);

		Bundle bundle = getArguments();
		try {
			// elements_json is required: getJSONObject throws when it is absent, and the exception
			// jumps to the empty catch below, skipping the rest of this setup.
			String jsonElementDetails =  bundle.getString("feature_details");
			if (bundle.containsKey("is_title"))
				is_title = bundle.getBoolean("is_title");
			if(bundle.containsKey("SOURCE PAGE")){
				source_page = bundle.getString("SOURCE PAGE");
			}
			if(bundle.containsKey("response_data")){
				response_data = bundle.getString("response_data");
			}


			fragmentCommunication = (DataCallback) fragmentActivity;
			mainJsonObject = new JSONObject(jsonElementDetails);
			elements_jsonObject = mainJsonObject.getJSONObject("elements_json");

			if(mainJsonObject.has("data_json"))
				data_json = mainJsonObject.getJSONObject("data_json");

			if (mainJsonObject.has("is_deeplink")){
				isDeepLinkEnabled = mainJsonObject.optBoolean("is_deeplink",true);
			}

			// Settings are read before the WebView is set up so the injected script and reload
			// flag are ready before any page finishes; setupUI must run before mainWebView is used
			// below.
			getCSSInfo();
			setupUI();

			// webview_url takes precedence over url when both keys exist.
			if (elements_jsonObject.has("webview_url")) {
				webview_url = elements_jsonObject.getString("webview_url");
			} else if(elements_jsonObject.has("url")){
				webview_url  = elements_jsonObject.getString("url");
			}

			mainWebView.setVisibility(View.VISIBLE);
			/*Condition to check if the source of the webview is splash screen and if the response data
			is not empty then load the webview with the html data.*/
			if(!TextUtils.isEmpty(source_page) && source_page.equalsIgnoreCase("Splash Screen") && !TextUtils.isEmpty(response_data)){
				urlStackList.add(webview_url);
				// Using webview_url as the base URL lets relative links and resources in the
				// supplied HTML resolve against the site.
				mainWebView.loadDataWithBaseURL(webview_url,response_data, "text/html; charset=UTF-8", null,null);
			}else if(elements_jsonObject.has("request_method")){
				if(!elements_jsonObject.getString("request_method").equalsIgnoreCase("POST")){
					mainWebView.loadUrl(webview_url);
				}
			} else {
				mainWebView.loadUrl(webview_url);
			}

			if (!TextUtils.isEmpty(webview_url)) {

				mainWebView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Back goes to the previous WebView page while there is history; returning
						// false otherwise lets the activity handle the key.
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								if (mainWebView.canGoBack()) {
									mainWebView.goBack();
									return true;
								}
							}
						}
						return false;
					}
				});

				trackScreen(getString(R.string.tag_analytics_webview));

				// hide toolbar for full screen
				if(elements_jsonObject.has("screen_type")
						&& elements_jsonObject.get("screen_type").equals("full"))
				{
					hideToolbar();
				}

			}

		} catch (Exception e) {}

		// registerForActivityResult has to run before the fragment is started, so it is registered
		// here, ahead of any call to requestNotificationPermission; the grant result is not used.
		permissionLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
				isGranted -> {

				});

		// In the default "automatic" mode the permission is asked when the screen opens; in
		// "triggered" mode the page asks for it through the bridge.
		if (!isNotificationPermissionTriggered()) {
			requestNotificationPermission();
		}

		return rootView;
	}

	/**
	 * True only when the stored "Type" is "triggered", ignoring case; a missing value counts as
	 * "automatic".
	 */
	private boolean isNotificationPermissionTriggered(){
		return persistentStorage.getString("Type", "automatic")
				.equalsIgnoreCase("triggered");
	}

	/**
	 * Sends a screen-view analytics event with the given feature name and the platform macro; any
	 * failure is sent to ErrorReportTask.
	 */
	private void trackScreen(String tag_name) {
		try {
			JSONObject screens = new JSONObject();
			screens.put(getString(R.string.tag_analytics_feature_name), tag_name);
			screens.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
			HashMap<String, Object> cust = new HashMap<>();
			cust.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
			plobalFunctions.trackEvent(cust, screens);
		}catch (Exception e){
			new ErrorReportTask(getActivity(), e, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
		}
	}

	/**
	 * Works only when the host is a BaseActivity with an action bar; a failed cast or missing bar
	 * is swallowed.
	 */
	private void hideToolbar(){
		try{
			BaseActivity bs = ((BaseActivity) getActivity());
			bs.getSupportActionBar().hide();
		}catch (Exception e){}
	}

	@Override
	public void onResume() {
		super.onResume();

		// load the url on resume
		if((!TextUtils.isEmpty(webview_url) && TextUtils.isEmpty(response_data))){

			if (!firstLoad && !reload) return;

			try{
				String request_method = "GET";

				if (elements_jsonObject.has("request_method"))
					request_method = elements_jsonObject.getString("request_method");

				// Makes the next onPageFinished clear back history and cache, so back from the
				// freshly loaded page does not return to earlier pages.
				clearHistory=true;
				// no need to pass data for get request
				if(request_method.equals("GET")){

					if(!webview_url.contains("http")){
						webview_url = "http://"+webview_url;
					}
					urlStackList.add(webview_url);
					mainWebView.loadUrl(webview_url);
				}else if(request_method.equals("POST")){

					apiCall(elements_jsonObject);
				}
				// Set after either branch, so a POST is also sent only once unless reload is true.
				firstLoad = false;
			}catch (Exception e){

			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	private void setupUI(){
		mainWebView = rootView.findViewById(R.id.webview_1_webview);
		progressBar =(DotProgressBar) rootView.findViewById(R.id.webview_1_progressBar);
		// JavaScript must be on for the injected settings script and for pages calling the bridge.
		mainWebView.getSettings().setJavaScriptEnabled(true);
		mainWebView.getSettings().setSupportZoom(false);
		mainWebView.getSettings().setBuiltInZoomControls(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mainWebView.getSettings().setDisplayZoomControls(true);
		}
		WebView1Fragment.JavascriptBridge jsbridge = new WebView1Fragment.JavascriptBridge(getContext());
		// Pages reach the bridge methods as AndroidBridge.success(...),
		// AndroidBridge.redirectTo(...) and so on.
		mainWebView.addJavascriptInterface(jsbridge, "AndroidBridge");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(mainWebView,true);
		}

		mainWebView.getSettings().setDomStorageEnabled(true);
		mainWebView.getSettings().setAllowContentAccess(true);
		mainWebView.getSettings().setAllowFileAccess(true);
		// Handles file inputs in pages by opening an image chooser.
		mainWebView.setWebChromeClient(new WebView1Fragment.ImageChooserChromeClient());

		mainWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.debug(TAG, "shouldOverrideUrlLoading: url >>> "+url);
				if (url != null && isAdded()) {
					Uri uri = Uri.parse(url);

					String path = "";
					if (uri != null) {
						path = getPathSegment(uri);
					}
					if (url.startsWith("http://")) {

						// Plain HTTP links are reloaded over HTTPS, and the original load is
						// cancelled by returning true.
						url = url.replace("http://", "https://");
						mainWebView.loadUrl(url);
						return true;
					} else if (url.startsWith("tel:")) {
						// Kept in callUrl so the permission result callback can open the same
						// number.
						callUrl = url;
						checkForCallPermision(callUrl);
						return true;
					} else if(url.startsWith("mailto:")) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(uri);
						startActivity(i);
						return true;
					}else if (path != null && path.endsWith("/collections/") && isDeepLinkEnabled) {
						mainWebView.stopLoading();
						String callectionHandle = uri.getLastPathSegment();
						Intent productlistIntent = new Intent(mContext, ProductActivity.class);
						CategoryModel currentCategoryModel = new CategoryModel();
						currentCategoryModel.setHandle(callectionHandle);
						productlistIntent.putExtra(getString(R.string.categorymodel), (Parcelable) currentCategoryModel);
						startActivity(productlistIntent);

					} else if (path != null && path.endsWith("/products/") && isDeepLinkEnabled) {
						mainWebView.stopLoading();
						String productHandle = uri.getLastPathSegment();
						Intent intent = new Intent(mContext, ProductDetailsActivity.class);
						ProductModel model = new ProductModel();
						model.setProductHandle(productHandle);
						intent.putExtra("TAG", (Parcelable) model);
						startActivity(intent);
					}
				}
				return false;
			}


			@Override
			public void onPageFinished(WebView view, String url) {
				urlStackList.add(url);
				// Injects the configured script into every finished page, including ones reached
				// by links.
				if (!TextUtils.isEmpty(javascript)) mainWebView.evaluateJavascript(javascript, null);

				// Runs once after a fresh load, then the flag is reset so later pages keep their
				// history.
				if(clearHistory){
					mainWebView.clearHistory();
					mainWebView.clearCache(true);
					clearHistory = false;
				}
				progressBar.setVisibility(View.GONE);
				mainWebView.setVisibility(View.VISIBLE);

				if(!is_title){
					// When the layout does not show its own title, the page title is passed to the
					// host activity.
					fragmentCommunication.sendData("",view.getTitle());
				}
			}
		});

	}

	private void getCSSInfo() {
		if (elements_jsonObject.has("settings")) {
			try {
				// reload defaults to true whenever settings exist, even if the key is absent.
				JSONObject settings = elements_jsonObject.getJSONObject("settings");
				javascript = settings.optString("js","");
				reload = settings.optBoolean("reload",true);
				Logger.info(TAG, "getCSSInfo: "+javascript);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private String getPathSegment(Uri uri) {
		if (uri != null) {
			String replacePathLink = "";
			String path = uri.getPath();
			path = path == null ? "" : path;
			String lastPath = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "";
			String url = uri.toString();
			String lastIndexPath = url.substring(url.lastIndexOf("/") + 1);
			if (lastPath == null) {
				return path;
			} else {
                Logger.debug(TAG, "shouldOverrideUrlLoading: path >> " + path + " lastpath >> " + lastPath+" lastIndexPath >> "+lastIndexPath);
                if (lastIndexPath.equalsIgnoreCase(lastPath) || !lastIndexPath.toLowerCase().startsWith("search?"))
					replacePathLink = path.replace(lastPath, "");
				else
					replacePathLink = path;
			}
			return replacePathLink;
		}
		return "";
	}

    /**
     * The tel: URL from the last intercepted link.
     */
    private String callUrl;

	/**
	 * Opens the dialer with the number already filled in.
	 */
	private void checkForCallPermision(String url) {
		// The dialer only shows the number for the user to call, so no call permission is asked.
		Intent intent = new Intent(
				Intent.ACTION_DIAL, Uri.parse(url));
		startActivity(intent);
	}

	private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
	/**
	 * On a grant for request code 1 the dialer is opened for the stored callUrl; other codes and
	 * denials do nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					checkForCallPermision(callUrl);
				}
				break;
			}
		}
	}

	/**
	 * Posts elements_json, wrapped under "json_data", to the feature URL and shows the response.
	 * The URL is a non-empty "url", else a non-empty "webview_url", else the field webview_url; if
	 * "url" is missing or empty and "webview_url" is absent, getString throws and the
	 * JSONException catch below ends the call without a request.
	 */
	public void apiCall(final JSONObject elements_json) throws MalformedURLException {

		try {

			String urlUrl = webview_url;
			if (elements_json.has("url") && elements_json.getString("url") != null
					&& !elements_json.getString("url").equals(""))
				urlUrl = elements_json.getString("url");
			else if (elements_json.getString("webview_url") != null
					&& !elements_json.getString("webview_url").equals(""))
				urlUrl = elements_json.getString("webview_url");

			JSONObject postData = new JSONObject();

			// data_json is put into elements_json itself, so it also stays in that object for
			// later posts.
			if(data_json != null)
				elements_json.put("fulfilled_data", data_json);

			postData.put("json_data", elements_json);


			JSONObject headerJson = new JSONObject();
			try {
				headerJson.put("Version-No", String.valueOf(34L));
			} catch (Exception e) {

			}

			final String baseURL = urlUrl;

			// The request runs on a new thread and results come back on the main thread, where the
			// WebView may be touched.
			new JsonPostRequest(urlUrl, postData, headerJson).execute()
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
					.subscribe(new io.reactivex.observers.DisposableObserver() {
						@Override
						public void onNext(Object o) {
							showResponse((String) o);
						}

						// An empty response changes nothing. With response_type "json" the page at
						// the body's "url" is loaded; any other type shows the body as HTML with
						// the request URL as base.
						public void showResponse(String resp) {
							if (!TextUtils.isEmpty(resp)) {
								String responseType = "html";
								if (!elements_json.isNull("response_type")) {
									try {
										responseType = elements_json.getString("response_type");
									} catch (Exception e) { }
								}
								if (responseType.equals("json")) {
									try {
										JSONObject responseJson = new JSONObject(resp);
										if (responseJson.has("url")) {
											String responseUrl = responseJson.getString("url");
											urlStackList.add(responseUrl);
											mainWebView.loadUrl(responseUrl);
											progressBar.bringToFront();
											mainWebView.setVisibility(View.VISIBLE);
										}
									} catch (Exception e) { }
								} else {
									mainWebView.loadDataWithBaseURL(baseURL, resp, "text/html; charset=UTF-8", null, null);
								}
							}
						}

						@Override
						public void onError(Throwable e) {
							progressBar.setVisibility(View.GONE);
							mainWebView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onComplete() {}
					});


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by onResume, onActivityResult and onPageFinished to clear history after the next page
	 * finishes.
	 */
	boolean clearHistory = false;
	private androidx.activity.result.ActivityResultLauncher<String> permissionLauncher;

	/**
	 * Opens the system chooser for openable images; the result comes back in onActivityResult
	 * under INPUT_FILE_REQUEST_CODE and is handed to mFilePathCallback.
	 */
	public class ImageChooserChromeClient extends WebChromeClient {
		@Override
		public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
										 WebChromeClient.FileChooserParams fileChooserParams) {
			// A callback still pending from an earlier chooser is answered with null before being
			// replaced, so that request is closed first.
			if(mFilePathCallback != null) {
				mFilePathCallback.onReceiveValue(null);
			}
			mFilePathCallback = filePathCallback;

			Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
			contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
			contentSelectionIntent.setType("image/*");

			Intent[] intentArray;
			intentArray = new Intent[0];

			Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

			startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

			return true;
		}

	}

	public ValueCallback<Uri[]> uploadMessage;
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Holds the page's file callback from onShowFileChooser until onActivityResult answers it and
	 * clears it.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;

	public class JavascriptBridge extends JsBridge {
		private Context context;
		public JavascriptBridge(Context c) {
			super(c);
			this.context = c;
		}
		/**
		 * Whether the page now shown comes from the host of the page this screen opened; only such a
		 * page may report an order or open further pages. The WebView is asked on the main thread, as
		 * its methods must be, while bridge calls come on a thread of their own.
		 */
		private boolean isFromOpenedSite() {
			FutureTask<Boolean> check = new FutureTask<>(() -> mainWebView.getUrl() != null
					&& TextUtils.equals(Uri.parse(mainWebView.getUrl()).getHost(), Uri.parse(webview_url).getHost()));
			if (Looper.myLooper() == Looper.getMainLooper()) check.run();
			else new Handler(Looper.getMainLooper()).post(check);
			try {
				return check.get();
			} catch (Exception e) {
				return false;
			}
		}

		/**
		 * After a one-second delay, reports an order back to the calling activity. order_name is
		 * preferred over order_id; with neither, nothing happens. payment_mode defaults to "Other"
		 * and fills id, label and name of the payment model, returned with the order number as
		 * RESULT_OK before the activity finishes.
		 */
		@JavascriptInterface
		public void success(String data) {
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (!isFromOpenedSite()) return;
						JSONObject details = new JSONObject(data);
						String orderNo = "";
						if(!details.isNull("order_name"))
							orderNo = details.getString("order_name");
						else if(!details.isNull("order_id")){
							orderNo = details.getString("order_id");
						}

						if(!TextUtils.isEmpty(orderNo)){

							Intent intent = new Intent();
							String modeString = "Other";

							if(!details.isNull("payment_mode"))
								modeString = details.getString("payment_mode");

							PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();

							paymentOptionsModel.setId(modeString);
							paymentOptionsModel.setLabel(modeString);
							paymentOptionsModel.setName(modeString);

							intent.putExtra(getString(R.string.tag_payment_model), (Parcelable) paymentOptionsModel);
							intent.putExtra("orderId",orderNo);

							fragmentActivity.setResult(Activity.RESULT_OK, intent);
							fragmentActivity.finish();
							fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
						}
					}catch (Exception e){

					}
				}
			}, 1000);
		}

		@JavascriptInterface
		public void redirectTo(String appfeaturedata){
			try{
				JSONObject jsonObject = new JSONObject(appfeaturedata);
				String appFeatureId = "";

				if(jsonObject.has("app_feature_id"))
					appFeatureId = jsonObject.getString("app_feature_id");

				switch (appFeatureId){
					case "previousmenu":
						AppConfig.isFeatureActive = false;
						fragmentActivity.finish();
						break;
					case "loginscreen":

						if (!MyApplication.getInstance().checkOtpLogin(requireActivity())) {
							Intent loginIntent = new Intent(fragmentActivity, LoginActivity.class);
							loginIntent.putExtra("is_guest_login", false);
							loginIntent.putExtra("isFromPlaceOrder", true);
							loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
							startActivityForResult(loginIntent, 201);
							fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
						}

						break;
					case "registerscreen" :
						Intent intent = new Intent(fragmentActivity, LoginRegisterActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 202);
						fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
				}

			}catch (Exception e){
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void requestPermission(String arg) {
			try {
				JSONObject jsonObject = new JSONObject(arg);
				if (jsonObject.has("type")) {
					String type = jsonObject.getString("type");
					if ("push_notifications".equals(type) && isNotificationPermissionTriggered()) {
						requestNotificationPermission();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		@JavascriptInterface
		public void shareData(String share_text) {

			try {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");

				sharingIntent.putExtra(Intent.EXTRA_TEXT, share_text);
				startActivity(Intent.createChooser(sharingIntent, "Sharing via " + getString(R.string.app_name)));
			} catch (Exception e) {

			}
		}

		@JavascriptInterface
		public void openURLNew(String arg){
			try {
				if (!isFromOpenedSite()) return;
				JSONObject jsonObject =  new JSONObject(arg);

				String type = "";
				if (jsonObject.has("type")) {
					type = jsonObject.getString("type");
				}

				String url = "";
				if(jsonObject.has("url")){
					url = jsonObject.getString("url");
				}

				String title = "";

				if(!TextUtils.isEmpty(url)){

					switch(type){
						case "browser" :
							Uri webpage = Uri.parse(url);
							androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
							builder.setToolbarColor(plobalFunctions.getThemeColor());
							builder.setShowTitle(true);
							builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
							builder.addDefaultShareMenuItem();

							androidx.browser.customtabs.CustomTabsIntent customTabsIntent = builder.build();
							customTabsIntent.launchUrl(fragmentActivity, webpage);
							fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
							break;
						case "in_app" :
							ShopHelper shopHelper = new ShopHelper();
							JSONObject inAppJSon = new JSONObject();

							try {
								if(!jsonObject.isNull("title"))
									title  = jsonObject.getString("title");

								if(!TextUtils.isEmpty(title))
									inAppJSon.put("feature_name", title);
								else
									inAppJSon.put("feature_name","");

								inAppJSon.put("container_id","4");
								inAppJSon.put("app_details", shopHelper
										.buildAppInfo(fragmentActivity));

								JSONObject jsonElement = new JSONObject();

								jsonElement.put("webview_url",url);

								inAppJSon.put("elements_json",jsonElement);

								Intent splashScreenIntent = new Intent(fragmentActivity,
										MainActivityContainer.class);
								splashScreenIntent
										.putExtra("feature_details",	inAppJSon.toString());
								startActivity(splashScreenIntent);

							} catch (JSONException e) {
								e.printStackTrace();
							}

							break;
						case "dialog":
							break;
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

    /**
     * Returns false in every case; WebView back navigation is done by the key listener in
     * onCreateView.
     */
    public boolean canGoBack() {
        return false;
    }

	/**
	 * The notification permission exists as a runtime permission only from Android 13, so older
	 * versions skip the request.
	 */
	public void requestNotificationPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {

			// Every result is logged to the crash reporter before it is handled.
			CrashReporter.logMessage(TAG + "onActivityResult-requestCode-" + requestCode);

			switch (requestCode) {

				case INPUT_FILE_REQUEST_CODE:
					//If the file request was pressed, then process the URI values to be uploaded/selected else it will lead to an error.
					if(resultCode == Activity.RESULT_OK) {
						Uri[] results = null;

						// Check that the response is a good one
							if(data == null) {
								// If there is not data, then we may have taken a photo
								if(mCameraPhotoPath != null) {
									results = new Uri[]{Uri.parse(mCameraPhotoPath)};
								}
							} else {
								String dataString = data.getDataString();
								if(dataString != null) {
									results = new Uri[]{Uri.parse(dataString)};
								}
							}

						mFilePathCallback.onReceiveValue(results);
						mFilePathCallback = null;
					} else {
						mFilePathCallback.onReceiveValue(null);
						mFilePathCallback = null;
					}
					break;

				case FILECHOOSER_RESULTCODE:
					// Without a pending single-file callback there is nothing to answer.
					if (null == mUploadMessage) return;
					Uri result = null;

					try {
						if (resultCode != Activity.RESULT_OK) {
							result = null;

						} else {
							// retrieve from the private variable if the intent is null
							result = data == null ? mCapturedImageURI : data.getData();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					mUploadMessage.onReceiveValue(result);
					mUploadMessage = null;
					break;

				case 201:
					if (data != null) {
						// Only a "login" extra equal to 10 continues: customer fields are merged
						// into elements_jsonObject, overwriting same keys, then the WebView is
						// hidden and the request posted again with history clearing on.
						if (data.getIntExtra("login", 0) == 10) {
							JSONObject json = ShopHelper.getInstance().buildCustomerJson(fragmentActivity, (AddressModel) null);
							Iterator<String> keys = json.keys();
							while (keys.hasNext()) {
								try {
									String key = keys.next();
									Object value = json.get(key);
									elements_jsonObject.put(key, value);
								} catch (Exception e) {
								}
							}
							progressBar.setVisibility(View.VISIBLE);
							mainWebView.setVisibility(View.GONE);
							clearHistory = true;
							apiCall(elements_jsonObject);
						}
					}

					break;

				case 202:
					if (data != null) {
						// Same as the login case, keyed on a "register" extra equal to 10.
						if (data.getIntExtra("register", 0) == 10) {
							JSONObject json = ShopHelper.getInstance().buildCustomerJson(fragmentActivity, (AddressModel) null);
							Iterator<String> keys = json.keys();
							while (keys.hasNext()) {
								try {
									String key = keys.next();
									Object value = json.get(key);
									elements_jsonObject.put(key, value);
								} catch (Exception e) {
								}
							}
							progressBar.setVisibility(View.VISIBLE);
							mainWebView.setVisibility(View.GONE);
							clearHistory = true;
							apiCall(elements_jsonObject);
						}
					}

					break;
			}
		} catch (Exception e) {
			// Any exception in the handling above is sent to ErrorReportTask.
			new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept as the context for the deep-link intents built in shouldOverrideUrlLoading.
		mContext = context;
	}

}
