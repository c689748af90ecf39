package privaza.android.baselib.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts screens with the transition the caller gives.
 */
public class NavigationUtils {

    /**
     * Opens the phone number verification container. From an activity the screen is started for a
     * result under requestCode; the title goes along as the "title" extra
     * and as the container's feature_name.
     */
    public static void startVerificationActivity(Context context, Class<?> target, int requestCode, int enterAnim, int exitAnim, String title) {
        Intent intent = new Intent(context, target);
        intent.putExtra("title", title);
        try {
            intent.putExtra("feature_details", new JSONObject().put("container_id", "phone_number_verification").put("feature_name", title).toString());
        } catch (JSONException e) {
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(enterAnim, exitAnim);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
