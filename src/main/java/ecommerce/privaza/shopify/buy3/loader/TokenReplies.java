package ecommerce.privaza.shopify.buy3.loader;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.buy3.callback.Callbacks;

import java.util.List;

import privaza.android.baselib.model.ResponseModel;

/**
 * Reads the reply of the token and customer mutations into a ValueCallback2, as CustomerUpdate
 * does: top-level errors first, then the payload's value, then its first user error.
 */
final class TokenReplies {

    private TokenReplies() {
    }

    /**
     * Reports the first top-level GraphQL error; false when there is none.
     */
    static boolean reportGraphErrors(com.shopify.buy3.GraphCallResult.Success success, Callbacks.ModelErrorCallback callback) {
        if (!success.getResponse().getHasErrors()) {
            return false;
        }
        List errors = success.getResponse().getErrors();
        if (errors != null && errors.size() > 0) {
            ResponseModel responseModel = new ResponseModel();
            responseModel.setResponse(((com.shopify.graphql.support.Error) errors.get(0)).message());
            callback.onFailure(new Throwable(((com.shopify.graphql.support.Error) errors.get(0)).message()), responseModel);
        } else {
            callback.onFailure(null, null);
        }
        return true;
    }

    /**
     * A non-null value is delivered; otherwise the first customer user error, with its code, is
     * the failure.
     */
    static <T> void deliver(T value, List<Storefront.CustomerUserError> userErrors, Callbacks.ValueCallback2<T> callback) {
        if (value != null) {
            callback.deliver(value);
            return;
        }
        if (userErrors != null && userErrors.size() > 0) {
            ResponseModel responseModel = new ResponseModel();
            if (userErrors.get(0).getCode() != null) {
                responseModel.setResponseCodeString(userErrors.get(0).getCode().name());
            }
            responseModel.setResponse(userErrors.get(0).getMessage());
            callback.onFailure(new Throwable(userErrors.get(0).getMessage()), responseModel);
        } else {
            callback.onFailure(null, null);
        }
    }
}
