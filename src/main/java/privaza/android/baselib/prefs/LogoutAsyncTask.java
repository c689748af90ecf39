/*
 * Starts a new thread on each execute call and runs the sign-out steps in order: user data first,
 * then the local cart, then the analytics identity.
 */
package privaza.android.baselib.prefs;

import android.content.Context;

import privaza.android.baselib.model.LocalCart;

/**
 * Signs the user out in the background: the user's cart, wishlist, addresses and analytics
 * identity are dropped.
 */
public class LogoutAsyncTask {

    private final Context context;
    private final String appId;
    private final String appSecret;

    public LogoutAsyncTask(Context context, String appId, String appSecret) {
        this.context = context;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public void execute() {
        // Every call gets its own thread, so two calls run their steps at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The steps share one try, so a failure skips the steps after it and is sent as an
                // error report instead of being thrown.
                try {
                    AppDataHandler.getInstance(context).clearUserData();
                    CartItemUtils.clearLocalCart(LocalCart.getInstance());
                    PostHogHelper.reset(context);
                } catch (Exception e) {
                    new ErrorReportTask(context, e, appId, appSecret, getClass().getSimpleName()).execute();
                }
            }
        }).start();
    }
}
