/*
 * Each accessor ends in Picasso.with on the application context, so the loader never holds the
 * passed activity. with, get and getInstance only forward to getImageLoader.
 */
package privaza.android.baselib;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * The image loader the app shares.
 */
public class ImageLoaderProvider {

    public static Picasso getImageLoader(Context context) {
        return Picasso.with(context.getApplicationContext());
    }

    public static Picasso with(Context context) {
        return getImageLoader(context);
    }

    public static Picasso get(Context context) {
        return getImageLoader(context);
    }

    public static Picasso getInstance(Context context) {
        return getImageLoader(context);
    }
}
