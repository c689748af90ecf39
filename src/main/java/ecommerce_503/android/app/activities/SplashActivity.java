/*
 * Runs the launch screen: it restores language and push-token state, waits for the background
 * service connection, then asks the service for the app configuration and routes the user onward.
 * Replies come back through MessageHandler. Type 1 goes to onLogoutResult and then processConfig,
 * which caches the response JSON in preferences, applies it through syncCart and chooses between
 * navigateNext, maintenance handling and the error panel. navigateNext reads the first integration
 * to show a webview onboarding page or the login screen, and goToHome builds the home intent from
 * deep-link and campaign extras on the launching intent. The initialized and configLoaded flags
 * stop the first navigation and the first configuration request from running twice.
 */
package ecommerce_503.android.app.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.applinks.AppLinkData;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;
import ecommerce.privaza.shopify.limespot.UserAuthenticator;
import ecommerce.privaza.shopify.request2.TextGetRequest;

import ecommerce_503.android.app.MainMenuTypeSeven;
import ecommerce_503.android.app.MainMenuTypeThree;
import ecommerce_503.android.app.MyApplication;
import ecommerce_503.android.app.R;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;
import ecommerce_503.android.app.services.ConfigFetchTask;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.PlobalFunctions;
import privaza.android.baselib.prefs.PreferenceStore;

public class SplashActivity extends BaseActivity {

  private String logTag = SplashActivity.class.getSimpleName();
  private ImageView splashImage;
  private RelativeLayout splashLayout;
  private String regId;
  private View errorPanel;
  private Button retryButton;
  private TextView errorDescription;
  private ImageView logoImage;
  private DotProgressBar progressBar;
  private View errorLayout;
  private EncryptedPrefs prefs;
  /**
   * Handed to sendMessage with every sendToService call; its MessageHandler handles reply types 1,
   * 42 and 60 on the main thread.
   */
  private Messenger messenger3;
  private ShopHelper configHelper;
  /**
   * Set by whichever path first calls navigateNext after configuration is available. Once it is
   * true, processConfig sends message 60 instead of navigating again, and onTimeout does nothing.
   */
  private boolean initialized = false;
  private TextView expireText;
  public static boolean isActive = false;
  /**
   * Holds the theme's show_logo_on_splash value; "1" makes the logo visible and any other value
   * hides it.
   */
  private String showLogoFlag = "1";
  /**
   * Becomes true after the first configuration request from loadCachedConfig or the retry button,
   * so a later service reconnection only reapplies the cached config.
   */
  private boolean configLoaded = false;
  /**
   * Set to true once Utility reports customer account settings and not cleared in this class, so
   * checkNetwork can skip waiting for the network reply.
   */
  private boolean hasAccountSettings = false;
  public static SplashActivity instance;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash);
    MainMenuTypeThree.navigationActive=true;
    configHelper = ShopHelper.getInstance();
    prefs = new EncryptedPrefs(this, getPackageName());
    // The language chosen on the More page (kept as multi_language) is selected again at each start.
    PlobalFunctions.getInstance(getApplicationContext());
    PlobalFunctions.loadLanguageSettings();
    // Created before any request is sent, because sendToService passes it with each message.
    messenger3 = new Messenger(new MessageHandler());
    try
    {
      // An exception from initialize is discarded so the splash screen still loads.
      featureConfig.initialize();
    }catch (Exception ignore){}

    instance = this;
    isActive = true;

    // With a session token present, any main menu screen still open from an earlier launch is
    // finished, so goToHome later starts a fresh one. Each finish is wrapped so that a failure
    // there does not stop onCreate.
    if(!TextUtils.isEmpty(AppConfig.sessionToken)){
      try {
        if (MainMenuTypeThree.activityActive && MainMenuTypeThree.getInstance() != null) {
          MainMenuTypeThree.getInstance().finish();
        }
      } catch (Exception ignored) {
      }
      try{
        if (MainMenuTypeSeven.isActive && MainMenuTypeSeven.openSearch() != null) {
          MainMenuTypeSeven.openSearch().finish();
        }
      }catch (Exception ignore){}
    }





    splashImage = (ImageView) findViewById(R.id.splash_image);
    splashLayout = (RelativeLayout) findViewById(R.id.layout_splash);
    if(TextUtils.isEmpty("")){
      // regId starts from the stored registration id; openSearch requests a new token only when
      // this value is empty.
      regId = featureConfig.getRegId();
    }

    openSearch();
    Logger.debug("RegisterActivity", "GCM RegId: " + regId);

    logoImage = (ImageView) findViewById(R.id.imageView);

    errorPanel = findViewById(R.id.error_Splash);
    retryButton = (Button) findViewById(R.id.error_screen_retry_btn);
    errorDescription = (TextView) findViewById(R.id.error_screen_description);
    progressBar = (DotProgressBar) findViewById(R.id.splash_progressBar);
    errorLayout = findViewById(R.id.rlErrorView);
    expireText = (TextView) findViewById(R.id.ui_expire_textView);
    // The progress bar starts hidden and is hidden again whenever the error panel is shown.
    progressBar.setVisibility(View.GONE);

    retryButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        v.startAnimation(fadeAnimation);
        errorPanel.setVisibility(View.GONE);
        // Retry requests configuration again only when an access token exists; without one the tap
        // just hides the error panel.
        if (!TextUtils.isEmpty(featureConfig.getAccessToken(getApplicationContext()))) {
          checkNetwork();
          prepareRetry();
          configLoaded = true;
        }
      }
    });

    // -1 marks a missing value, so first_launch is written once, in seconds rather than
    // milliseconds. For example, 90,000 ms is stored as 90.
    if (prefs.getLong2("first_launch", -1L) == -1L) {
      Date date = new Date();
      Calendar c = Calendar.getInstance();
      c.setTime(date);
      preferences.putLong("first_launch", TimeUnit.MILLISECONDS.toSeconds(c.getTimeInMillis()));

    }

    try {
      // The deferred app-link lookup runs with a handler that ignores its result. An exception
      // here is sent to ErrorReportTask instead of ending onCreate.
      AppLinkData.fetchDeferredAppLinkData(this,
          new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
            }
          }
      );
    }catch (Exception e){
      new ErrorReportTask(
          SplashActivity.this,
          e,
          AppConfig2.appId,
          AppConfig2.appSecret,
          getClass().getSimpleName())
          .execute();
    }
  }

  private void openSearch() {
    // Nothing here runs unless Google Play services reports SUCCESS. A token is requested only
    // when no registration id is stored, and requestLogout runs at once with whatever id is
    // present.
    if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
      if (TextUtils.isEmpty(regId)) {
        regId = featureConfig.getRegId();
        try {
          FirebaseMessaging.getInstance().setAutoInitEnabled(true);
          // Auto-init is turned on before the instance id is requested. A successful result goes
          // to onTokenReceived, and an exception from the request is discarded.
          FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(
              task->onTokenReceived(task));
        } catch (Exception ignored) {
        }
      }

      requestLogout();
    }

  }

  private void onRegistered() {
  }

  private void onTokenReceived(InstanceIdResult task) {
    // The new token replaces regId and is saved through featureConfig. Notification channels are
    // created here and once more by requestLogout, now with a non-empty id.
    regId = task.getToken();
    Logger.info("Token", regId + "");
    onRegistered();
    ProductUtils.INSTANCE.createNotificationChannels(this);
    featureConfig.saveRegId(regId);
    requestLogout();
  }

  private void prepareRetry() {
  }

  public void requestLogout() {
    try {
      // Notification channels are created only once a registration id is known; an exception is
      // printed rather than thrown.
      if (!TextUtils.isEmpty(regId)) {
        ProductUtils.INSTANCE.createNotificationChannels(this);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Shows the error panel with the given message.
   *
   * @param servererrorMsg The message to show on error screen description.
   */

  private void isValidJson(final String servererrorMsg) {
    try {
      // Hiding the logo and progress bar leaves only the error panel and its message on screen. A
      // failure while changing the views is reported through ErrorReportTask.
      errorDescription.setText(servererrorMsg);
      errorPanel.setVisibility(View.VISIBLE);
      logoImage.setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);
    } catch (Exception e) {

      new ErrorReportTask(
          this,
          e,
          AppConfig2.appId,
          AppConfig2.appSecret,
          getClass().getSimpleName())
          .execute();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Running in onStart hides the toolbar each time the screen becomes visible, not only on
    // creation.
    toolbar.setVisibility(View.GONE);
  }

  /**
   * Forwards messages to the background service.
   */
  @Override
  public void sendToService(int type, Bundle bundle) {

    // Every request carries messenger3, so the service's replies reach MessageHandler below.
    sendMessage(type, bundle, messenger3);
  }

  /**
   * Handles messages coming back from the background service.
   */
  private class MessageHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
      // Type 1 carries the configuration response, 42 goes to an empty handler, and 60 ends the
      // wait in onTimeout. Any other type goes to the default Handler behaviour.
      switch (msg.what) {
        // configuration response
        case 1:
          onLogoutResult(msg);
          break;
        case 42:
          onRetryMessage(msg);
          break;
        // currency list loaded
        case 60:
          onTimeout(msg);
          break;

        default:
          super.handleMessage(msg);
          break;
      }
    }


  }

  private void onRetryMessage(Message msg) {


  }


  /**
   * Handles the configuration response from the background service.
   *
   * @param logoutResult the service message carrying the response
   */

  private void onLogoutResult(Message logoutResult) {

    // The bundle holds REQUEST_STATUS and RESPONSE. A failed request still reaches processConfig,
    // with isFromNetwork false, so an empty response falls back to the cached configuration.
    Bundle data = logoutResult.getData();
    if (data.getBoolean("REQUEST_STATUS")) {
      try {
        processConfig(data.getString("RESPONSE"), true);
        // After the configuration is applied, an empty customer_account sends the same bundle back
        // to the service as type 42. A value equal to the disabled string logs the user out
        // locally and clears the stored checkout id, checkout type, checkout and customer.
        if (TextUtils.isEmpty(AppConfig.clientDetails.getCustomer_account())) {
          sendToService(42, data);
        } else if (AppConfig.clientDetails.getCustomer_account().equals(
            getString(R.string.disabled))) {
          Utility.getInstance(getApplicationContext()).logoutLocally();
          SDKUtility sdkUtility = SDKUtility.getInstance(getApplicationContext());
          preferences.remove("checkout_id");
          preferences.remove("checkout_type");
          sdkUtility.clearCheckOut();
          sdkUtility.clearCustomer();
        }

        if (AppConfig.limespotConfig.enabled) {
          long currentTimeInMillies = System.currentTimeMillis();
          long expireDate = preferences.getLong("LIMESPOTEXPIRE_DATE", 0L);
          // Authentication is needed when no session key is stored or the stored expiry has
          // passed. A missing LIMESPOTEXPIRE_DATE reads as 0, so any current time is at or past it
          // and a call is made.
          boolean callLimeSpotapi =
              TextUtils.isEmpty(AppConfig.limespotConfig.sessionKey) || currentTimeInMillies >= expireDate;
          if (callLimeSpotapi) {
            // authInProgress keeps a second configuration reply from starting a parallel
            // authentication. onNext and onError both reset it; onComplete leaves it unchanged.
            if (!AppConfig.limespotConfig.authInProgress) {
              AppConfig.limespotConfig.authInProgress = true;
              UserAuthenticator userAuthenticator =
                  new UserAuthenticator(getApplicationContext());
              userAuthenticator.authenticate()
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribeOn(Schedulers.newThread())
                  .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                      // The emitted item is cast to Bundle, and a non-Bundle item would throw
                      // here.
                      handleLimespotResult((Bundle) o);
                    }

                    public void handleLimespotResult(Bundle bundle) {
                      AppConfig.limespotConfig.authInProgress = false;
                      Intent intent = new Intent("limespot_apicall_broadcast");
                      // Sends limespot_apicall_broadcast through LocalBroadcastManager so other
                      // screens know the authentication has finished.
                      LocalBroadcastManager.getInstance(SplashActivity.this).sendBroadcast(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                      // Resetting the flag on failure lets the next configuration reply try again.
                      AppConfig.limespotConfig.authInProgress = false;
                    }

                    @Override
                    public void onComplete() {

                    }
                  });

            }
          }
        }

      } catch (Exception ex) {
        new ErrorReportTask(
            this,
            ex,
            AppConfig2.appId,
            AppConfig2.appSecret,
            getClass().getSimpleName())
            .execute();
      }
    } else {

      processConfig(data.getString("RESPONSE"), false);
    }
  }

  /**
   * processConfig parses the reply, stores it, and decides whether to navigate, show maintenance
   * or show an error.
   */
  private void processConfig(String response, boolean isFromNetwork) {

    try {

      if (TextUtils.isEmpty(response)) {
        // An empty response falls back to the saved configuration. The recursive call runs only
        // with a non-empty saved string, so it enters the parsing branch and does not recurse
        // again.
        String savedConfig = prefs.getString2(getResources().getString(R.string.review_client_details), "");
        if (!TextUtils.isEmpty(savedConfig)) {
          processConfig(savedConfig, false);
        } else {
          isValidJson(getResources().getString(R.string.base_url_failure));
        }
      } else {
        JSONObject reviewObject = new JSONObject(response);
        // getInt and getString throw if error, message or status is missing. That exception is
        // reported in the catch below, and no navigation happens.
        int errorCode = reviewObject.getInt("error");
        String message = reviewObject.getString("message");
        int statusCode = reviewObject.getInt("status");
        if (reviewObject.has("mac_id")) {
          featureConfig.saveMacId(reviewObject.getString("mac_id"));
        }

        String regId = featureConfig.getRegId();
        String macId = featureConfig.getDeviceId();
        // A ConfigFetchTask starts only when none is pending and both the registration id and the
        // device id are non-empty.
        if ( !featureConfig.hasPendingFetch()
            && !TextUtils.isEmpty(regId)
            && !TextUtils.isEmpty(macId)) {
          ConfigFetchTask configTask =
              new ConfigFetchTask(getApplicationContext(), regId, macId);
          configTask.execute();
        }
        // The status and error pair picks the outcome. 200/0 applies the config and navigates,
        // 404/1 and 200/1 store the reply for maintenance handling, and any other non-200 status
        // with a non-zero error shows its message.
        if (statusCode == 200 && errorCode == 0) {
          boolean isModified = true;

          if (isFromNetwork) {
            // Only network replies are compared with the cache. A reply rebuilt from the cache has
            // isFromNetwork false, so it is not stored again and isModified stays true.
            JSONObject appObj = reviewObject.getJSONObject("app");
            if (appObj.has("modified_date")) {
              String modifiedDate = appObj.getString("modified_date");
              // A changed modified_date replaces the cached JSON and its date, then notifies the
              // init and home listeners.
              if (!modifiedDate.equals(prefs.getString2("modified_date", ""))) {
                // Save whole json reponse to pref again as there is a modification.

                preferences.putString(getResources().getString(R.string.review_client_details), response);
                preferences.putString("modified_date", modifiedDate);
                // Send broadcast that app init changed
                Intent intent = new Intent("init_update_broadcast");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                Intent intent1 = new Intent("home_init_update_broadcast");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);


              } else {
                // Same date with a cached copy present means nothing changed, so syncCart is
                // skipped below. Same date with no cached copy still stores the reply and notifies
                // listeners.
                if (!preferences.getString(
                    getResources().getString(R.string.review_client_details), "").isEmpty()) {
                  isModified = false;
                } else {

                  preferences.putString(getResources().getString(R.string.review_client_details), response);
                  preferences.putString("modified_date", modifiedDate);
                  // Send broadcast that app init changed
                  Intent intent = new Intent("init_update_broadcast");
                  LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                  Intent intent1 = new Intent("home_init_update_broadcast");
                  LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                }
              }
            } else {
              // A reply without modified_date is stored and broadcast every time, and isModified
              // stays true.
              preferences.putString(getString(R.string.review_client_details), response);
              Intent intent = new Intent("init_update_broadcast");
              LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
              Intent intent1 = new Intent("home_init_update_broadcast");
              LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
            }
          }


          if (isModified) {
            syncCart(response);
          }
          if (!initialized) {

            boolean isCurrencyRateAvailble =
                AppConfig.clientDetails.getSelectedCurrency() != null
                    && AppConfig.clientDetails.getSelectedCurrency().getRate() == 0;

            if (isCurrencyRateAvailble) {
              sendToService(60, new Bundle());
            } else {
              initialized = true;
              navigateNext();
            }
          } else {
            // Once navigation has started, later replies only send message 60, which onTimeout
            // ignores while initialized is true.
            sendToService(60, new Bundle());
          }
        } else if (statusCode == 404
            && errorCode == 1) {
          // Clearing the platform and storing the 404 reply lets goToHome find error 1 in the
          // cache and raise the maintenance broadcast.
          AppConfig.clientDetails.setPlatform("");
          progressBar.setVisibility(View.GONE);
          preferences.putString(getString(R.string.review_client_details), response);

        }

        if (statusCode == 200 && errorCode == 1) {
          // The stored 200/1 reply makes goToHome send force_maintenance_broadcast instead of
          // opening the home screen.
          preferences.putString(getString(R.string.review_client_details), response);
          this.goToHome();
        } else if (statusCode != 200
            && errorCode != 0) {

          // For example, 404/1 reaches this branch as well as the one above, so its message also
          // appears on the error panel. A reply of 500/0 matches no branch and shows nothing.
          this.isValidJson(message);

        }
      }
    } catch (Exception e) {
      try {
        new ErrorReportTask(
            this,
            e,
            AppConfig2.appId,
            AppConfig2.appSecret,
            getClass().getSimpleName())
            .execute();
      } catch (Exception reportError) {
        // A failure while building the first error report is itself reported once more.
        new ErrorReportTask(
            this,
            reportError,
            AppConfig2.appId,
            AppConfig2.appSecret,
            getClass().getSimpleName())
            .execute();
      }
    }
  }

  /**
   * Applies the given app configuration to this screen and notifies the other pages.
   */

  private void syncCart(String strResponse) {
    try {
      JSONObject Json;
      if (!TextUtils.isEmpty(strResponse)) {
        // An empty string skips everything, including clearing the cached config. Otherwise the
        // cache is cleared before parsing.
        featureConfig.clearCachedConfig();

        Json = new JSONObject(strResponse);
        // app and theme_json are required, and a missing one throws into the catch, so none of the
        // five update broadcasts are sent. dependency_json is optional.
        JSONObject appObj = Json.getJSONObject("app");

        if (appObj.has("dependency_json")) {
          JSONObject dJsonObj = appObj.getJSONObject("dependency_json");
          JSONObject ecommObj = dJsonObj.getJSONObject("ecomm");
          String platform = ecommObj.getString("platform");
          AppConfig.clientDetails.setPlatform(platform);
          // The platform from ecomm is set before storeEcommDetails runs, and the current
          // initialized value is passed in.
          configHelper.storeEcommDetails(getApplicationContext(), ecommObj, initialized);
        }

        JSONObject themeJsonObj = appObj.getJSONObject("theme_json");
        if (themeJsonObj.has("show_logo_on_splash")) {
          showLogoFlag = themeJsonObj.getString("show_logo_on_splash");
          if (showLogoFlag.equals("1")) {
            logoImage.setVisibility(View.VISIBLE);
          } else {
            logoImage.setVisibility(View.GONE);
          }
        }

        // Each broadcast lets an already open page reload its content from the newly applied
        // configuration.
        Intent intent = new Intent("pdp_update_broadcast");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        Intent intent2 = new Intent("profile_page_content_update_broadcast");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);

        Intent intent3 = new Intent("cart_content_update_broadcast");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent3);

        Intent intent4 = new Intent("more_page_content_update_broadcast");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent4);

        Intent intent5 = new Intent("category_change_content_update_broadcast");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent5);
      }

    } catch (Exception ex) {
      ex.printStackTrace();

      new ErrorReportTask(
          this,
          ex,
          AppConfig2.appId,
          AppConfig2.appSecret,
          getClass().getSimpleName())
          .execute();

    }
  }

  private void navigateNext(){

    // Messages 14 and 61 are sent with no bundle before any routing decision.
    sendToService(14, null);
    sendToService(61, null);
    boolean checkLogin = false;
    boolean showOnBoarding=false;

    if (AppConfig.integrations.size() > 0) {

      // Only the first integration is examined; a webview one may show onboarding and a
      // loginscreen one may require login.
      IntegrationsModel integrationsModel = AppConfig.integrations.get(0);

      if (integrationsModel.getId().equals("webview")) {
        try {
          JSONObject jsonObject=(JSONObject)integrationsModel.getDetailsObject();
          if(!jsonObject.isNull("script")){
            JSONObject scriptObj = jsonObject.getJSONObject("script");

            String oboardingObj=preferences.getString("show_onbording", "");
            String url = "";
            if (scriptObj.has("url")) {
              url = scriptObj.getString("url");
            }
            String display ="";
            if(jsonObject.has("display")) {
              display = jsonObject.getString("display");
            }
            // every_launch shows the page on each start. first_launch shows it only while
            // show_onbording is empty; once it holds "first_launch", the page is not shown again.
            if((!TextUtils.isEmpty(display)&&display.equalsIgnoreCase("every_launch"))||(!TextUtils.isEmpty(display)&&display.equalsIgnoreCase("first_launch") && TextUtils.isEmpty(oboardingObj)))
            {
              showOnBoarding=true;

            }

            if (showOnBoarding) {
              // With showOnBoarding true, the final branch below skips goToHome because this block
              // calls it itself.
              AppConfig.webviewScreenShown = true;
              final String webviewUrl = url;
              final String displayMode = display;

              // The page is fetched on a new thread only when a URL exists and the network is up;
              // otherwise the app goes straight home.
              if (!TextUtils.isEmpty(webviewUrl) && networkUtils.isNetworkAvailable()) {
                new TextGetRequest(url).execute()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new io.reactivex.observers.DisposableObserver() {
                      @Override
                      public void onNext(Object response) {
                        handleWebviewResponse((String) response);
                      }

                      public void handleWebviewResponse(String strResponse) {
                        // goToHome starts the home screen and finishes this one before the webview
                        // container is started with container_id "4" and the fetched HTML.
                        goToHome();
                        if (!TextUtils.isEmpty(strResponse)) {
                          try {
                            if (!TextUtils.isEmpty(webviewUrl)) {

                              JSONObject elements =
                                  new JSONObject();
                              elements.put("feature_name", " ");
                              elements.put("container_id", "4");
                              JSONObject appDetails =
                                  configHelper.buildAppInfo(SplashActivity.this);
                              elements.put("app_details", appDetails);

                              JSONObject webviewMeta = new JSONObject();
                              webviewMeta.put("webview_url", webviewUrl);
                              elements.put("elements_json", webviewMeta);

                              Intent mainContainer = new Intent(SplashActivity.this, MainActivityContainer.class);
                              mainContainer.putExtra("feature_details", elements.toString());
                              mainContainer.putExtra("SOURCE PAGE", "Splash Screen");
                              mainContainer.putExtra("response_data", strResponse);
                              startActivity(mainContainer);
                            }
                            // show_onbording is written only after a non-empty response, so an
                            // empty response leaves first_launch onboarding pending for the next
                            // start.
                            preferences.putString("show_onbording",displayMode);
                          } catch (Exception ex) {
                          }
                        }
                      }

                      @Override
                      public void onError(Throwable e) {
                        // A failed fetch still leads home, so the user is not stuck on the splash
                        // screen.
                        SplashActivity.this.goToHome();
                      }

                      @Override
                      public void onComplete() {

                      }
                    });

              } else {
                goToHome();
              }
            }
          }
        }

        catch (Exception ignore){}

      } else if (integrationsModel.getId().equals("loginscreen")) {
        // Login is demanded only for the loginscreen integration while no user is logged in.
        if (!Utility.getInstance(this).IsUserLoggedIn()) {
          checkLogin = true;
        }
      }
    }

    if (checkLogin) {
      // When checkOtpLogin returns true, that flow has taken over and the LoginActivity below is
      // not started.
      if (MyApplication.getInstance().checkOtpLogin(this)) {
        return;
      }
      Intent intent = new Intent(this, LoginActivity.class);
      intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), "Splash Screen");
      intent.putExtra("is_guest_login", false);
      // Request code 201 ties this launch to onActivityResult, which continues or exits depending
      // on the result.
      startActivityForResult(intent, 201);
    } else if (!showOnBoarding) {
      goToHome();
    }

  }
  /**
   * Opens the home screen, unless the saved configuration reports maintenance, in which case a
   * maintenance broadcast is sent instead.
   */
  private void goToHome() {
    // goToHome opens the home screen, or raises maintenance when the saved configuration asks for
    // it.
    String savedJson = prefs.getString2(getResources().getString(R.string.review_client_details), "");

    if (!TextUtils.isEmpty(savedJson)) {
      JSONObject reviewObject;
      try {
        reviewObject = new JSONObject(savedJson);
        int errorCode = reviewObject.getInt("error");
        int statusCode = reviewObject.getInt("status");

        // For example, a saved reply with status 404 or 200 and error 1 sends its message as
        // force_maintenance_broadcast and returns without opening home. 200/0 continues.
        if ((statusCode == 404
            || statusCode == 200)
            && errorCode == 1) {
          String enable_message = reviewObject.getString("message");

          Intent intent = new Intent("force_maintenance_broadcast");
          intent.putExtra("extra_details", enable_message);
          LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
          return;
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    Intent mainIntent = new Intent(this, MainMenuTypeThree.class);
    // Menu type "7", in any letter case, opens MainMenuTypeSeven; any other or empty type opens
    // MainMenuTypeThree.
    if(!TextUtils.isEmpty(AppConfig.clientDetails.getMenu_type()) && AppConfig.clientDetails.getMenu_type().equalsIgnoreCase("7")){
      mainIntent = new Intent(this, MainMenuTypeSeven.class);
    }

    // The start feature's JSON is the default, and extras on the launching intent may replace it
    // below.
    mainIntent.putExtra("feature_json", featureConfig.getFeatureJson(AppConfig.clientDetails.getStart_feature()));
    Intent intent = getIntent();    
    if (intent != null) {
      Uri data = intent.getData();
      if (data != null) {
        mainIntent.setData(data);
      }
      try {
        String target_id = "";
        // The target comes from the first source found, checked in this order: the app-link
        // bundle's target_url, then target_url, action and link extras.
        if (intent.hasExtra("al_applink_data")) {
          Bundle bundle =
              intent.getBundleExtra("al_applink_data");
          if (bundle.containsKey("target_url")) {
            target_id = bundle.getString("target_url");
          }

        }else if (intent.hasExtra("target_url")) {
          target_id = intent.getStringExtra("target_url");
        }else if (intent.hasExtra("action")) {
          target_id = intent.getStringExtra("action");
        } else if (intent.hasExtra("link")) {
          target_id = intent.getStringExtra("link");

        }

        if (intent.hasExtra("feature_json")) {
          String featureJson = intent.getStringExtra("feature_json");
          if(!TextUtils.isEmpty(featureJson)) {
            mainIntent.putExtra("feature_json", featureJson);
          }
        }
        // app_feature_id is checked after feature_json, so its looked-up JSON wins when both are
        // present. Parsing it with JSONObject throws into the catch if it is not valid JSON.
        if(intent.hasExtra("app_feature_id")){
          String target_value = intent.getStringExtra("app_feature_id");
          String feature_json=featureConfig.getFeatureJson(target_value);
          if(!TextUtils.isEmpty(feature_json)){
            mainIntent.putExtra("feature_json",new JSONObject(feature_json).toString());
          }
        }

        if (!TextUtils.isEmpty(target_id)) {
          mainIntent.putExtra("target_url", target_id);
        }
        //Campaign Tracking Code
        if (intent.hasExtra("campaign_id")) {
          // The campaign id is kept in AppConfig for the rest of the app; an empty value is not
          // forwarded, but tracking still runs.
          AppConfig.campaignId =
              intent.getStringExtra("campaign_id");
          if(!TextUtils.isEmpty(AppConfig.campaignId)) {
            mainIntent.putExtra("campaign_id", AppConfig.campaignId);
          }
          trackCampaign(intent);

        }
      } catch (Exception ex) {
        new ErrorReportTask(this, ex, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
      }

    }


    // The home screen starts before this one finishes, and the fade transition applies to that
    // switch.
    startActivity(mainIntent);
    finish();
    overridePendingTransition(R.anim.shopify_fade_in, R.anim.shopify_fade_out);
  }

  /**
   * Stores the campaign id and tracks notification clicks on a background thread.
   *
   * @param mainIntent the intent that launched this screen
   */
  private void trackCampaign(Intent mainIntent) {
    PreferenceStore prefStore = PreferenceStore.getInstance();
    // Recording runs on a plain background thread so the campaign write and event tracking do not
    // block goToHome.
    new Thread(() -> recordCampaign(prefStore, mainIntent)).start();
  }

  private void recordCampaign(PreferenceStore prefStore, Intent mainIntent) {
    // The campaign id and the current time in milliseconds are passed to storeCampaignOnce for
    // this package.
    prefStore.storeCampaignOnce(this, getPackageName(), "campaign_id", AppConfig.campaignId, System.currentTimeMillis());
    if (mainIntent.hasExtra("from_notification")) { // if the intent came from a notification, log the click.
      boolean isFromNotification = mainIntent.getBooleanExtra("from_notification", false);
      if (isFromNotification) {

        // A push_notification_clicked event is tracked with the intent's extras, only when
        // from_notification is true.
        featureConfig.trackEvent("push_notification_clicked", intentExtrasToMap(mainIntent));
      }
    }
  }

  private void onTimeout(Message msg) {
    // Message 60 ends the wait: the first arrival navigates, and later ones do nothing. Exceptions
    // are discarded.
    try {
      if (!initialized) {
        initialized = true;
        navigateNext();
      }
    } catch (Exception e) {

    }
  }

  @Override
  protected void onServiceConnected(ComponentName name, IBinder service) {
    // Configuration loading waits for the service connection, because every request goes through
    // sendToService.
    loadCachedConfig();
  }

  private void loadCachedConfig() {

    String strJson = prefs.getString2(getResources().getString(R.string.review_client_details), "");
    // An empty cache passes an empty string, which syncCart ignores.
    syncCart(strJson);
    if (!configLoaded) {
      // The first request needs an access token. Without one, nothing is requested until the retry
      // button is used.
      if (!TextUtils.isEmpty(featureConfig.getAccessToken(getApplicationContext()))) {
        checkNetwork();
        prepareRetry();
        configLoaded = true;
      }
    }

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  /**
   * Requests the app configuration when online; otherwise continues with the cached data or
   * shows the no-internet error.
   */
  private void checkNetwork() {

    // isAvailable reports whether e-commerce data is already stored, so the app can move on
    // without waiting for the network.
    boolean isAvailable = configHelper.isEcomDataAvailable(getApplicationContext());

    if (!TextUtils.isEmpty(Utility.getInstance(this).getCustomerAccountSettings())) {
      hasAccountSettings = true;
    }

    if (networkUtils.isNetworkAvailable()) {
      Bundle data = new Bundle();
      // The app details go to the service as type 1, and the reply returns to onLogoutResult.
      data.putString("app_details", configHelper.buildAppInfo(getApplicationContext()).toString());
      sendToService(1, data);
      // With stored e-commerce data and account settings, navigation starts without waiting for
      // the reply. processConfig then sees initialized and does not navigate a second time.
      if (isAvailable && this.hasAccountSettings) {
        boolean isCurrencyRateAvailble =
            AppConfig.clientDetails.getSelectedCurrency() != null
                && AppConfig.clientDetails.getSelectedCurrency().getRate() == 0;

        if (isCurrencyRateAvailble) {

          sendToService(60, new Bundle());
        } else {
          initialized = true;
          navigateNext();

        }

      }
    } else if (isAvailable) {
      // Offline with stored data, the app continues on the cached configuration.
      initialized = true;
      navigateNext();
    } else {
      // Offline with no stored data, the screen shows the check-internet message and waits for
      // retry.
      errorDescription.setText(getResources().getString(R.string.check_internet));
      errorPanel.setVisibility(View.VISIBLE);
      logoImage.setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The phone number verification that checkOtpLogin starts ends as a login does.
    if (MyApplication.getInstance().onVerificationResult(this, requestCode, data, result -> onActivityResult(201, resultCode, result))) {
      return;
    }
    // Only the login request started by navigateNext is handled here.
    if (requestCode == 201) {

      if (data != null) {
        int login = data.getIntExtra("login", 0);
        // A login value of 10 continues routing through navigateNext. Any other value, or no
        // result data, ends the app.
        if (login == 10
        ) {
          navigateNext();
        } else {
          finish();
          // finish is followed by System.exit(0), which ends the whole process, not just this
          // screen.
          System.exit(0);
        }
      } else {
        finish();
        System.exit(0);
      }

    }

  }

  public static SplashActivity setupToolbar() {
    // Returns the last SplashActivity created, or null if onCreate has not run yet.
    return instance;
  }
}
