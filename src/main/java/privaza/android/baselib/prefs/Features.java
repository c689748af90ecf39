package privaza.android.baselib.prefs;

/**
 * Settings of optional features.
 */
public class Features {

    public static class Wishlist {
        public boolean requiresLogin;
    }
}
