/*
 * Turns the app's local shopping cart items into checkout line items and reports the outcome to a
 * caller as one Android Message, whose what value is fixed at construction. startCheckout picks a
 * path: with no SDK API key it reports success at once; with an endpoint config it posts the items
 * to that URL and checks the returned products in buildLineItems; otherwise it creates a fresh
 * Shopify cart (direct checkout flow) or adds to and updates the shared cart. In those last cases
 * the returned cart lines are checked in buildLineItemsFromCart or validateCartLines. The checks
 * end in sendCartResult or sendError, which both send on the same messenger. The allAvailable
 * flag, once cleared by an unsellable line or a failed cart creation, changes the direct-flow
 * error text.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.buy3.model.Cart;
import ecommerce.privaza.shopify.buy3.model.CartLineItem;
import ecommerce.privaza.shopify.buy3.model.LineItem;
import ecommerce.privaza.shopify.common.IDutility;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;
import ecommerce.privaza.shopify.search.ProductFetcher;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.api.ConnectivityHelper;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * Fields are set once in the constructor and read later by asynchronous callbacks; allAvailable is
 * the only field reassigned afterwards, although the items inside cartItems are changed by the
 * build methods.
 */
public class CartCheckoutHelper  {

    /**
     * Receives the single result or error Message; both senders build it with messageWhat, so the
     * receiving handler sees the code the caller chose.
     */
    private Messenger messenger = null;
    private Context context = null;
    /**
     * Compared case-insensitively with the direct_checkout_flow string, both to choose createCart
     * over the shared cart and to choose error texts.
     */
    private String flowType;
    private int messageWhat;
    /**
     * Kept by reference as the caller passed it; buildLineItems and buildLineItemsFromCart change
     * its items through setProduct and setHas_discount_allocation.
     */
    private ArrayList<ShoppingCartItem> cartItems;
    /**
     * When non-null, startCheckout posts the items to this endpoint for product data instead of
     * calling the Shopify cart.
     */
    private JSONObject endpointConfig;
    private SDKUtility sdkUtility;
    /**
     * Starts true and is only set to false: by an unsellable cart line or a failed cart creation.
     * Nothing resets it, so it stays false for later calls on the same instance.
     */
    boolean allAvailable = true;

    public CartCheckoutHelper(int messageWhat, Messenger messenger, Context mContext,
                              ArrayList<ShoppingCartItem> cartItems, JSONObject endpointConfig, String flowType){

        this.messageWhat = messageWhat;
        this.messenger = messenger;
        this.context = mContext;
        this.cartItems = cartItems;
        this.endpointConfig = endpointConfig;
        // Gives access to the shared cart, whose line count startCheckout compares with the local
        // items.
        sdkUtility = SDKUtility.getInstance(context);
        this.flowType = flowType;
        // A null or empty flowType becomes "", so equalsIgnoreCase and isEmpty can run on it
        // later; sendError's fallback treats "" as the plain cart flow.
        if(TextUtils.isEmpty(this.flowType)){
            this.flowType = "";
        }
    }

    /**
     * Returns before any result is known; the outcome is posted later by a callback, on the main
     * thread for the Rx paths. Branches first on the SDK API key, then on endpointConfig, then on
     * flowType.
     */
    public void startCheckout(){
        String token = Utility.getInstance(context).get_Sdk_api_key();
        if(!TextUtils.isEmpty(token)){
            if(endpointConfig == null){
                final ArrayList<ShoppingCartItem> cartItems_final = new ArrayList<>();

                HashSet<String> variant_ids = new HashSet<>();
                for(int i=0;i<this.cartItems.size();i++){
                    ShoppingCartItem cartItem = this.cartItems.get(i);
                    ProductModel productModel = cartItem.getProduct();
                    variant_ids.add(cartItem.getVariant_id());
                    // Custom attributes are copied without the key named by the product's exclude
                    // property (case-insensitive match). When the product names no exclude key,
                    // the original map is used as is, so the result may be null for an item
                    // without attributes. E.g. exclude key "Gift" with {gift: yes, note: hi}
                    // leaves {note: hi}.
                    LinkedHashMap<String, String> custom_attributes_final = new LinkedHashMap<>();
                    boolean isExcluded = false;
                    cartItems_final.add(cartItem);
                    LinkedHashMap<String, String> custom_atts= cartItem.getCustomAttributes();
                    if(productModel.getExcludeProperties() != null){
                        String excludeKey = productModel.getExcludeProperties();
                        if(!TextUtils.isEmpty(excludeKey)){
                            isExcluded = true;
                            Iterator it = custom_atts.entrySet().iterator();
                            while(it.hasNext()) {
                                Map.Entry<String, String> entry = (Map.Entry) it.next();
                                String key = entry.getKey();
                                String value = entry.getValue();
                                if (!excludeKey.equalsIgnoreCase(key)) {
                                    custom_attributes_final.put(key, value);
                                }
                            }
                        }
                    }
                    if(!isExcluded){
                        custom_attributes_final = custom_atts;
                    }
                    // pa_linked_products holds a JSON array of objects with a variant_id;
                    // non-empty linked variant ids join the item's own in variant_ids. A malformed
                    // value is ignored here.
                    if(custom_attributes_final != null && custom_attributes_final.containsKey("pa_linked_products")){
                        try{
                            String json = custom_attributes_final.get("pa_linked_products");
                            JSONArray list = new JSONArray(json);
                            for(int j=0;j < list.length();j++){
                                JSONObject entry = list.getJSONObject(j);
                                String target_variant = entry.getString("variant_id");
                                if(!TextUtils.isEmpty(target_variant)){
                                    variant_ids.add(target_variant);
                                }
                            }
                        }
                        catch (Exception e){
                        }
                    }

                }

                // The direct flow builds a brand-new cart from just these items instead of
                // touching the shared cart.
                if(flowType.equalsIgnoreCase(context.getString(AppResources.StringIds.direct_checkout_flow))){
                    createCart(cartItems);
                }
                else{
                    ArrayList<ShoppingCartItem> target = new ArrayList<>();
                        if (this.cartItems.size() != sdkUtility.getCart().lineItems.size()) {
                            for (int i = 0; i < this.cartItems.size(); i++) {
                                boolean found = false;
                                ShoppingCartItem current = this.cartItems.get(i);

                                for (int j = 0; j < sdkUtility.getCart().lineItems.size(); j++) {
                                    String variantID = sdkUtility.getCart().lineItems.get(j).variantId.replace("gid://shopify/ProductVariant/", "");
                                    String sellingPlanID = sdkUtility.getCart().lineItems.get(j).sellingPlanId.replace("gid://shopify/SellingPlan/", "");
                                    if (current.getVariant_id().equals(variantID) && current.getSelling_plan_id().equals(sellingPlanID)) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    target.add(current);
                                }
                            }
                            // Only the missing items are sent to addToCart, but the returned cart
                            // is checked against every local item, so any item the cart lacks
                            // still fails the check.
                            if (target.size() > 0) {
                                CartManager cartManager = new CartManager(context);
                                cartManager.addToCart(target, new TaskListener() {
                                    @Override
                                    public void onTaskCompleted(Object result) {
                                        Cart cart = (Cart) result;
                                        buildLineItemsFromCart(cartItems, cart.lineItems, cart.checkOutUrl, cart.id);
                                    }

                                    @Override
                                    public void onTaskFailed(Object result) {
                                        // A failed cart call is reported as -1000, which sendError
                                        // maps to cart_validation_failed_message in this
                                        // non-direct flow when the network is up.
                                        sendError(-1000);
                                    }
                                });
                            } else {
                                // Every item was found despite the differing count, e.g. the cart
                                // has extra lines, so the existing lines are updated from the full
                                // local list instead.
                                CartManager cartManager = new CartManager(context);
                                cartManager.updateCartLines(this.cartItems, true, new TaskListener() {
                                    @Override
                                    public void onTaskCompleted(Object result) {
                                        Cart cart = (Cart) result;
                                        buildLineItemsFromCart(cartItems, cart.lineItems, cart.checkOutUrl, cart.id);
                                    }

                                    @Override
                                    public void onTaskFailed(Object result) {
                                        sendError(-1000);
                                    }
                                });

                            }

                    }
                    else{

                            // With equal counts the cart lines are only updated, and the returned
                            // cart is still checked item by item.
                            CartManager cartManager = new CartManager(context);
                            cartManager.updateCartLines(this.cartItems, true, new TaskListener() {
                                @Override
                                public void onTaskCompleted(Object result) {
                                    Cart cart = (Cart) result;
                                    buildLineItemsFromCart(cartItems, cart.lineItems, cart.checkOutUrl, cart.id);
                                }

                                @Override
                                public void onTaskFailed(Object result) {
                                    sendError(-1000);
                                }
                            });
                        }
                }

            }
            else {
                    // Builds the request body as one flat array. For each item, its linked entries
                    // with a non-empty product_id come first, then {product_id, variant_id} for
                    // the item itself. E.g. item P1/V1 linking P2/V2 gives [the P2/V2 entry as
                    // given, {product_id: P1, variant_id: V1}].
                    try {
                        final ArrayList<ShoppingCartItem> cartItems_final = new ArrayList<>();
                        JSONArray arrays_data = new JSONArray();
                        for (int i = 0; i < this.cartItems.size(); i++) {
                            JSONObject item = new JSONObject();
                            ShoppingCartItem cartItem = this.cartItems.get(i);
                            item.put("product_id", cartItem.getProduct().getProduct_id());
                            item.put("variant_id", cartItem.getVariant_id());
                            cartItems_final.add(cartItem);
                            ProductModel productModel = cartItem.getProduct();
                            LinkedHashMap<String, String> custom_attributes_final = new LinkedHashMap<>();
                            boolean isExcluded = false;
                            LinkedHashMap<String, String> custom_atts = cartItem.getCustomAttributes();
                            if (productModel.getExcludeProperties() != null) {
                                String excludeKey = productModel.getExcludeProperties();
                                if (!TextUtils.isEmpty(excludeKey)) {
                                    isExcluded = true;
                                    Iterator it = custom_atts.entrySet().iterator();
                                    while (it.hasNext()) {
                                        Map.Entry<String, String> entry = (Map.Entry) it.next();
                                        String key = entry.getKey();
                                        String value = entry.getValue();
                                        if (!excludeKey.equalsIgnoreCase(key)) {
                                            custom_attributes_final.put(key, value);
                                        }
                                    }
                                }
                            }
                            if (!isExcluded) {
                                custom_attributes_final = custom_atts;
                            }
                            if (custom_attributes_final != null && custom_attributes_final.containsKey("pa_linked_products")) {
                                try {
                                    String json = custom_attributes_final.get("pa_linked_products");
                                    JSONArray list = new JSONArray(json);
                                    for (int j = 0; j < list.length(); j++) {
                                        JSONObject entry = list.getJSONObject(j);
                                        String target_key = entry.getString("product_id");
                                        if (!TextUtils.isEmpty(target_key)) {
                                            arrays_data.put(entry);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }

                            arrays_data.put(item);
                        }
                        // The array is sent wrapped under the json_data key.
                        JSONObject pcj = new JSONObject();
                        pcj.put("json_data", arrays_data);
                        // The shop's myshopify domain from AppConfig fills the {shop_url}
                        // placeholder; a config without a "url" string throws JSONException,
                        // caught below.
                        String endUrl = endpointConfig.getString("url").replace("{shop_url}", AppConfig.appData.getMyshopify_domain());

                        ProductFetcher productFetcher = new ProductFetcher(context, endUrl, pcj);
                        // Fetching runs on an io thread and results arrive on the main thread, so
                        // buildLineItems and the Message send run there. A fetch error is reported
                        // as -4000, which sendError turns into generic_error_message unless the
                        // network is down.
                        productFetcher.fetchProducts().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.observers.DisposableObserver() {
                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    sendError(-4000);
                                } catch (Exception ex) {

                                }
                            }

                            @Override
                            public void onNext(Object o) {
                                handleProducts((ArrayList<ProductModel>) o);
                            }

                            public void handleProducts(ArrayList<ProductModel> products) {
                                try {
                                    // buildLineItems already reports its own failures through
                                    // sendError; this catch only prints.
                                    buildLineItems(cartItems_final, products);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });

                    }

                    catch (Exception e){

                    }
                }
            }
            else{
                // Without an SDK API key nothing is checked. Success is reported with a null list,
                // which leaves SDKUtility.CartLineItemList unchanged, plus an empty checkout URL
                // and cart ID.
                sendCartResult(null, "", "");
        }
    }

    /**
     * Creates a new cart from the given items through the cart package's CartManager with the
     * no-cache graph client, not this package's CartManager. The signed-in customer's email is
     * passed, or "" when there is none.
     */
    private void createCart( final List<ShoppingCartItem> finalItems2) {
        ecommerce.privaza.shopify.cart.CartManager cartCreator = new ecommerce.privaza.shopify.cart.CartManager(context, SDKUtility.getNoCacheGraphClient());
        // Creation runs on a new thread and its result is observed on the main thread.
        cartCreator.createCart(finalItems2, SDKUtility.getCustomer() != null ? SDKUtility.getCustomer().email : "", null, null).toObservable().subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handleCartCreated((Cart)o);
            }

            @Override
            public void onError(Throwable e) {
                // A failed creation clears allAvailable, so in the direct flow sendError shows
                // item_unavailable_message rather than direct_checkout_failed_message, unless the
                // network is down.
                e.printStackTrace();
                Logger.logError("ShopifyCartCreateErr", e.getMessage());
                try {
                    allAvailable = false;
                    sendError(-1000);
                }
                catch (Exception e1){

                }
            }

            @Override
            public void onComplete() {

            }

            public void handleCartCreated(Cart cart){
                Logger.logEvent("ShopifyCart", "CreateSuccess");
                // More returned lines than requested items cannot be matched one item to one line,
                // so validateCartLines checks totals instead. E.g. 2 requested items coming back
                // as 3 lines take that path.
                if(cart.lineItems.size() > finalItems2.size()){
                    validateCartLines(cart.lineItems, cart.checkOutUrl, cart.id, finalItems2);
                }
                else{
                    // finalItems2 is the same list as the cartItems field here, since
                    // startCheckout passes cartItems to createCart.
                    buildLineItemsFromCart(cartItems, cart.lineItems, cart.checkOutUrl, cart.id);
                }
            }
        });

    }

    /**
     * Checks each local item against the fetched products and builds line items with the item's
     * quantity and the variant's price. A variant is usable only when its id matches and
     * isQuantityCheck() is false. Linked products add line items without checkout attributes ahead
     * of the item's own line. Success is sent with an empty checkout URL and cart ID, as no
     * Shopify cart is involved.
     */
    private void buildLineItems(ArrayList<ShoppingCartItem> cartItems_final, ArrayList<ProductModel> products){

        try{
            List<LineItem> lineItems = new ArrayList<>();

            boolean isAvailable = true;
            for(int i=0;i<cartItems_final.size();i++){

                ShoppingCartItem cartItem = cartItems_final.get(i);
                LinkedHashMap<String, String> checkout_attributes = new LinkedHashMap<>();
                ProductModel cartProduct = cartItem.getProduct();

                LinkedHashMap<String, String> custom_attributes_final = new LinkedHashMap<>();
                boolean isExcluded2 = false;
                LinkedHashMap<String, String> custom_atts = cartItem.getCustomAttributes();
                if(cartProduct.getExcludeProperties() != null){
                    String excludeKey = cartProduct.getExcludeProperties();
                    if(!TextUtils.isEmpty(excludeKey)){
                        isExcluded2 = true;
                        Iterator it = custom_atts.entrySet().iterator();
                        while(it.hasNext()){
                            Map.Entry<String, String> entry = (Map.Entry) it.next();
                            String key = entry.getKey();
                            String value = entry.getValue();
                            if(!excludeKey.equalsIgnoreCase(key)){
                                custom_attributes_final.put(key,value);
                            }
                        }

                    }
                }
                if(!isExcluded2){
                    custom_attributes_final = custom_atts;
                }

                // Unlike startCheckout, a malformed pa_linked_products value, or an entry missing
                // product_id or variant_id, throws here to the outer catch and fails the whole
                // check with -4000.
                if(custom_attributes_final != null && custom_attributes_final.size() > 0){
                    if(custom_attributes_final.containsKey("pa_linked_products")){
                        String json = custom_attributes_final.get("pa_linked_products");
                        JSONArray list = new JSONArray(json);
                        for(int j = 0; j < list.length(); j++){
                            JSONObject entry = list.getJSONObject(j);
                            String target_key = entry.getString("product_id");
                            String product_search_key = entry.getString("variant_id");

                            for(int k=0;k < products.size();k++){
                                ProductModel productModel = products.get(k);
                                if(productModel.getProduct_id().equals(target_key)){
                                    int quantity = cartItem.getQuantity();
                                    for(int l=0;l< productModel.getVariantList().size();l++){
                                        Variant variant = (Variant) productModel.getVariantList().get(l);
                                        // Linked lines take the parent item's quantity, so a
                                        // parent quantity of 2 gives every matched linked line
                                        // quantity 2. A linked variant that is not found is
                                        // skipped without failing the check.
                                        if(product_search_key.equals(variant.getVariants_Id()) && !variant.isQuantityCheck()) {
                                            String globalID = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", product_search_key).trim();

                                            LineItem lineItem_ = new LineItem(globalID, productModel.getProduct_id(), productModel.getTitle(), variant.getTitle(),
                                                    quantity, null, new BigDecimal(variant.getPrice()), null, null);
                                            lineItems.add(lineItem_);
                                            break;
                                        }

                                    }
                                }
                            }
                        }
                    }

                    // hide_from_display and pa_linked_products are left out of the checkout
                    // attributes; every other key is passed on with its value.
                    for(String entry: custom_attributes_final.keySet()){
                        if(!entry.equals("hide_from_display") && !entry.equals("pa_linked_products")){
                            checkout_attributes.put(entry, custom_attributes_final.get(entry));
                        }
                    }
                }

                // Holds the index of the matched variant, not of the product; only -1 matters,
                // meaning no usable variant was found for this item.
                int product_index_found = -1;

                for(int j=0;j < products.size();j++){

                    ProductModel productModel = products.get(j);
                        if (productModel.getProduct_id().equals(cartProduct.getProduct_id())) {

                        String variant_search_key = cartItem.getVariant_id();
                        int quantity = cartItem.getQuantity();

                        for (int k = 0; k < productModel.getVariantList().size(); k++) {
                            Variant variant = (Variant) productModel.getVariantList().get(k);
                            if (variant_search_key.equals(variant.getVariants_Id()) && !variant.isQuantityCheck()) {
                                product_index_found = k;
                                String globalID = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", variant_search_key).trim();

                                // Replaces the item's product with the fetched one, so the
                                // caller's item now carries the fetched product data.
                                cartItem.setProduct(productModel);

                                LineItem lineItem = new LineItem(globalID, productModel.getProduct_id(), productModel.getTitle(), variant.getTitle(),
                                        quantity, null, new BigDecimal(variant.getPrice()), null, checkout_attributes);
                                lineItems.add(lineItem);
                                break;
                            }
                        }

                    }

                }
                // One item without a usable variant stops the loop and fails the whole check,
                // dropping line items already built.
                if(product_index_found == -1){
                    isAvailable = false;
                    break;
                }

            }

            // An empty result also fails, e.g. when cartItems_final was empty.
            if(!isAvailable || lineItems.size() <= 0){
                sendError(-1000);
            }
            else{
                sendCartResult(lineItems, "", "");
            }
        }
        catch (Exception e){
            // Any exception, including JSON errors in pa_linked_products, is reported as -4000.
            sendError(-4000);
        }
    }

    /**
     * Matches each local item to a line of the Shopify cart returned by the cart call and builds
     * line items from that line's quantity, titles and price. Ids are compared after stripping the
     * Product, ProductVariant and SellingPlan gid prefixes. A match needs product, variant and
     * selling plan to agree. On success the cart's checkout URL and id are passed on.
     */
    private void buildLineItemsFromCart(ArrayList<ShoppingCartItem> cartItems_final, List<CartLineItem> cartLineItems, String checkoutURL, String cartID){
        try{
            List<LineItem> lineItems = new ArrayList<>();

            boolean isAvailable = true;
            for(int i=0;i < cartItems_final.size();i++){
                ShoppingCartItem cartItem = cartItems_final.get(i);
                LinkedHashMap<String, String> checkout_attributes = new LinkedHashMap<>();
                ProductModel cartProduct = cartItem.getProduct();

                LinkedHashMap<String, String> custom_attributes_final = new LinkedHashMap<>();
                boolean isExcluded2 = false;
                LinkedHashMap<String, String> custom_atts = cartItem.getCustomAttributes();
                if(cartProduct.getExcludeProperties() != null){
                    String excludeKey = cartProduct.getExcludeProperties();
                    if(!TextUtils.isEmpty(excludeKey)){
                        isExcluded2 = true;
                        Iterator it = custom_atts.entrySet().iterator();
                        while(it.hasNext()){
                            Map.Entry<String, String> entry = (Map.Entry) it.next();
                            String key = entry.getKey();
                            String value = entry.getValue();
                            if(!excludeKey.equalsIgnoreCase(key)){
                                custom_attributes_final.put(key,value);
                            }
                        }

                    }
                }
                if(!isExcluded2){
                    custom_attributes_final = custom_atts;
                }

                if(custom_attributes_final != null && custom_attributes_final.size() > 0){
                    if(custom_attributes_final.containsKey("pa_linked_products")){

                        String json = custom_attributes_final.get("pa_linked_products");
                        JSONArray list = new JSONArray(json);
                        for(int j = 0; j < list.length(); j++){
                            JSONObject entry = list.getJSONObject(j);
                            String target_key = entry.getString("product_id");
                            String product_search_key = entry.getString("variant_id");

                            // Linked lines must carry the parent item's selling plan to match, and
                            // they take quantity and price from the cart line, not from the item.
                            for(int k=0;k < cartLineItems.size();k++){
                                CartLineItem cartLineItem = cartLineItems.get(k);
                                String productID = cartLineItem.productId.replace("gid://shopify/Product/", "");
                                String variantID = cartLineItem.variantId.replace("gid://shopify/ProductVariant/", "");
                                String sellingPlanID = cartLineItem.sellingPlanId.replace("gid://shopify/SellingPlan/", "");
                                if(productID.equals(target_key)){
                                    int quantity = cartItem.getQuantity();
                                    if(product_search_key.equals(variantID) && sellingPlanID.equals(cartItem.getSelling_plan_id()) ) {

                                            // The variant gid is rebuilt from the stripped id
                                            // rather than taken from the cart line.
                                            String globalID = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", variantID).trim();

                                            LineItem lineItem_ = new LineItem(globalID, cartLineItem.productId, cartLineItem.productTitle, cartLineItem.variantTitle,
                                                    cartLineItem.quantity, null, cartLineItem.price, null, null);
                                            lineItems.add(lineItem_);
                                            break;
                                    }

                                }
                            }
                        }
                    }

                    for(String entry: custom_attributes_final.keySet()){
                        if(!entry.equals("hide_from_display") && !entry.equals("pa_linked_products")){
                            checkout_attributes.put(entry, custom_attributes_final.get(entry));
                        }
                    }
                }

                int cartItemFound = -1;
                for(int j=0;j < cartLineItems.size();j++){
                        CartLineItem cartLineItem = cartLineItems.get(j);
                        String productID = cartLineItem.productId.replace("gid://shopify/Product/", "");
                        String variantID = cartLineItem.variantId.replace("gid://shopify/ProductVariant/", "");
                        String sellingPlanID = cartLineItem.sellingPlanId.replace("gid://shopify/SellingPlan/", "");
                            if(productID.equals(cartProduct.getProduct_id())){

                                String variant_search_key = cartItem.getVariant_id();
                                int quantity = cartItem.getQuantity();
                                int hasDiscountAllocation = 0;
                                // A cart line with any discount allocation marks the local item
                                // with the same variant and selling plan with
                                // has_discount_allocation = 1. That mark stays on the item
                                // for later calls.
                                if(cartLineItem.cartDiscountAllocations.size() > 0){
                                    hasDiscountAllocation = 1;
                                    if(variant_search_key.equals(variantID) && sellingPlanID.equals(cartItem.getSelling_plan_id())){
                                        cartItem.setHas_discount_allocation(1);
                                    }
                                }
                                // Besides variant and selling plan, the item's
                                // has_discount_allocation must equal this line's value: 1 with
                                // allocations, 0 without. A matching discounted line marks the
                                // item just above, so the flag blocks a match only when an item
                                // marked on an earlier call meets a line without allocations, and
                                // that item then fails the check.
                                if(variant_search_key.equals(variantID) && sellingPlanID.equals(cartItem.getSelling_plan_id()) && cartItem.getHas_discount_allocation() == hasDiscountAllocation){
                                    cartItemFound = j;
                                    //check for quantity and stock
                                    if(!cartLineItem.availableForSale){
                                        isAvailable = false;
                                        allAvailable = false;
                                    }
                                    else if(cartItem.getQuantity() > cartLineItem.quantity){
                                        isAvailable = false;
                                    }
                                    String globalID = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", variantID).trim();
                                    // The line item carries the cart's quantity, which may be
                                    // lower than requested; the break keeps only the first
                                    // matching line per item.
                                    LineItem lineItem = new LineItem(globalID, cartLineItem.productId, cartLineItem.productTitle, cartLineItem.variantTitle,
                                            cartLineItem.quantity, null, cartLineItem.price, null, checkout_attributes);
                                    lineItems.add(lineItem);
                                    break;
                                }

                            }

                }
                // An item with no matching cart line ends the loop and fails the whole check.
                if(cartItemFound == -1){
                    isAvailable = false;
                    break;
                }
            }

            if(!isAvailable || lineItems.size() <= 0){
                sendError(-1000);
            }
            else{
                sendCartResult(lineItems, checkoutURL, cartID);
            }
        }
        catch (Exception e){
            // Exceptions such as JSON errors in pa_linked_products are reported as -4000.
            sendError(-4000);
        }
    }

    // Used when the created cart holds more lines than were requested; every line gets the same checkout attributes.
    private void validateCartLines(List<CartLineItem> cartItems, String checkoutUrl, String cartID, List<ShoppingCartItem> requestedCartItems){

        List<LineItem> lineItems = new ArrayList<>();

        int requestedQuantity = 0;
        LinkedHashMap<String, String> common_checkout_attributes = null;
        boolean hasCommonCartAttributes = false;
        // Both requestedQuantity and common_checkout_attributes are overwritten on each pass, so
        // only the last requested item's values remain. hasCommonCartAttributes stays true once
        // any item had an attribute to pass on. E.g. items with quantities 1 and 3 leave
        // requestedQuantity at 3.
        for(int i=0;i < requestedCartItems.size();i++){
            ShoppingCartItem requestedCartItem = requestedCartItems.get(i);
            requestedQuantity = requestedCartItem.getQuantity();
            common_checkout_attributes = new LinkedHashMap<>();
            ProductModel cartProduct = requestedCartItem.getProduct();

            LinkedHashMap<String, String> custom_attributes_final = new LinkedHashMap<>();
            boolean isExcluded2 = false;
            LinkedHashMap<String, String> custom_atts = requestedCartItem.getCustomAttributes();
            if(cartProduct.getExcludeProperties() != null){
                String excludeKey = cartProduct.getExcludeProperties();
                if(!TextUtils.isEmpty(excludeKey)){
                    isExcluded2 = true;
                    Iterator it = custom_atts.entrySet().iterator();
                    while(it.hasNext()){
                        Map.Entry<String, String> entry = (Map.Entry) it.next();
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if(!excludeKey.equalsIgnoreCase(key)){
                            custom_attributes_final.put(key,value);
                        }
                    }

                }
            }
            if(!isExcluded2){
                custom_attributes_final = custom_atts;
            }

            if(custom_attributes_final != null){
                for(String entry: custom_attributes_final.keySet()){
                    if(!entry.equals("hide_from_display") && !entry.equals("pa_linked_products")){
                        common_checkout_attributes.put(entry, custom_attributes_final.get(entry));
                    }
                }

                if(common_checkout_attributes.size() > 0){
                    hasCommonCartAttributes = true;
                }

            }
        }


        boolean isAvailable = true;
        int quantityCount = 0;
        // Sums the quantities of all cart lines and stops at the first unsellable line, which also
        // clears allAvailable.
        for(int i=0;i < cartItems.size();i++){
            CartLineItem cartLineItem = cartItems.get(i);
            quantityCount += cartLineItem.quantity;
            if(!cartLineItem.availableForSale){
                allAvailable = false;
                isAvailable = false;
                break;
            }
        }

        if(!isAvailable){
            sendError(-1000);
        }
        else{
            // Compares the summed cart quantity with requestedQuantity. E.g. lines of 1, 1 and 1
            // give 3, which passes against 3 and fails against 4.
            if(quantityCount < requestedQuantity){
                sendError(-1000);
            }
            else{
                for(int i=0;i < cartItems.size();i++){
                    CartLineItem cartLineItem = cartItems.get(i);
                    // When the flag is set, every line gets the same attributes map instance. The
                    // variant gid is passed on as the cart line gives it, not rebuilt.
                    if(hasCommonCartAttributes){
                        LineItem lineItem = new LineItem(cartLineItem.variantId, cartLineItem.productId, cartLineItem.productTitle, cartLineItem.variantTitle,
                                cartLineItem.quantity, null, cartLineItem.price, null, common_checkout_attributes);
                        lineItems.add(lineItem);
                    }
                    else{
                        LineItem lineItem = new LineItem(cartLineItem.variantId, cartLineItem.productId, cartLineItem.productTitle, cartLineItem.variantTitle,
                                cartLineItem.quantity, null, cartLineItem.price, null, null);
                        lineItems.add(lineItem);
                    }
                }

                // lineItems has one entry per cart line here, so it is empty only when the cart
                // had no lines.
                if(lineItems.size() > 0){
                    sendCartResult(lineItems, checkoutUrl, cartID);
                }
                else{
                    sendError(-4000);
                }
            }
        }
    }

    /**
     * Posts a success Message with REQUEST_STATUS true, the cart checkout TAG, the checkout status
     * key set to the string "true", and the checkout URL and cart id. A non-null result replaces
     * the static SDKUtility.CartLineItemList; the line items travel there, not in the Bundle.
     */
    private void sendCartResult(List<LineItem> result,String checkoutURL, String cartID){

        try{
            Message msg = Message.obtain(null, messageWhat);
            Bundle bunble = new Bundle();
            if(result != null){
                SDKUtility.CartLineItemList = result;
            }
            try{
                bunble.putBoolean("REQUEST_STATUS", true);
                bunble.putString("TAG", context.getResources().getString(AppResources.StringIds.cart_checkout_tag));
                bunble.putString(context.getResources().getString(AppResources.StringIds.checkout_status_key), "true");
                bunble.putString("CheckoutUrl", checkoutURL);
                bunble.putString("cartID", cartID);
                msg.setData(bunble);
                messenger.send(msg);
            }
            catch (Exception e) {
                // A send failure, such as the RemoteException Messenger.send throws when the
                // receiving side is gone, is reported through ErrorReportTask.
                new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute(new String[0]);
            }
        }
        catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName());
        }

    }

    /**
     * Posts a failure Message with REQUEST_STATUS false and a user-facing text, chosen from the
     * code, flowType and allAvailable, under the error_message_key resource name.
     */
    private void sendError(int code) {

        try {

            Logger.logDebug("appdebug", "Failed to login");
            Message msg = Message.obtain(null, messageWhat);
            Bundle bunble = new Bundle();
            String er = "";

            try{
                // No network wins over every code. After that, -1000 in the direct flow gives
                // item_unavailable_message when allAvailable is false and
                // direct_checkout_failed_message otherwise. Elsewhere -1000 gives
                // cart_validation_failed_message and -2000 request_error_message; any other code,
                // such as -4000, gives generic_error_message.
                if (!ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
                    er= context.getResources().getString(AppResources.StringIds.no_internet_message);
                } else if(flowType.equalsIgnoreCase(context.getString(AppResources.StringIds.direct_checkout_flow)) && code == -1000){
                    if(!allAvailable){
                        er = context.getResources().getString(AppResources.StringIds.item_unavailable_message);
                    }
                    else{
                        er = context.getResources().getString(AppResources.StringIds.direct_checkout_failed_message);
                    }
                }
                else if (code == -1000) {
                    er = context.getResources().getString(AppResources.StringIds.cart_validation_failed_message);
                } else if (code == -2000) {
                    er = context.getResources().getString(AppResources.StringIds.request_error_message);
                } else {
                    er = context.getResources().getString(AppResources.StringIds.generic_error_message);
                }
            }
            catch (Exception e2){
                // If the first lookup throws, e.g. in the connectivity check, a chain without the
                // network test is used. Here -1000 maps to cart_validation_failed_message only for
                // an empty flowType, so another non-direct flow falls to generic_error_message,
                // and allAvailable is not consulted.
                if(flowType.equalsIgnoreCase(context.getString(AppResources.StringIds.direct_checkout_flow)) && code == -1000){
                    er = context.getResources().getString(AppResources.StringIds.direct_checkout_failed_message);
                }
                else if(flowType.isEmpty() && code == -1000){
                    er = context.getResources().getString(AppResources.StringIds.cart_validation_failed_message);
                }
                else if (code == -2000) {
                    er = context.getResources().getString(AppResources.StringIds.request_error_message);
                } else {
                    er = context.getResources().getString(AppResources.StringIds.generic_error_message);
                }
            }

            bunble.putString("TAG", context.getResources().getString(AppResources.StringIds.cart_checkout_tag));
            bunble.putString(context.getResources().getString(AppResources.StringIds.error_message_key), er);
            bunble.putBoolean("REQUEST_STATUS", false);
            msg.setData(bunble);
            messenger.send(msg);

        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName());
        }
    }
}
