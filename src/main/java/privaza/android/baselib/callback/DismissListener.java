/*
 * Callback receiving a string value and an untyped selection object on dismissal.
 */
package privaza.android.baselib.callback;

public interface DismissListener {
    void onDismiss(String value, Object selected_values);
}
