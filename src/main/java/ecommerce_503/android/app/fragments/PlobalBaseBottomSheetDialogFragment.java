/*
 * Abstract base for bottom-sheet dialogs. onCreate caches the host activity and builds shared
 * helpers: preferences named by the package, the functions and connectivity singletons taken from
 * the application context, and a half-fade press animation. These fields stay null until
 * super.onCreate runs, so subclasses must call it before using them.
 */
package ecommerce_503.android.app.fragments;

import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import privaza.android.baselib.api.ConnectivityHelper;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.PlobalFunctions;

abstract public class PlobalBaseBottomSheetDialogFragment extends BottomSheetDialogFragment {
    protected ConnectivityHelper mCheckNetworkStatus;
    protected EncryptedPrefs mainSharedPreferences;
    protected PlobalFunctions plobalFunctions;
    protected AlphaAnimation buttonClick;
    public FragmentActivity fragmentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentActivity = getActivity();
        buttonClick = new AlphaAnimation(1F, 0.5F);
        mainSharedPreferences = new EncryptedPrefs(fragmentActivity, fragmentActivity.getPackageName());
        plobalFunctions = PlobalFunctions.getInstance(fragmentActivity.getApplicationContext());
        mCheckNetworkStatus = ConnectivityHelper.getInstance(fragmentActivity.getApplicationContext());

    }

    /**
     * Short toast shown against the cached host activity.
     */
    protected void myToast(String msg) {
        Toast.makeText(fragmentActivity, msg, Toast.LENGTH_SHORT).show();
    }
}
