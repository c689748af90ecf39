/*
 * Callback for passing category and id selections, optionally with a config model, and for
 * signalling that data changed.
 */
package ecommerce_503.android.app.checkout;

import privaza.android.baselib.model.ConfigModel;

public interface DataCallback {
    void sendData(String cat,String id);
    void sendDataByApp_feature_id(String cat, String id, ConfigModel config);
    void notifyDataChanged();
}
