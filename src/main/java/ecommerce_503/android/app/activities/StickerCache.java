package ecommerce_503.android.app.activities;

import android.content.Context;

import ecommerce_503.android.app.MyApplication;

import privaza.android.baselib.prefs.EncryptedPrefs;

/**
 * The sticker settings kept in the app's preferences (e.g. "product_image_sticker", read by the
 * product lists).
 */
public class StickerCache {

    public static void remove(String key) {
        Context context = MyApplication.getInstance().getApplicationContext();
        new EncryptedPrefs(context, context.getPackageName()).remove(key);
    }
}
