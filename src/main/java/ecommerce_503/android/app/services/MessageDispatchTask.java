package ecommerce_503.android.app.services;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Hands a bundle back to the screen that asked for it (svc 54): the reply carries the same what
 * code and the data it was given.
 */
public class MessageDispatchTask {
    private final int what;
    private final Messenger replyTo;
    private final Context context;
    private final Bundle data;

    public MessageDispatchTask(int what, Messenger replyTo, Context context, Bundle data) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        this.data = data;
    }

    public void dispatch() {
        if (replyTo == null) return;
        Message reply = Message.obtain(null, what);
        reply.setData(data);
        try {
            replyTo.send(reply);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
