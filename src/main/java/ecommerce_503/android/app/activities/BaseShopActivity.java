/*
 * Base activity that sets up preference, analytics and connectivity helpers, then starts and binds
 * to ShopifyService so subclasses can send it Messages. The binding is made once, in onCreate.
 * When the service connects, serviceMessenger is set and onServiceBound runs. When it disconnects,
 * the messenger is cleared, the binding is dropped and onServiceLost runs. sendMessage routes
 * requests through that messenger with an optional reply Messenger, and onDestroy unbinds.
 */
package ecommerce_503.android.app.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import ecommerce_503.android.app.services.ShopifyService;

import privaza.android.baselib.api.ConnectivityHelper;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.LocaleUtils;
import privaza.android.baselib.prefs.PlobalFunctions;

public class BaseShopActivity extends AppCompatActivity {
    private Messenger serviceMessenger = null;
    private ServiceConnection serviceConnection = null;

    protected EncryptedPrefs jsBridge;
    protected PlobalFunctions analytics;
    protected ConnectivityHelper dataStore;

    /**
     * The locale is applied at construction, before onCreate or any view inflation runs.
     */
    public BaseShopActivity() {
        LocaleUtils.applyLocale(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are scoped by package name; logEvent writes its boolean flags here.
        jsBridge = new EncryptedPrefs(this, getPackageName());

        analytics = PlobalFunctions.getInstance(getApplicationContext());
        dataStore = ConnectivityHelper.getInstance(getApplicationContext());

        // Binding is asynchronous, so serviceMessenger stays null until onServiceConnected runs
        // some time after onCreate returns.
        bindToService();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }



    /**
     * Unbinding a connection that is not bound, or a null one when binding failed, throws
     * IllegalArgumentException; the empty catch absorbs that.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        try {
            unbindService(serviceConnection);
        }catch (Exception e){}
    }

    public void sendMessage(int what, Bundle data, Messenger messenger){
        // serviceConnection is set as soon as binding starts, so this guard does not wait for the
        // connection. Until serviceMessenger is assigned, send throws and the exception goes to
        // ErrorReportTask.
        if ( serviceConnection == null ) return;
        try{
            Message msg = new Message();
            msg.what = what;
            msg.setData( data );
            msg.replyTo = messenger;
            serviceMessenger.send( msg );
        }catch (Exception e){
            new ErrorReportTask(this, e, AppConfig2.appId, AppConfig2.appSecret, this.getClass().getSimpleName());
        }
    }

    protected void onServiceLost(ComponentName name) {}

    protected void onServiceBound(ComponentName name, IBinder service) {}

    private void bindToService(){
        try {

            if ( serviceConnection == null ) {
                // The bind below uses flag 0, which only attaches to an already running service,
                // so the service is started explicitly first.
                startService(new Intent(this, ShopifyService.class));
                serviceConnection = new ServiceConnection() {
                    public void onServiceConnected(ComponentName className, IBinder service) {
                        serviceMessenger = new Messenger(service);
                        onServiceBound(className, service);
                    }

                    public void onServiceDisconnected(ComponentName className) {
                        serviceMessenger = null;
                        // The binding is released here, so the later unbind in onDestroy throws
                        // and is absorbed.
                        unbindService(serviceConnection);
                        onServiceLost(className);
                    }
                };
                bindService(new Intent(this, ShopifyService.class), serviceConnection, 0);
            }
        }catch (Exception e){
            new ErrorReportTask(this, e, AppConfig2.appId, AppConfig2.appSecret, this.getClass().getSimpleName());
        }
    }


    public void logEvent(String key, boolean value){
        // A null or empty key is ignored and nothing is stored.
        if ( TextUtils.isEmpty( key ) ) return ;
        jsBridge.putBoolean(key, value);
    }
}
