/*
 * Single-method callback through which an implementer receives a logout request.
 */
package privaza.android.baselib.callback;

public interface ActionCallback {

    void requestLogout();
}
