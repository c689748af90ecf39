/*
 * Builds a customerRecover mutation for the email and enqueues it on the no-cache graph client
 * with the shared callback handler. The result becomes one Message to replyTo. handleResponse
 * picks one outcome: a transport failure, a missing payload, the first user error, or success.
 * Each outcome leads to exactly one reply call. There is no listener route; a reply that cannot be
 * sent is reported to the error service.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.common.SDKUtility;

import java.util.List;

import kotlin.Unit;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.ErrorReportTask;

/**
 * Asks the store to mail a password reset link to the customer's email. The reply to replyTo
 * carries REQUEST_STATUS and the message to show (on failure the store's) under message_key, where the
 * login screen reads it.
 */
public class ForgetPasswordRequest {
    /**
     * Message code the login screen's handler receives.
     */
    private final int what;
    private final Messenger replyTo;
    private final Context context;
    private final String email;

    public ForgetPasswordRequest(int what, Messenger replyTo, Context context, String email) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        this.email = email;
    }

    public void send() {
        Storefront.MutationQuery mutation = Storefront.mutation(query -> query.customerRecover(email,
                payload -> payload.customerUserErrors(errors -> errors.field().message().code())));
        SDKUtility.getNoCacheGraphClient().mutateGraph(mutation)
                .enqueue(ClientFactory.create().getCallbackHandler(), this::handleResponse);
    }

    /**
     * The network-error and generic-error texts come from resources. A store error passes the
     * store's own message on unchanged.
     */
    private Unit handleResponse(GraphCallResult<? extends Storefront.Mutation> response) {
        if (!(response instanceof GraphCallResult.Success)) {
            reply(false, context.getString(AppResources.StringIds.network_error));
            return Unit.INSTANCE;
        }
        Storefront.Mutation data = ((GraphCallResult.Success<? extends Storefront.Mutation>) response).getResponse().getData();
        // errors is read only when the payload exists; when it doesn't, the first branch below
        // answers instead.
        List<Storefront.CustomerUserError> errors = data.getCustomerRecover() == null ? null : data.getCustomerRecover().getCustomerUserErrors();
        if (data.getCustomerRecover() == null) {
            reply(false, context.getString(AppResources.StringIds.generic_error));
        } else if (errors != null && errors.size() > 0) {
            reply(false, errors.get(0).getMessage());
        } else {
            // An empty or null error list counts as success, and the reset-sent text is shown.
            reply(true, context.getString(AppResources.StringIds.password_reset_sent));
        }
        return Unit.INSTANCE;
    }

    private void reply(boolean status, String message) {
        try {
            Message msg = Message.obtain(null, what);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", status);
            // The key is the text of the message_key resource, not a fixed string, so the reader
            // must look it up the same way.
            bundle.putString(context.getString(AppResources.StringIds.message_key), message);
            msg.setData(bundle);
            replyTo.send(msg);
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }
}
