package ecommerce_503.android.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import ecommerce_503.android.app.checkout.ShopHelper;

/**
 * The background service the shop screens bind to (BaseShopActivity). Each message a screen sends
 * goes to ShopHelper.handleMessage, which answers on the message's replyTo Messenger with the same
 * what code.
 */
public class ShopifyService extends Service {
    private final Messenger messenger = new Messenger(new IncomingHandler(Looper.getMainLooper()));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    private class IncomingHandler extends Handler {
        IncomingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The handlers answer later, from other threads; the message itself is recycled once
            // this returns, so they get a copy.
            ShopHelper.getInstance().handleMessage(getApplicationContext(), Message.obtain(msg));
        }
    }
}
