/*
 * Turns the tag into one Storefront customer-address mutation, sends it on the no-cache graph
 * client and handles the result in handleResponse on the client's callback handler. execute needs
 * a customer access token: without one it fails at once with the access-denied text and sends
 * nothing. handleResponse finds the operation from the payload the reply holds and stops at the
 * first customer user error. On success it maps the returned address to an AddressModel, patches
 * the AppDataHandler list and notifies. Failures on this path pass only a reason text and are not
 * sent to the error service.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.common.LibConstants;
import ecommerce.privaza.shopify.common.SDKUtility;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;

/**
 * Saves a logged-in customer's address in the store: the tag names the operation (add, or
 * add/save address, creates; update, or edit address, changes; delete removes). The saved list in
 * AppDataHandler is changed to match, and the address the store returns goes to the TaskListener,
 * or without one a status reply goes to replyTo with the given what.
 */
public class AddressRemoteSaveTask {

    /**
     * Message code for the reply, used only when no callback is set.
     */
    private final int what;
    private final Messenger replyTo;
    private final Context context;
    private final AddressModel addressModel;
    private final String tag;
    /**
     * When set, every result and failure reason goes here and replyTo is not used.
     */
    private final TaskListener callback;

    public AddressRemoteSaveTask(int what, Messenger replyTo, Context context, AddressModel addressModel, String tag, TaskListener callback) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        this.addressModel = addressModel;
        this.tag = tag;
        this.callback = callback;
    }

    public void start() {
        execute();
    }

    public void execute() {
        if (SDKUtility.getCustomerAccessToken() == null) {
            notifyFailure(context.getString(R.string.tag_access_denied));
            return;
        }
        String token = SDKUtility.getCustomerAccessToken().accessToken;
        Storefront.MutationQuery mutation;
        // Delete is checked first. Any tag other than delete or update/edit creates an address, a
        // null tag included.
        if (is(R.string.delete)) {
            // Delete asks back only for the removed id and the errors, so handleResponse gets no
            // address and the saved list only loses its entry.
            mutation = Storefront.mutation(query -> query.customerAddressDelete(token, addressId(),
                    payload -> payload.deletedCustomerAddressId().customerUserErrors(AddressRemoteSaveTask::errorFields)));
        } else if (is(R.string.tag_update) || is(AppResources.StringIds.tag_edit_address)) {
            mutation = Storefront.mutation(query -> query.customerAddressUpdate(token, addressId(), addressInput(),
                    payload -> payload.customerAddress(AddressRemoteSaveTask::addressFields).customerUserErrors(AddressRemoteSaveTask::errorFields)));
        } else {
            mutation = Storefront.mutation(query -> query.customerAddressCreate(token, addressInput(),
                    payload -> payload.customerAddress(AddressRemoteSaveTask::addressFields).customerUserErrors(AddressRemoteSaveTask::errorFields)));
        }
        SDKUtility.getNoCacheGraphClient().mutateGraph(mutation)
                .enqueue(ClientFactory.create().getCallbackHandler(), this::handleResponse);
    }

    private boolean is(int tagId) {
        return context.getString(tagId).equalsIgnoreCase(tag);
    }

    /**
     * Storefront ids carry the mailing-address prefix. A stored id that already starts with it is
     * used as it is, and a bare one gets the prefix in front, so a bare "42" and a prefixed "42"
     * give the same ID. Update and delete need the model to carry an id.
     */
    private ID addressId() {
        String id = addressModel.getId();
        return new ID(id.startsWith(LibConstants.URL.API_MAILING_ADDRESS) ? id : LibConstants.URL.API_MAILING_ADDRESS + id);
    }

    /**
     * Maps the model's field names onto the Storefront input: state becomes province, pincode
     * becomes zip and mobile becomes phone.
     */
    private Storefront.MailingAddressInput addressInput() {
        return new Storefront.MailingAddressInput()
                .setFirstName(addressModel.getFirst_name())
                .setLastName(addressModel.getLast_name())
                .setCompany(addressModel.getCompany())
                .setAddress1(addressModel.getAddress1())
                .setAddress2(addressModel.getAddress2())
                .setCity(addressModel.getCity())
                .setProvince(addressModel.getState())
                .setCountry(addressModel.getCountry())
                .setZip(addressModel.getPincode())
                .setPhone(addressModel.getMobile());
    }

    /**
     * Address fields asked back from the store; toAddressModel copies these.
     */
    private static void addressFields(Storefront.MailingAddressQuery query) {
        query.address1().address2().city().company().country().firstName().lastName().province().phone().zip();
    }

    /**
     * Only the first error's message is used, in handleResponse.
     */
    private static void errorFields(Storefront.CustomerUserErrorQuery query) {
        query.field().message().code();
    }

    /**
     * A transport failure gives the network-error text. A reply with no data, or with none of the
     * three payloads, gives the generic-error text.
     */
    private Unit handleResponse(GraphCallResult<? extends Storefront.Mutation> response) {
        if (!(response instanceof GraphCallResult.Success)) {
            notifyFailure(context.getString(AppResources.StringIds.network_error));
            return Unit.INSTANCE;
        }
        Storefront.Mutation data = ((GraphCallResult.Success<? extends Storefront.Mutation>) response).getResponse().getData();
        if (data == null) {
            notifyFailure(context.getString(AppResources.StringIds.generic_error));
            return Unit.INSTANCE;
        }
        List<Storefront.CustomerUserError> errors;
        Storefront.MailingAddress saved = null;
        // Delete is tested first, then update, then create. Only one payload is expected, because
        // the mutation holds one operation.
        if (data.getCustomerAddressDelete() != null) {
            errors = data.getCustomerAddressDelete().getCustomerUserErrors();
        } else if (data.getCustomerAddressUpdate() != null) {
            errors = data.getCustomerAddressUpdate().getCustomerUserErrors();
            saved = data.getCustomerAddressUpdate().getCustomerAddress();
        } else if (data.getCustomerAddressCreate() != null) {
            errors = data.getCustomerAddressCreate().getCustomerUserErrors();
            saved = data.getCustomerAddressCreate().getCustomerAddress();
        } else {
            notifyFailure(context.getString(AppResources.StringIds.generic_error));
            return Unit.INSTANCE;
        }
        // A user error fails the task before the saved list is touched.
        if (errors != null && errors.size() > 0) {
            notifyFailure(errors.get(0).getMessage());
            return Unit.INSTANCE;
        }
        // After a delete, saved is null, so result is null: updateSavedList only removes the entry
        // and the listener receives null.
        AddressModel result = saved == null ? null : toAddressModel(saved);
        updateSavedList(result);
        if (callback != null) {
            callback.onTaskCompleted(result);
        } else {
            reply(true);
        }
        return Unit.INSTANCE;
    }

    private AddressModel toAddressModel(Storefront.MailingAddress address) {
        AddressModel model = new AddressModel();
        // The id falls back to the request model's id when the store returns none. encoded_id
        // keeps the full form; id drops the prefix and anything after "?". Example: prefix +
        // "42?a=b" gives the id "42".
        String id = address.getId() == null ? addressModel.getId() : address.getId().toString();
        model.setEncoded_id(id);
        if (id != null && id.contains(LibConstants.URL.API_MAILING_ADDRESS)) {
            id = id.replace(LibConstants.URL.API_MAILING_ADDRESS, "").split("\\?")[0];
        }
        model.setId(id);
        model.setFirst_name(address.getFirstName());
        model.setLast_name(address.getLastName());
        model.setCompany(address.getCompany());
        model.setAddress1(address.getAddress1());
        model.setAddress2(address.getAddress2());
        model.setCity(address.getCity());
        model.setState(address.getProvince());
        model.setCountry(address.getCountry());
        model.setPincode(address.getZip());
        model.setMobile(address.getPhone());
        // The default flag is not asked from the store, so it is kept from the request.
        model.setIsDefault(addressModel.isDefault());
        return model;
    }

    /**
     * A created address is added, a changed one replaces the entry with its id, a deleted one is
     * removed.
     */
    private void updateSavedList(AddressModel result) {
        // Works on a copy of the stored list and saves the whole list back.
        AppDataHandler appDataHandler = AppDataHandler.getInstance(context);
        List<AddressModel> addresses = new ArrayList<>();
        if (appDataHandler.getAddressList() != null) {
            addresses.addAll(appDataHandler.getAddressList());
        }
        for (int i = 0; i < addresses.size(); i++) {
            // Matches on the request model's id as the caller passed it, not on the returned id.
            // Example: updating "42" in [40, 42, 45] puts the new model at index 1, deleting it
            // removes index 1, and a create with no match appends.
            if (TextUtils.equals(addresses.get(i).getId(), addressModel.getId())) {
                addresses.remove(i);
                if (result != null) {
                    addresses.add(i, result);
                    // Clearing result stops the append below, so a replaced entry is not added
                    // twice.
                    result = null;
                }
                break;
            }
        }
        if (result != null) {
            addresses.add(result);
        }
        appDataHandler.saveAddresses(addresses);
    }

    /**
     * Only the reason text is passed on. Nothing goes to the error service here.
     */
    private void notifyFailure(String reason) {
        if (callback != null) {
            callback.onTaskFailed(reason);
            return;
        }
        reply(false);
    }

    /**
     * Carries only the status and the tag; the saved address is not included.
     */
    private void reply(boolean status) {
        try {
            Message msg = Message.obtain(null, what);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", status);
            bundle.putString("TAG", tag);
            msg.setData(bundle);
            replyTo.send(msg);
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }
}
