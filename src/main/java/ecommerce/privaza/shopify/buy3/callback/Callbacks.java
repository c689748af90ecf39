/*
 * Callback interfaces for delivering results. ErrorCallback's onError is the failure path for
 * SingleCallback and QuadResponseCallback. ValueCallback2 reports failures through
 * ModelErrorCallback with a ResponseModel.
 */
package ecommerce.privaza.shopify.buy3.callback;

import privaza.android.baselib.model.ResponseModel;

public interface Callbacks {
    public interface ValueCallback2<T1> extends ModelErrorCallback {
        void deliver(T1 value);
    }

    public interface ErrorCallback {
        void onError(Throwable error);
    }

    public interface SingleCallback<T1> extends ErrorCallback {
        void onResponse(T1 response);
    }

    public interface ModelErrorCallback {
        void onFailure(Throwable error, ResponseModel response);
    }

    /**
     * Handle a loader returns for the call it started; cancel() stops that call.
     */
    public interface TagCallback {
        void cancel();
    }

    /**
     * Delivers four results together in a single callback.
     */
    public interface QuadResponseCallback<T1, T2, T3, T4> extends ErrorCallback {
        void onResponse(T1 result1, T2 result2, T3 result3, T4 result4);
    }
}
