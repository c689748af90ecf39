package ecommerce_503.android.app.common;

import privaza.android.baselib.model.ConfigModel;

/**
 * Lets a fragment ask its host screen to open a feature: by feature id, or by app feature id with
 * its config.
 */
public interface FragmentCommunication {
    void sendData(String featureId, String action);
    void sendDataByApp_feature_id(String appFeatureId, String action, ConfigModel config);
}
