/*
 * Runs one local address operation chosen by the tag, off the main thread, and hands its outcome
 * to a TaskListener or, without one, to replyTo as a Message. execute (start only calls it) wraps
 * run in an Observable, so the database work happens on an io thread and notifySuccess or
 * notifyFailure then runs on the main thread. run is the only method that touches
 * ShopifyDatabaseHelper. reply is the fallback for both outcomes and carries only a status and the
 * tag, not the data.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;

/**
 * Keeps a guest's addresses in the local database, keyed by the guest's email. The tag names the
 * operation: list (or get address) reads them, add (or add/save address) inserts, update (or edit
 * address) changes one, delete removes one. The result goes to the TaskListener, or without one
 * to replyTo with the given what.
 */
public class AddressLocalSaveTask {

    /**
     * Message code for the reply, used only when callback is null.
     */
    private final int what;
    private final Messenger replyTo;
    private final Context context;
    private final AddressModel addressModel;
    /**
     * Compared case-insensitively against string resources by is, which is how run picks its
     * branch.
     */
    private final String tag;
    private final TaskListener callback;

    public AddressLocalSaveTask(int what, Messenger replyTo, Context context, AddressModel addressModel, String tag, TaskListener callback) {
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

    /**
     * The database work runs on a background thread; the result is handed on on the main thread.
     */
    public void execute() {
        Observable.fromCallable(this::run)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::notifySuccess, this::notifyFailure);
    }

    /**
     * The list branch also saves the rows through AppDataHandler, so the in-memory list matches
     * the database. A tag that matches none of the checks falls through to an insert, so an
     * unknown tag adds the address.
     */
    private Object run() {
        ShopifyDatabaseHelper dbHelper = ShopifyDatabaseHelper.getInstance(context);
        String email = addressModel.getEmail();
        if (is(R.string.list) || is(AppResources.StringIds.tag_get_address)) {
            ArrayList<AddressModel> addresses = dbHelper.getAddresses(-1, email);
            AppDataHandler.getInstance(context).saveAddresses(addresses);
            return addresses;
        }
        // Write operations key rows by user_id, and a model without one takes the email, so a
        // guest's rows group under the email. The list branch returns before this and leaves the
        // model unchanged.
        if (addressModel.getUser_id() == null) {
            addressModel.setUser_id(email);
        }
        if (is(R.string.tag_update) || is(AppResources.StringIds.tag_edit_address)) {
            return dbHelper.updateAddress(addressModel);
        }
        if (is(R.string.delete)) {
            return dbHelper.deleteAddress(addressModel.getId(), addressModel.getUser_id());
        }
        return dbHelper.insertAddress(addressModel);
    }

    private boolean is(int tagId) {
        // Matching ignores case, so "Delete" and "delete" are the same. A null tag matches nothing
        // and so ends in an insert.
        return context.getString(tagId).equalsIgnoreCase(tag);
    }

    /**
     * The result is the address list, or whatever the helper's update, delete or insert returned,
     * and the listener gets it unchanged.
     */
    private void notifySuccess(Object result) {
        if (callback != null) {
            callback.onTaskCompleted(result);
            return;
        }
        reply(true);
    }

    private void notifyFailure(Throwable error) {
        // The error is reported before either route is taken. The listener receives only the
        // throwable's message, which may be null.
        new ErrorReportTask(context, new Exception(error), AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        if (callback != null) {
            callback.onTaskFailed(error.getMessage());
            return;
        }
        reply(false);
    }

    private void reply(boolean status) {
        // Any failure to send, such as a null replyTo or a RemoteException from the target, is
        // caught and reported instead of thrown.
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
