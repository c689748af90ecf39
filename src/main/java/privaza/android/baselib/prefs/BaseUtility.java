package privaza.android.baselib.prefs;

/**
 * Shared helper object of the product screens.
 */
public class BaseUtility {

    private static BaseUtility instance;

    public static BaseUtility getInstance() {
        if (instance == null)
            instance = new BaseUtility();
        return instance;
    }
}
