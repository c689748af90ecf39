/*
 * Builds one Storefront shop query that selects title, body, handle and url of five policies,
 * sends it through ShopApi.getShop and maps the returned Shop to a JSONArray. execute and
 * getShopPolicies return the same Single. toJson reads the policies in a fixed order: privacy,
 * refund, shipping, terms of service, then subscription. The array keeps that order, skipping any
 * absent policy; e.g. a shop with only a refund and a shipping policy gives two entries, refund
 * first.
 */
package ecommerce.privaza.shopify.network.request;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.buy3.repository.ShopApi;

import io.reactivex.Single;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the shop's policies (privacy, refund, shipping, terms of service, subscription) and hands
 * them on as a JSONArray of {id, title, body, handle, url}; a policy the shop has not set is left
 * out.
 */
public final class PoliciesRequest {

    private final ShopApi shopApi;

    public PoliciesRequest(GraphClient graphClient) {
        this.shopApi = new ShopApi(graphClient);
    }

    public Single<JSONArray> execute() {
        return getShopPolicies();
    }

    public Single<JSONArray> getShopPolicies() {
        return shopApi.getShop(PoliciesRequest::policiesQuery)
                .map(PoliciesRequest::toJson);
    }

    /**
     * Every policy selects the same four fields, so each entry of the array has the same keys.
     */
    private static void policiesQuery(Storefront.ShopQuery shopQuery) {
        shopQuery.privacyPolicy(policy -> policy.title().body().handle().url())
                .refundPolicy(policy -> policy.title().body().handle().url())
                .shippingPolicy(policy -> policy.title().body().handle().url())
                .termsOfService(policy -> policy.title().body().handle().url())
                .subscriptionPolicy(policy -> policy.title().body().handle().url());
    }

    private static JSONArray toJson(Storefront.Shop shop) throws JSONException {
        JSONArray policies = new JSONArray();
        put(policies, shop.getPrivacyPolicy());
        put(policies, shop.getRefundPolicy());
        put(policies, shop.getShippingPolicy());
        put(policies, shop.getTermsOfService());
        // The subscription policy is a ShopPolicyWithDefault, not a ShopPolicy, so it cannot go
        // through put and is converted here with the same fields.
        Storefront.ShopPolicyWithDefault subscription = shop.getSubscriptionPolicy();
        if (subscription != null) {
            policies.put(toJson(subscription.getId(), subscription.getTitle(), subscription.getBody(),
                    subscription.getHandle(), subscription.getUrl()));
        }
        return policies;
    }

    private static void put(JSONArray policies, Storefront.ShopPolicy policy) throws JSONException {
        // A policy the shop has not set is null and adds no entry.
        if (policy != null) {
            policies.put(toJson(policy.getId(), policy.getTitle(), policy.getBody(), policy.getHandle(), policy.getUrl()));
        }
    }

    /**
     * id is taken as Object so both policy types can share this. A null id becomes "", while a
     * null title, body, handle or url drops that key, because JSONObject.put with a null value
     * removes the name.
     */
    private static JSONObject toJson(Object id, String title, String body, String handle, String url) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", id == null ? "" : id.toString());
        object.put("title", title);
        object.put("body", body);
        object.put("handle", handle);
        object.put("url", url);
        return object;
    }
}
