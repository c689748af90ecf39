/*
 * Fetches up to 250 online store pages in one Storefront query and turns them into plain JSON
 * objects for the caller. pagesQuery names the fields, and load enqueues the query on the
 * ClientFactory's callback handler. handleResponse then skips pages that PlobalFunctions marks as
 * hidden and builds one object for each remaining page. No further pages are requested beyond the
 * first 250.
 */
package ecommerce.privaza.shopify.buy3.loader;

import android.content.Context;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.prefs.PlobalFunctions;

/**
 * Loads the shop's online store pages over the Storefront API and hands them on as a JSONArray of
 * {id, title, handle, body, url}; pages whose handle is hidden in the app are left out.
 */
public final class PagesRequest {
    private final ClientFactory threadHelper;
    private final Context context;
    private final GraphClient client;

    public PagesRequest(ClientFactory threadHelper, Context context, GraphClient client) {
        this.threadHelper = threadHelper;
        this.context = context;
        this.client = client;
    }

    private static void pagesQuery(Storefront.QueryRootQuery query) {
        // first(250) caps the request, so a shop with more pages returns only the first 250.
        query.pages(args -> args.first(250), connection -> connection.edges(edge -> edge.node(page -> page.id().title().handle().body().onlineStoreUrl())));
    }

    /**
     * Nothing is returned, so the query cannot be cancelled once it is enqueued.
     */
    public void load(final Callbacks.SingleCallback<JSONArray> callback) {
        client.queryGraph(Storefront.query(PagesRequest::pagesQuery))
                .enqueue(threadHelper.getCallbackHandler(), response -> handleResponse(callback, response));
    }

    private Unit handleResponse(Callbacks.SingleCallback<JSONArray> callback, GraphCallResult<? extends Storefront.QueryRoot> response) {
        if (!(response instanceof GraphCallResult.Success)) {
            callback.onError(((GraphCallResult.Failure) response).getError());
            return Unit.INSTANCE;
        }
        // Any exception while reading the data or building the JSON goes to onError instead of
        // onResponse. One example is a NullPointerException from a missing pages connection.
        try {
            Storefront.QueryRoot data = ((GraphCallResult.Success<? extends Storefront.QueryRoot>) response).getResponse().getData();
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(context);
            JSONArray pages = new JSONArray();
            for (Storefront.PageEdge edge : data.getPages().getEdges()) {
                Storefront.Page page = edge.getNode();
                // A skipped page leaves no placeholder, so the array holds only the visible pages.
                if (plobalFunctions.isPageHidden(page.getHandle())) {
                    continue;
                }
                JSONObject object = new JSONObject();
                // A null id becomes an empty string, so the id key is always present. The other
                // fields are put as returned; JSONObject.put with a null value removes the key, so
                // a page with no url simply lacks "url".
                object.put("id", page.getId() == null ? "" : page.getId().toString());
                object.put("title", page.getTitle());
                object.put("handle", page.getHandle());
                object.put("body", page.getBody());
                object.put("url", page.getOnlineStoreUrl());
                pages.put(object);
            }
            callback.onResponse(pages);
        } catch (Exception e) {
            callback.onError(e);
        }
        return Unit.INSTANCE;
    }
}
