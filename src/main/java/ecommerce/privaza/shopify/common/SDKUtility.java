/*
 * Holds process-wide state for a storefront checkout flow. A lazily created singleton keeps the
 * current checkout, cart, discounts, addresses, shipping choice, order identifiers and
 * transaction. Static fields hold the graph clients and the signed-in customer, shared by every
 * caller. getInstance must run before initializeBuyClient so the application context is set;
 * initializeBuyClient restores the customer session from shared preferences and builds a cached or
 * an uncached graph client. The two order-detail methods turn the stored checkout or cart into
 * priced rows, line items and an item count packed into a Bundle, and calculateDiscountAmount
 * derives the cart discount that the cart path later reads.
 */
package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.HttpCachePolicy;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.buy3.model.BillingAddress;
import ecommerce.privaza.shopify.buy3.model.Cart;
import ecommerce.privaza.shopify.buy3.model.CartLineItem;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.buy3.model.Discount;
import ecommerce.privaza.shopify.buy3.model.LineItem;
import ecommerce.privaza.shopify.buy3.model.ShopSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import okhttp3.OkHttpClient;

import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.model.OrderDetailsItemModel;

public class SDKUtility{
    public static final int ERROR_TYPE_SOLD_OUT = -1000;
    public static final int ERROR_TYPE_CONNECTION=-2000;
    public static final int ERROR_TYPE_DEFAULT=-4000;
    /**
     * Static state, reachable from the static accessors without an instance and shared by all
     * callers; clearCustomer resets the customer pair and clearSDK resets both graph clients.
     */
    private static SDKUtility instance;
    private static Context myContext;
    private static GraphClient graphClient;
    private static Customer.CustomerAccessToken customerAccessToken;
    private static Customer customer;
    private static GraphClient noCacheGraphClient;
    /**
     * The checkout that getOrderDetailsFromCheckOut reads; clearCheckOut sets it back to null.
     */
    private Checkout checkoutNew;
    private Cart cart;
    private Discount discounfFromWeb;
    public static List<LineItem> CartLineItemList;
    private Checkout checkoutOld;
    private Boolean isTaxIncluded = false;
     /**
      * Discount consulted by getOrderDetailsFromCheckOut, both to add its amount back into the
      * subtotal row and to emit a discount row; clearWebCheckoutdata resets it.
      */
     private Discount localDiscount;
     /**
      * Kept as text with a default of "0"; only its getter and setter touch it here.
      */
     private String subtotalprice ="0";
    private String totalTax = "";
    /**
     * Written through setCardType and read through getCardEnd; clearWebCheckoutdata resets it to
     * null.
     */
    private String cardEnd= null;
    private String guestEmail = null;
    private BillingAddress billingAddress;
    private Checkout.ShippingAddress shippingAddress;
    private String shippingRate=null;
    private String shippingMethod=null;
    private String orderName=null;
    private String orderId=null;

    public String getSubtotalprice() {
        return subtotalprice;
    }

    public void setSubtotalprice(String subtotalprice) {
        this.subtotalprice = subtotalprice;
    }

    private SDKUtility() {

    }


    /**
     * Only the first call creates the instance and captures a context. It stores the application
     * context, so no short-lived Activity context is held. Later calls ignore their argument and
     * return the same object.
     */
    public static SDKUtility getInstance(Context context){
        if (instance == null) {
            myContext = context.getApplicationContext();
            instance = new SDKUtility();
        }
        return instance;
    }
    /**
     * Shop settings are set and read only through setShop and getShop; nothing in this class
     * derives them.
     */
    private ShopSettings shop;

    /**
     * Depends on myContext, so getInstance must already have been called. Calling it again
     * rebuilds graphClient, and the session restore below is skipped for any value already in
     * memory.
     */
    public void initializeBuyClient() {
        Utility ut = Utility.getInstance(myContext);
        String shop_url = ut.getShop_url();
        String app_api_key = ut.getApp_api_key();


        // The session is restored only when a stored token JSON exists, and the stored customer
        // object is read only in that case. Values already in memory are never overwritten. This
        // is why clearCustomer followed by this method brings the saved session back.
        SharedPreferences prefs = myContext.getSharedPreferences("user_new_basic_details", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String jsonCustomerObject = prefs.getString("CUSTOMERNEWTOKEN", "");
        if (!TextUtils.isEmpty(jsonCustomerObject)) {
            if (getCustomerAccessToken() == null) {
                Customer.CustomerAccessToken customerAccessToken = gson.fromJson(jsonCustomerObject, Customer.CustomerAccessToken.class);
                setCustomerAccessToken(customerAccessToken);
            }
            if (getCustomer() == null) {
                String jsonString = prefs.getString("CUSTOMERNEWOBJECT", "");
                if (!TextUtils.isEmpty(jsonString)) {
                    Customer customer = gson.fromJson(jsonString, Customer.class);
                    setCustomer(customer);
                }
            }
        }
        // Any exception while building the client is swallowed, so graphClient keeps whatever
        // value it had before, which is null on the first run.
        try {
            // With caching on, the client gets a 10 * 1024 * 1024 = 10,485,760 byte cache in the
            // app cache directory, with cache-first reads that expire after 20 minutes. Otherwise
            // the shared uncached client is reused. The last build argument is the selected
            // language's country code only when localization is enabled, a language is selected,
            // its source type is non-empty and the code is non-null; in every other case it is
            // null.
            if (ut.isSDKCacheEnable()) {
                OkHttpClient client = createHttpClient();
                graphClient = GraphClient.Companion.build(myContext, shop_url, ut.get_Sdk_api_key(), (builder) -> {
                    builder.httpClient(client);
                    builder.httpCache(myContext.getCacheDir(), (cacheBuilder) -> {
                        cacheBuilder.cacheMaxSizeBytes(10 * 1024 * 1024);
                        cacheBuilder.defaultCachePolicy(HttpCachePolicy.Default.CACHE_FIRST.expireAfter(20, TimeUnit.MINUTES));
                        return Unit.INSTANCE;
                    });
                    return Unit.INSTANCE;
                }, AppConfig.FeatureFlags.isLocalizationEnabled && AppConfig.appData.getSelectedLanguage() != null &&
                        !TextUtils.isEmpty(AppConfig.appData.getSelectedLanguage().getSource_type()) &&
                        AppConfig.appData.getSelectedLanguage().getCountry_code() != null ?
                        AppConfig.appData.getSelectedLanguage().getCountry_code() : null);
            } else graphClient = getNoCacheGraphClient();
        } catch (Exception e) {

        }

    }

    public String getShippingRate() {
        return shippingRate;
    }

    public void setShippingRate(String shippingRate) {
        this.shippingRate = shippingRate;
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    public void setShippingMethod(String shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Stores the transaction as given; getTransactions returns the same reference.
     */
    public void setTransaction(Transaction transactions) {
        this.transactions = transactions;
    }

    /**
     * Plain holder of text values for a payment. Note that the constructor takes amount, gateway,
     * currency, in that order, not the field declaration order.
     */
    public static class Transaction{
        public String currencyCode;
        public String totalDeductAmount;
        public String gateway;

        public Transaction(String totalDeductAmount, String gateway, String currencyCode) {
            this.currencyCode = currencyCode;
            this.totalDeductAmount = totalDeductAmount;
            this.gateway = gateway;
        }

    }
    public Transaction transactions;
    public Transaction getTransactions() {
        return transactions;
    }

    /**
     * Builds a new OkHttp client on every call, with connect, read and write timeouts of one
     * minute each, converted to 60,000 ms.
     */
    static private OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(TimeUnit.MINUTES.toMillis(1), TimeUnit.MILLISECONDS)
                .readTimeout(TimeUnit.MINUTES.toMillis(1), TimeUnit.MILLISECONDS)
                .writeTimeout(TimeUnit.MINUTES.toMillis(1), TimeUnit.MILLISECONDS);
        return builder.build();
    }



    /**
     * Clears only the in-memory session. Shared preferences are left untouched, so a later
     * initializeBuyClient restores the token and customer from them.
     */
    public void clearCustomer() {
        customer = null;
        customerAccessToken = null;
    }

    public static Customer.CustomerAccessToken getCustomerAccessToken() {
        return customerAccessToken;
    }

    public static void setCustomerAccessToken(Customer.CustomerAccessToken customerAccessToken) {
        SDKUtility.customerAccessToken = customerAccessToken;
    }

    public Checkout getCheckoutNew() {
        return checkoutNew;
    }
    public void setCheckoutNew(Checkout checkoutNew) {
        this.checkoutNew = checkoutNew;
    }
    public Checkout getCheckoutOld() {
        return checkoutOld;
    }
    public void setCheckoutOld(Checkout checkoutOld) {
        this.checkoutOld = checkoutOld;
    }
    public String getGuestEmail() {
        return guestEmail;
    }
    public void setGuestEmail(String guestEmail) {
        this.guestEmail = guestEmail;
    }
    public Boolean getTaxIncluded() {
        return isTaxIncluded;
    }
    public void setTaxIncluded(Boolean taxIncluded) {
        isTaxIncluded = taxIncluded;
    }

    public String getTotalTax() {
        return totalTax;
    }

    public void setTotalTax(String totalTax) {
        this.totalTax = totalTax;
    }

    public void setBillingAddress(BillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public BillingAddress getBillingAddress() {
        return billingAddress;
    }

    public void setShippingAddress(Checkout.ShippingAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public Checkout.ShippingAddress getShippingAddress() {
        return shippingAddress;
    }
    public Cart getCart() {
        return cart;
    }
    public void setCart(Cart cart) {
        this.cart = cart;
    }
    public Discount getLocalDiscount(){
        return localDiscount;
    }
    public void setLocalDiscount(Discount discount){
        this.localDiscount=discount;
    }
    public Discount getDiscounfFromWeb() {
        return discounfFromWeb;
    }

    public void setDiscounfFromWeb(Discount discounfFromWeb) {
        this.discounfFromWeb = discounfFromWeb;
    }
    public static Customer getCustomer() {
        return customer;
    }

    public static void setCustomer(Customer customer) {
        SDKUtility.customer = customer;
    }
    /**
     * Returns the client initializeBuyClient last built. It is null before that call, after a
     * failed build, and after clearSDK.
     */
    public static GraphClient graphClient() {
        return graphClient;
    }
    /**
     * Builds the uncached client once and reuses it until clearSDK nulls it. It needs myContext
     * from getInstance and uses the same country-code rule as the cached client. On failure it
     * prints the stack trace and returns the current field value, which may be null.
     */
    public static GraphClient getNoCacheGraphClient() {
        try {
            if (noCacheGraphClient == null) {
                OkHttpClient client = createHttpClient();
                Utility ut = Utility.getInstance(myContext);
                String shop_url = ut.getShop_url();
                noCacheGraphClient = GraphClient.Companion.build(myContext, shop_url, ut.get_Sdk_api_key(), (builder) -> {
                    builder.httpClient(client);
                    return Unit.INSTANCE;
                },AppConfig.FeatureFlags.isLocalizationEnabled && AppConfig.appData.getSelectedLanguage() != null &&
                        !TextUtils.isEmpty(AppConfig.appData.getSelectedLanguage().getSource_type()) &&
                        AppConfig.appData.getSelectedLanguage().getCountry_code() != null ?
                        AppConfig.appData.getSelectedLanguage().getCountry_code() : null);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return noCacheGraphClient;
    }
    /**
     * clear the Checkout object
     */
    public void clearCheckOut() {
        // Only the new checkout is dropped; checkoutOld and the cart are kept.
        checkoutNew = null;
    }
    /**
     * clear the web checkout data
     */
    public void clearWebCheckoutdata() {
        // Leaves addresses, tax fields, order name and id, and the transaction in place; only
        // discounts, card ending, guest email and the shipping choice are reset.
        localDiscount = null;
        discounfFromWeb=null;
        cardEnd= null;
        guestEmail = null;
        shippingRate=null;
        shippingMethod=null;
    }
    /**
     * clear the Cart object
     */
    public void clearCart() {
        cart = null;
    }
    /**
     * clear the graph clients
     */
    public void clearSDK() {
        // Afterwards graphClient() returns null until initializeBuyClient runs again, while
        // getNoCacheGraphClient rebuilds lazily on its next call.
        graphClient = null;
        noCacheGraphClient = null;
    }
    public ShopSettings getShop() {
            return shop;
    }
    public void setShop(ShopSettings shop) {
        this.shop = shop;
    }

    /**
     * Rows are added in a fixed order: subtotal, shipping, gift cards, discount, tax. isAdd true
     * marks a charge and false a deduction. With no checkout an empty Bundle is returned. Any
     * exception is reported through ErrorReportTask, and whatever was already put into the Bundle,
     * such as the shipping address, is still returned.
     */
    public Bundle getOrderDetailsFromCheckOut(){
        Bundle checkoutBundle =new Bundle();
        ArrayList<OrderDetailsItemModel> orderDetailsItemModels;
        try{
            Checkout checkoutObject =getCheckoutNew();
            Gson gson=new Gson();
            if(checkoutObject!=null){
                float amount;
                Discount discount = getLocalDiscount();
                orderDetailsItemModels= new ArrayList<>();
                if(checkoutObject.shippingAddress!=null){
                    String shippingAddressString=gson.toJson(checkoutObject.shippingAddress);
                    checkoutBundle.putString(myContext.getString(AppResources.StringIds.shipping_address_key), shippingAddressString);
                }
                if(checkoutObject.subtotalPrice!=null){
                    OrderDetailsItemModel subTotalModel=new OrderDetailsItemModel();
                    subTotalModel.setName(myContext.getString(AppResources.StringIds.subtotal_label));
                    // Amounts are parsed from their text form, so a non-numeric value throws and
                    // lands in the catch. When the local discount has a code, is applicable and is
                    // flagged as add, its amount is added back. Example: a subtotal of 90 with a
                    // discount of "10" gives a row of 100, and the discount row below deducts the
                    // 10.
                    amount=Float.parseFloat(String.valueOf(checkoutObject.subtotalPrice));
                    if (discount!=null && !TextUtils.isEmpty(discount.code) && discount.applicable) {
                        float disCountAmount = Float.parseFloat(discount.amount);
                        if(discount.isAddDiscount()){
                            amount=amount+(disCountAmount);
                        }
                    }
                    subTotalModel.setAmount(amount);
                    subTotalModel.setIsAdd(true);
                    orderDetailsItemModels.add(subTotalModel);
                }

                if(checkoutObject.shippingLine!=null){
                    Checkout.ShippingRate shippingRate = checkoutObject.shippingLine;
                    if(shippingRate!=null){
                        float shippingAmount=0;
                        if(shippingRate!=null) {
                            shippingAmount = Float.parseFloat(String.valueOf(shippingRate.price));
                        }
                        // The test is > -1 rather than > 0, so free shipping still gets a row.
                        // Example: a price of 0 adds a shipping row with amount 0.
                        if(shippingAmount>-1){
                            OrderDetailsItemModel subTotalModel=new OrderDetailsItemModel();
                            subTotalModel.setId(myContext.getString(AppResources.StringIds.shipping_item_id));
                            subTotalModel.setName(myContext.getString(AppResources.StringIds.shipping_label));
                            subTotalModel.setAmount(shippingAmount);
                            subTotalModel.setIsAdd(true);
                            orderDetailsItemModels.add(subTotalModel);
                        }
                    }
                }
                // Each non-null gift card becomes a deduction row whose name carries the card
                // serialized as JSON rather than a label. The amount is the amount used on that
                // card.
                if(checkoutObject.appliedGiftCards!=null){
                    List<Checkout.GiftCard> giftCardList=checkoutObject.appliedGiftCards;
                    if(giftCardList.size()>0){
                        for(int i=0;i< giftCardList.size();i++){
                            Checkout.GiftCard giftCard= giftCardList.get(i);
                            if(giftCard!=null){
                                String giftcard_String=gson.toJson(giftCard);
                                OrderDetailsItemModel subTotalModel=new OrderDetailsItemModel();
                                subTotalModel.setId(myContext.getString(AppResources.StringIds.gift_card_item_id));
                                subTotalModel.setName(giftcard_String);
                                subTotalModel.setIsAdd(false);
                                subTotalModel.setAmount(giftCard.amountUsed.floatValue());
                                orderDetailsItemModels.add(subTotalModel);
                            }
                        }
                    }
                }
                // Uses the same applicability test as the subtotal add-back. The row name holds
                // the discount's JSON, and the amount is parsed from its text.
                if(discount!=null){
                    if (!TextUtils.isEmpty(discount.code)&& discount.applicable) {
                        String discount_String=gson.toJson(discount);
                        OrderDetailsItemModel subTotalModel=new OrderDetailsItemModel();
                        subTotalModel.setId(myContext.getString(AppResources.StringIds.discount_item_id));
                        subTotalModel.setName(discount_String);
                        subTotalModel.setIsAdd(false);
                        subTotalModel.setAmount(Float.parseFloat(discount.amount));
                        orderDetailsItemModels.add(subTotalModel);

                    }
                }
                // A tax row appears only for a positive tax that is not already included in
                // prices. Example: taxPrice 0, or isTaxesIncluded true, adds no row.
                if (checkoutObject.taxPrice!= null && Float.parseFloat(String.valueOf(checkoutObject.taxPrice)) > 0 && !checkoutObject.isTaxesIncluded) {
                    OrderDetailsItemModel subTotalModel=new OrderDetailsItemModel();
                    subTotalModel.setName(myContext.getString(AppResources.StringIds.tax_label));
                    subTotalModel.setAmount(Float.parseFloat(String.valueOf(checkoutObject.taxPrice)));
                    subTotalModel.setIsAdd(true);
                    orderDetailsItemModels.add(subTotalModel);
                }
                // The same list object is both stored in AppDataHandler and put into the Bundle.
                AppDataHandler.getInstance(myContext).setOrderDetailsItems(orderDetailsItemModels);
                checkoutBundle.putParcelableArrayList(myContext.getString(AppResources.StringIds.order_details_list_key), orderDetailsItemModels);

                // The cast throws, and the exception is reported, if the list is not Serializable.
                // Quantities are summed into the item count; example: quantities 2 and 3 give "5".
                if(checkoutObject.lineItems!=null){
                    List<LineItem> list_of_lineItems=checkoutObject.lineItems;

                    checkoutBundle.putSerializable(myContext.getString(AppResources.StringIds.line_items_key),(Serializable) list_of_lineItems);
                    int totalItems=0;
                    for(int i=0;i< list_of_lineItems.size();i++){
                        int individual=list_of_lineItems.get(i).quantity;
                        totalItems=totalItems+individual;
                    }
                    checkoutBundle.putString(myContext.getString(AppResources.StringIds.total_items_key), String.valueOf(totalItems));
                }
                // The payment due value is put only when non-empty, so readers must handle a
                // missing key.
                if(!TextUtils.isEmpty(checkoutObject.paymentDue)){
                    checkoutBundle.putString(myContext.getString(AppResources.StringIds.payment_due_key),checkoutObject.paymentDue);
                }

            }
        }catch (Exception e){
            new ErrorReportTask(myContext,e,AppConfig.appData.getApp_id(),"",getClass().getSimpleName()).execute();
        }

        return checkoutBundle;
    }

    public String getCardEnd() {
        return cardEnd;
    }

    /**
     * Despite its name, it sets the value getCardEnd returns.
     */
    public void setCardType(String cardEnd) {
        this.cardEnd = cardEnd;
    }

    /**
     * The discount comes from Cart's static discount, which calculateDiscountAmount sets, so that
     * method should run first for the row to match the cart. Unlike the checkout path, there are
     * no shipping or gift card rows, no add-back into the subtotal, and the discount row is named
     * with a localized label rather than JSON. Errors are handled the same way, with a partial
     * Bundle returned.
     */
    public Bundle getOrderDetailsFromCart(){
        Bundle orderBundle =new Bundle();
        try{
            Cart cartObject =getCart();
            Gson gson=new Gson();
            if(cartObject!=null){
                Discount discount = Cart.getDiscount();
                ArrayList<OrderDetailsItemModel> orderDetailsItemModels= new ArrayList<>();
                if(cartObject.subtotalPrice!=null){
                    OrderDetailsItemModel subTotalModel=new OrderDetailsItemModel();
                    subTotalModel.setName(myContext.getString(AppResources.StringIds.subtotal_label));
                    subTotalModel.setAmount(Float.parseFloat(String.valueOf(cartObject.subtotalPrice)));
                    subTotalModel.setIsAdd(true);
                    orderDetailsItemModels.add(subTotalModel);
                }
                if(discount!=null){
                    if (!TextUtils.isEmpty(discount.code)&& discount.applicable) {
                        String discount_String=gson.toJson(discount);
                        OrderDetailsItemModel subTotalModel=new OrderDetailsItemModel();
                        subTotalModel.setId(myContext.getString(AppResources.StringIds.discount_item_id));
                        subTotalModel.setName(myContext.getResources().getString(AppResources.StringIds.discount_label));
                        subTotalModel.setIsAdd(false);
                        subTotalModel.setAmount(Float.parseFloat(discount.amount));
                        orderDetailsItemModels.add(subTotalModel);
                    }
                }
                // Unlike the checkout path, the cart tax row ignores any tax-included flag.
                if (cartObject.totalTaxAmount != null && Float.parseFloat(String.valueOf(cartObject.totalTaxAmount)) > 0) {
                    OrderDetailsItemModel subTotalModel=new OrderDetailsItemModel();
                    subTotalModel.setName(myContext.getString(AppResources.StringIds.tax_label));
                    subTotalModel.setAmount(cartObject.totalTaxAmount.floatValue());
                    subTotalModel.setIsAdd(true);
                    orderDetailsItemModels.add(subTotalModel);
                }
                AppDataHandler.getInstance(myContext).setOrderDetailsItems(orderDetailsItemModels);
                orderBundle.putParcelableArrayList(myContext.getString(AppResources.StringIds.order_details_list_key), orderDetailsItemModels);
                // The item count is summed from the cart line items in the same way as the
                // checkout path, e.g. quantities 1, 1 and 4 give "6".
                if(cartObject.lineItems!=null){
                    List<CartLineItem> list_of_cartItems=cartObject.lineItems;
                    orderBundle.putSerializable(myContext.getString(AppResources.StringIds.line_items_key),(Serializable)list_of_cartItems);
                    int totalItems=0;
                    for(int i=0;i< list_of_cartItems.size();i++){
                        int individual=list_of_cartItems.get(i).quantity;
                        totalItems=totalItems+individual;
                    }
                    orderBundle.putString(myContext.getString(AppResources.StringIds.total_items_key), String.valueOf(totalItems));
                }
            }
        }catch (Exception e){
            new ErrorReportTask(myContext,e,AppConfig.appData.getApp_id(),"",getClass().getSimpleName()).execute();
        }

        return orderBundle;
    }

    /**
     * Sums the untitled discount allocations of the cart's line items and stores the resulting cart discount.
     */
     public float calculateDiscountAmount(Cart cartObject){
        // Only allocations with a null title are summed. Example: untitled allocations of 5.0 and
        // 2.5 plus a titled one of 3 give 7.5. A non-null cart must have a non-null line item
        // list.
        float discountAmount =0;
        if(cartObject!=null&&cartObject.lineItems.size()>0){
            List<CartLineItem> list_of_cart= cartObject.lineItems;
            for (int i=0;i<list_of_cart.size();i++){
                CartLineItem item=list_of_cart.get(i);
                List<CartLineItem.CartDiscountAllocation> discounts=item.cartDiscountAllocations;
                if(discounts!=null&&discounts.size()>0){
                    for (int k=0;k<discounts.size();k++){
                        CartLineItem.CartDiscountAllocation discountAllocations=discounts.get(k);
                        if(discountAllocations.title==null){
                            discountAmount =discountAmount +discountAllocations.discountedAmount.floatValue();
                        }
                    }

                }

            }
        }
        // A positive sum stores an applicable discount of that amount. Its code is taken from the
        // first cart discount code when that code is non-empty and applicable; otherwise the code
        // is empty and AppConfig.discountCode is reset. With an empty code,
        // getOrderDetailsFromCart shows no discount row even for a positive amount.
        if(discountAmount>0){
            Discount discount;
            if (cartObject.cartDiscountCode!=null && cartObject.cartDiscountCode.size()>0 &&
                    !cartObject.cartDiscountCode.get(0).code.isEmpty() && cartObject.cartDiscountCode.get(0).applicable) {

                discount = new Discount(String.valueOf(discountAmount), true,
                        cartObject.cartDiscountCode.get(0).code);
            }else {
                AppConfig.discountCode ="";
                discount = new Discount(String.valueOf(discountAmount), true, "");
            }
            discount.setAddDiscount(true);
            Cart.setDiscount(discount);
        }else if(discountAmount<=0 && cartObject!=null && cartObject.cartDiscountCode!=null && cartObject.cartDiscountCode.size()>0 && cartObject.cartDiscountCode.get(0).applicable ){
            Discount discount = new Discount("0", true,
                    cartObject.cartDiscountCode.get(0).code);
            discount.setIsShippingRelatedDiscount(true);
            discount.setAddDiscount(true);
            Cart.setDiscount(discount);
        } else {
            // Reached for a null cart, or for no discount and no applicable code. It stores a
            // non-applicable "0" discount, so the previous cart discount never lingers.
            AppConfig.discountCode ="";
            Discount discount = new Discount("0", false, "");
            discount.setAddDiscount(true);
            Cart.setDiscount(discount);
        }
        // The stored Discount holds the amount as text, while the caller gets the raw float sum.
        return discountAmount;
    }
}
