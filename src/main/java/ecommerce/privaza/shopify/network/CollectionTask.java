/*
 * Fetches custom collections from the store API one page at a time and adds the published ones to
 * the shared collection and category lists held by AppDataHandler. requestCollections advances the
 * static page counter and sends a GET. Its response reaches onSuccess, which hands the body to
 * CollectionParser. The parser then does one of two things: it saves the page, broadcasts a
 * category update and sends a REQUEST_STATUS message to the Messenger, or it calls
 * requestCollections again for the next page. onFailure rolls the counter back, marks the store as
 * having no more collections and reports zero collections.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.common.Utility;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.api.AsyncRequestSender;
import privaza.android.baselib.api.BaseResponseHandler;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;

/**
 * Loads custom collections page by page into AppDataHandler's shared lists. It keeps requesting
 * further pages until a page yields at least one published collection, a page is empty or
 * collectionsComplete is set.
 */
public class CollectionTask extends BaseResponseHandler {

    /**
     * Receives every completion Message. A null messenger makes each send throw, and that ends in
     * an error report instead of a message.
     */
    private Messenger messenger = null;
    private Context context = null;
    /**
     * Used as the what of each Message sent back, so the receiver can tell which request finished.
     */
    private int requestId;
    private static final String logTag = "h";

    private Utility utility;
    /**
     * Singleton store that the parser fills with collections and paging flags.
     */
    private AppDataHandler collectionStore;


    public CollectionTask(int requestId, Messenger messenger, Context context) {
        this.requestId = requestId;
        this.messenger = messenger;
        this.context = context;
        utility = Utility.getInstance(context);

        collectionStore = AppDataHandler.getInstance(this.context);

    }

    /**
     * Sends one page request. The parser calls this again whenever a page yields no published
     * collections, so pages are walked in order with one request in flight.
     */
    public void requestCollections() {
        AsyncRequestSender asyncRequestSender = new AsyncRequestSender(this);
        // Authenticates with the app API key and token held by Utility.
        asyncRequestSender.setBasicAuth(utility.getApp_api_key(), utility.getApp_token());

        // collectionPage is static and shared, so it is incremented before the request.
        // onFailure decrements it so that the same page can be requested again.
        AppDataHandler.collectionPage = AppDataHandler.collectionPage + 1;
        // Asks for at most 50 collections per page. Example: if collectionPage starts at 0, the
        // first call moves it to 1 and sends the bare URL with limit=50. The next call moves it to
        // 2 and adds &page=2.
        String url = utility.getURL(6) + "?limit=50";
        String appendUrl = "";
        // For pages after the first, the page number is appended to the base URL and limit.
        if (AppDataHandler.collectionPage > 1) {
            appendUrl = url + "&page=" + AppDataHandler.collectionPage;
            asyncRequestSender.get(appendUrl);
        } else {
            asyncRequestSender.get(url);
        }

        Logger.log(logTag, "Called custom collection request Page no :" + AppDataHandler.collectionPage);

    }

    /**
     * Reports the failed page as finished with zero collections. REQUEST_STATUS is still true, so
     * only collection_size 0 distinguishes this message from the parser's.
     */
    @Override
    public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable throwable) {
        Logger.log("shopify", "Failed to get the custom collection");
        Message msg = Message.obtain(null, requestId);


        Bundle b = new Bundle();
        b.putBoolean("REQUEST_STATUS", true);
        b.putInt("collection_size", 0);
        AppDataHandler.collectionPage = AppDataHandler.collectionPage - 1;

        sendCategoryBroadcast();

        // Marking the store as exhausted keeps later checks from treating more pages as available.
        collectionStore.setNoMoreCollections(true);

        try {
            msg.setData(b);
            // The one-second pause blocks the calling thread before the message goes out. A send
            // failure is reported rather than thrown.
            Thread.sleep(1000);
            messenger.send(msg);

        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();

        }

    }

    /**
     * Decodes the body with the platform default charset and parses it on the same thread. The
     * parser handles its own errors, so this catch only covers failures before parsing starts,
     * such as a null body.
     */
    @Override
    public void onSuccess(int code, Header[] headers, byte[] responseBody) {
        try {

            String jsonData = new String(responseBody);
            CollectionParser collectionParser = new CollectionParser(jsonData);
            collectionParser.parseCollections();

        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();

        }

    }

    /**
     * Tells listeners to refresh categories. The type extra comes from a string resource.
     */
    private void sendCategoryBroadcast() {
        Intent intent = new Intent("category_broadcast");
        intent.putExtra("type", context.getString(AppResources.StringIds.categoryBroadcastType));
        context.sendBroadcast(intent);

    }

    /**
     * Inner class, so it can reach the enclosing task's context, store and requestCollections for
     * the next page.
     */
    private class CollectionParser extends RawJsonHolder {
        String json = null;

        CollectionParser(String json) {
            super(json);
            this.json = json;

        }

        /**
         * Builds a list from this page only, then either publishes it and ends the loop or asks
         * for the next page.
         */
        public void parseCollections() {
            ArrayList<CategoryModel> collectionList = new ArrayList<CategoryModel>();

            try {
                JSONObject jsonObj = new JSONObject(json);

                if (!TextUtils.isEmpty(json)) {


                    // A missing or null custom_collections key skips the loop, leaving the list
                    // empty and both store flags untouched.
                    if (jsonObj.isNull("custom_collections") == false) {


                        JSONArray custom_collections = jsonObj.getJSONArray("custom_collections");
                        // Set even when the page is empty.
                        collectionStore.setCustomCollectionsLoaded(true);

                            // An empty array marks the store as having no more collections; any
                            // other length clears that flag.
                            if (custom_collections != null && custom_collections.length() == 0) {
                                collectionStore.setNoMoreCollections(true);
                            } else if (custom_collections.length() == 0) {
                                collectionStore.setNoMoreCollections(true);
                            } else {
                                collectionStore.setNoMoreCollections(false);
                            }

                            for (int i = 0; i < custom_collections.length(); i++) {


                                CategoryModel collection = new CategoryModel();

                                JSONObject c = custom_collections.getJSONObject(i);

                                // Each field defaults to an empty string when absent or null, so
                                // the model never receives null from here.
                                String body = "";
                                if (c.isNull("body_html") == false) {
                                    body = c.getString("body_html");
                                }

                                String id = "";
                                if (c.isNull("id") == false) {
                                    id = c.getString("id");
                                }

                                String published_at = "";
                                if (c.isNull("published_at") == false) {
                                    published_at = c.getString("published_at");
                                }

                                String sort_order = "";
                                if (c.isNull("sort_order") == false) {
                                    sort_order = c.getString("sort_order");
                                }

                                String title = "";
                                if (c.isNull("title") == false) {
                                    title = c.getString("title");
                                }

                                String updated_at = "";
                                if (c.isNull("updated_at") == false) {
                                    updated_at = c.getString("updated_at");
                                }

                                try {
                                    // Only published entries are kept: an empty published_at, or
                                    // the literal text null, drops the entry. Position is the
                                    // index within this page, so it restarts at 0 on every page.
                                    if (!TextUtils.isEmpty(published_at) && !published_at.equalsIgnoreCase("null")) {


                                        collection.setCategory_id(id);
                                        collection.setCategory_name(title);
                                        collection.setDescription(body);
                                        collection.setIsAvailable(true);
                                        collection.setPosition(i);
                                        collection.setPublished_at(published_at);
                                        collection.setUpdated_at(updated_at);
                                        collection.setSortOrder(sort_order);
                                        collection.setCategoryType(context.getString(AppResources.StringIds.categoryTypeName));
                                        collectionList.add(collection);


                                    }
                                } catch (Exception c_exception) {

                                    // A failure on one entry is reported, and the loop goes on
                                    // with the next entry.
                                    new ErrorReportTask(context, c_exception, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
                                }

                            }

                    }
                }


                //Called until there is no collections left from server
                if (AppDataHandler.collectionsComplete || collectionList.size() != 0 || !collectionStore.hasMoreCategories()) {

                    // Computed before this page is added, so it is true only when nothing had been
                    // stored yet. Example: a page with 3 published and 47 unpublished entries ends
                    // the loop here. A page of 50 unpublished entries, with more categories
                    // available and collectionsComplete unset, falls through to the next page.
                    AppDataHandler.collectionsWereEmpty = collectionStore.getCollections().size() == 0;
                    if (collectionList.size() > 0) {
                        // Persists the page, then appends it to both in-memory lists, keeping
                        // entries from earlier pages.
                        collectionStore.saveCollections(collectionList);
                        collectionStore.getCollections().addAll(collectionList);
                        collectionStore.getAllCategories().addAll(collectionList);

                        sendCategoryBroadcast();

                    }

                    //Notify that the custom collection request was done
                    Message msg = Message.obtain(null, requestId);
                    Bundle b = new Bundle();
                    b.putBoolean("REQUEST_STATUS", true);
                    msg.setData(b);
                    // Same one-second pause as onFailure before the done message.
                    Thread.sleep(1000);
                    messenger.send(msg);



                } else {
                    //calling for custom collections

                    CollectionTask.this.requestCollections();
                }
            } catch (Exception e) {
                // On a parse error the loop stops, and the receiver still gets a REQUEST_STATUS
                // message, here without the pause, so it is not left waiting.
                new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
                try {
                    Message msg = Message.obtain(null, requestId);
                    Bundle b = new Bundle();
                    b.putBoolean("REQUEST_STATUS", true);
                    msg.setData(b);
                    messenger.send(msg);
                } catch (Exception sendException) {
                    new ErrorReportTask(context, sendException, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
                }

            }


        }


    }
}
