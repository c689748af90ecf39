/*
 * Single-method callback invoked with no arguments when some work finishes.
 */
package privaza.android.baselib.callback;

public interface CompletionCallback {

    void onFinished();
}
