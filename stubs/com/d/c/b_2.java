// Stand-in for the push SDK named com.d.c (not served): tells its own messages from the app's.
package com.d.c;

import com.google.firebase.messaging.RemoteMessage;

public final class b_2 {

    public static final b_2 a = new b_2();

    private b_2() {
    }

    /** This stand-in registers no push token with any server, so no message is one of its own. */
    public boolean g(RemoteMessage message) {
        return false;
    }
}
