/*
 * Callback interface that receives a single integer count.
 */
package ecommerce_503.android.app.checkout;

public interface CountListener {
    public void onCount(int count);
}
