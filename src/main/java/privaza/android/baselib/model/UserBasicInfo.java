package privaza.android.baselib.model;

/**
 * Ids and token of the signed-in user of the app's own account service.
 */
public class UserBasicInfo {

    private static String plobalUserId;
    private static String plobalAccessToken;
    private static String fbUserName;

    public static String getPlobalUserId() {
        return plobalUserId;
    }

    public static String getPlobalAccessToken() {
        return plobalAccessToken;
    }

    public static String getFbUserName() {
        return fbUserName;
    }
}
