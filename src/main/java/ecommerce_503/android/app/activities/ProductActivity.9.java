package ecommerce_503.android.app.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;
import ecommerce_503.android.app.filter.FilterExpandableFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.callback.BundleCallback;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.CartItemUtils;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;

public class ProductActivity extends BaseActivity implements FilterExpandableFragment.FilterListener, BundleCallback {

    /**
     * Request code used to recognise the result of the login screen opened from a wishlist click.
     */
    private static final int ACTIVITY_REQUEST_CODE_LOGIN = 201;

    private AppDataHandler pageLoader;
    private TextView titleView;
    public ShopHelper appHelper;
    private LayoutModel layoutModel;
    TextView headerView1 = null;
    TextView headerView2 = null;
    ItemClickListener sortClickListener = null;
    AlertDialog alertDialog = null;
    private ArrayList<ProductModel> products = null;
    String sourcePage = "";

    /**
     * A single shared cart instance, so cart lookups here see the same items as other screens.
     */
    private final LocalCart localCart = LocalCart.getInstance();

    /**
     * Dispatches service replies by their what code: 10 for products, 12 for sort, 59 for filter,
     * 33 for filter status and 34 for logout. Any other code goes to the default Handler handling.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 10:
                    handleProductsResponse(msg);
                    break;
                case 12:
                    handleSortResponse(msg);
                    break;
                case 59:
                    handleFilterResponse(msg);
                    break;
                case 33:
                    handleFilterStatus(msg);
                    break;
                case 34:
                    onLogoutResult(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ItemSpec firstViewHolder;
        ItemSpec secondViewHolder;
        private final int defaultViewType;
        private int footerCount;
        private int bannerCount;
        private final Context context;

        ProductAdapter(Context context) {
            this.context = context;

            // The default view type is fixed at -1.
            defaultViewType = -1;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Disposing here pairs with the setDisposable call in bindDiscount and stops pending
            // price formatting from touching reused views.
            super.onViewRecycled(holder);
            if (holder instanceof ProductViewHolder) {
                ((ProductViewHolder) holder).disposeSubscription();
            }
        }

        /**
         * Maps the "position" string of a grid config entry to one of the four corner action
         * layouts of the holder. It returns null when the key is absent, when the value is not one
         * of the four known corners, or when reading the JSON fails, so callers must handle a null
         * result.
         */
        private LinearLayout getPositionLayout(JSONObject object, ProductViewHolder holder) {
            LinearLayout layout = null;
            try {
                if (object.has("position")) {
                    String position = object.getString("position");
                    switch (position) {
                        case "top-left":
                            layout = holder.actionTopLeftLayout;
                            break;
                        case "top-right":
                            layout = holder.actionTopRightLayout;
                            break;
                        case "bottom-left":
                            layout = holder.actionBottomLeftLayout;
                            break;
                        case "bottom-right":
                            layout = holder.actionBottomRightLayout;
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return layout;
        }

        private void bindDiscount(ProductViewHolder holder, float discount) {
            try {
                if (AppConfig.config.gridConfigJsonObject.has("discount_percentage")) {
                    JSONObject object = AppConfig.config.gridConfigJsonObject.getJSONObject("discount_percentage");
                    LinearLayout target = getPositionLayout(object, holder);
                    View v = null;
                    // Reuses the first child already in the corner layout, so a recycled holder
                    // does not stack a second discount view on each bind.
                    if (target != null && target.getChildCount() > 0) {
                        v = target.getChildAt(0);
                    }
                    if (v == null) {
                        v = LayoutInflater.from(context).inflate(R.layout.discount_textview, null);
                        target.addView(v);
                    }
                    TextView discountText = v.findViewById(R.id.txt_discount_percent);
                    if (AppConfig.config != null) {
                        if (AppConfig.config.productBasicInfo != null) {
                            if (AppConfig.config.productBasicInfo.has("product_discount")) {
                                JSONObject productDiscountObject = AppConfig.config.productBasicInfo.optJSONObject("product_discount");
                                if (productDiscountObject != null) {
                                    GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.bg_discount_percentage);
                                    themeHelper.applyDiscountStyle(discountText, shape, productDiscountObject);
                                }
                            }
                        }
                    }
                    // The percentage is formatted asynchronously and the text is set on the main
                    // thread. The subscription is stored on the holder so onViewRecycled can
                    // dispose it. Without that, a late result could write a stale discount into a
                    // row that now shows another product.
                    holder.setDisposable(themeHelper.formatDiscountPercentage(String.valueOf(discount)).observeOn(AndroidSchedulers.mainThread()).subscribe(
                            s -> setDiscountText(discountText, s),
                            ProductAdapter::logPriceError
                    ));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void setDiscountText(TextView discountText, String discount) {
            discountText.setText(String.format(context.getString(R.string.msg_percentage_off), discount));
        }

        private static void logPriceError(Throwable err) {
            Logger.error("PLPg-", "Error processing formatted price: " + err.getMessage());
        }

        /**
         * Opens an edit-quantity dialog prefilled from the row's quantity text. The cart change
         * happens only on submit, and only when the input is non-empty and the network is
         * available.
         */
        private void showQuantityDialog(TextView Text, final int position, final int totalQuantity, final View actionLinearLayout) {
            try {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_edit_qty);
                dialog.setCancelable(true);
                final EditText qtyInput = dialog.findViewById(R.id.editText_qty);
                TextView submitButton = dialog.findViewById(R.id.qty_dialog_button_submit);
                qtyInput.setText(Text.getText().toString());
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (!TextUtils.isEmpty(qtyInput.getText().toString())) {
                            Integer boxedPosition = position;
                            if (null != boxedPosition) {
                                if (configManager.isNetworkAvailable()) {
                                    // The text is parsed only after the empty check. Non-numeric
                                    // or overflowing input throws NumberFormatException, which the
                                    // catch around the whole dialog setup does not reach because
                                    // this runs later in the click handler.
                                    int quantity = Integer.parseInt(qtyInput.getText().toString());
                                    // The dialog is dismissed before the product list is checked,
                                    // so it closes even when the list turns out to be empty and
                                    // nothing is sent.
                                    dialog.dismiss();
                                    if (null != products && products.size() > 0) {
                                        ProductModel productModel = products.get(boxedPosition);
                                        ShoppingCartItem item = new ShoppingCartItem();
                                        item.setProduct(productModel);
                                        item.setQuantity(quantity);
                                        item.setAvailableForSale(true);
                                        item.setSelling_plan_id("");
                                        item.setVariantIndex(0);
                                        // Always uses the first variant (index 0). A product with
                                        // an empty variant list throws here, and the outer catch
                                        // swallows that exception.
                                        item.setVariant_id(productModel.getVariantList().get(item.getVariantIndex()).getVariants_Id());
                                        item.setAvailQuantity(-1);
                                        String key = CartItemUtils.INSTANCE.buildItemKey(item.getVariant_id(), item.getCustomAttributes(), item.getProduct(), item.getSelling_plan_id(), preferenceManager.getString("excluded_attributes", ""));
                                        Bundle data = new Bundle();
                                        // Looks up the cart by a key built from the variant,
                                        // custom attributes, product, selling plan and the
                                        // "excluded_attributes" preference. Two items match only
                                        // when all of these give the same key, so the item must be
                                        // fully set up before this call.
                                        int cartIndex = CartItemUtils.INSTANCE.findItemIndex(localCart, key);
                                        // -1: the item is not in the cart yet
                                        if (cartIndex == -1 && quantity > 0) {
                                            int actionRes;
                                            boolean isUpdate;
                                            // When the item is not yet in the cart, a positive
                                            // totalQuantity sends an update that carries
                                            // totalQuantity as the new quantity and the typed
                                            // quantity under "ID". Otherwise it is a plain add
                                            // with the typed quantity.
                                            if (totalQuantity > 0) {
                                                item.setQuantity(totalQuantity);
                                                data.putString("TAG", getString(R.string.tag_update));
                                                data.putInt("ID", quantity);
                                                actionRes = R.string.tag_update;
                                                isUpdate = true;
                                            } else {
                                                data.putString("TAG", getString(R.string.add));
                                                actionRes = R.string.add;
                                                isUpdate = false;
                                            }
                                            data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                            data.putParcelable(getString(R.string.cart_item), item);
                                            // The source page defaults to the category analytics
                                            // tag when none was set on the activity.
                                            if (TextUtils.isEmpty(sourcePage)) {
                                                data.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                            } else {
                                                data.putString("SOURCE PAGE", sourcePage);
                                            }
                                            if (null != layoutModel) {
                                                // The extra details are attached as "SOURCE" only
                                                // for layouts of type "limespot" that have non-empty
                                                // extra details.
                                                if (layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                    data.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                                }
                                            }
                                            data.putInt("product_position", boxedPosition);
                                            updateCartItem(item, actionRes, boxedPosition, isUpdate, data);
                                        }else{
                                        // This branch covers an item already in the cart, and also
                                        // a typed quantity of 0 or less. A positive value becomes
                                        // an update, and zero or a negative value becomes a
                                        // delete.
                                        int actionRes;
                                        if (quantity > 0) {
                                            item.setQuantity(quantity);
                                            data.putString("TAG", getString(R.string.tag_update));
                                            data.putInt("ID", totalQuantity);
                                            actionRes = R.string.tag_update;
                                        } else {
                                            data.putString("TAG", getString(R.string.delete));
                                            item.setQuantity(quantity);
                                            actionRes = R.string.delete;
                                        }
                                        if (TextUtils.isEmpty(sourcePage)) {
                                            data.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                        } else {
                                            data.putString("SOURCE PAGE", sourcePage);
                                        }
                                        if (null != layoutModel) {
                                            if (layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                data.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                            }
                                        }
                                        data.putInt("product_position", boxedPosition);
                                        // "ID" is written again after the branch, so in both the
                                        // update and delete cases it ends up holding
                                        // totalQuantity.
                                        data.putInt("ID", totalQuantity);
                                        // Only cart edits made through this branch ask for order
                                        // details to be sent along with the update.
                                        data.putBoolean("send_order_details", true);
                                        data.putParcelable(getString(R.string.cart_item), item);
                                        updateCartItem(item, actionRes, boxedPosition, true, data);
                                    }
                                }
                            } else {
                                    showToast(getResources().getString(R.string.internet_unavailble));
                                }
                            }
                        } else {
                            showToast(getString(R.string.cart_edit_quantity_empty));
                        }
                    }
                });

                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void removeFromCart(TextView quantityTextView, View actionLinearLayout) {

            CrashReporter.logMessage("PLPg-product_action_LinearLayout-removeCartLayout");
            try {
                // A displayed quantity of "0" leaves nothing to remove, so no cart call is made.
                if (quantityTextView.getText().toString().equals("0")) {


                } else {

                    // The row position is read from the view tag set on the action layout. A
                    // missing tag skips the removal without any message.
                    final Integer position = (Integer) actionLinearLayout.getTag();
                    if (null != position) {
                        if (configManager.isNetworkAvailable()) {
                            int currentQuantity = Integer.parseInt(quantityTextView.getText().toString());
                            // Removal is one unit at a time. Going from 1 to 0 turns the update
                            // into a delete, for example 3 becomes an update to 2 with "ID" 3, and
                            // 1 becomes a delete.
                            int updateQuantiy = currentQuantity - 1;

                            if (null != products && products.size() > 0) {
                                ProductModel productModel = products.get(position);
                                ShoppingCartItem item = new ShoppingCartItem();
                                item.setProduct(productModel);
                                item.setAvailableForSale(true);
                                item.setSelling_plan_id("");
                                item.setQuantity(updateQuantiy);
                                item.setVariantIndex(0);
                                item.setVariant_id(productModel.getVariantList().get(item.getVariantIndex()).getVariants_Id());
                                item.setAvailQuantity(-1);
                                Bundle data = new Bundle();
                                int actionRes = R.string.tag_update;
                                if (updateQuantiy > 0) {
                                    data.putString("TAG", getString(R.string.tag_update));
                                    data.putInt("ID", currentQuantity);
                                } else {
                                    data.putString("TAG", getString(R.string.delete));
                                    actionRes = R.string.delete;
                                }
                                data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                data.putParcelable(getString(R.string.cart_item), item);
                                data.putInt("product_position", position);
                                updateCartItem(item, actionRes, position, true, data);
                            }

                        } else {
                            showToast(getResources().getString(R.string.internet_unavailble));
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Each click toggles the icon and its "like"/"unlike" tag locally right after the request
         * is sent, without waiting for the service result. Both branches send the "add" tag, so
         * the service decides whether the product is added or removed.
         */
        public void onWishListClick(ProductModel prdt, ImageView addToWishList) {
            CrashReporter.logMessage("PLPg-product_action_LinearLayout-" + "WishListClickListener-id-" + prdt.getProduct_id());
            if (((AppConfig.AppConfigFlags) null).enabled) {
                if (configManager.isNetworkAvailable()) {
                    // A wishlist change needs a logged-in user and a loaded customer. Otherwise
                    // login is started for a result with ACTIVITY_REQUEST_CODE_LOGIN, marked as
                    // coming from product listing.
                    if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {

                        Bundle data = new Bundle();
                        data.putString("TAG", getString(R.string.add));
                        data.putParcelable(getString(R.string.wish_list), prdt);
                        data.putString("VARIANT", prdt.getVariantList().get(0).getVariants_Id());
                        data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                        sendToService(10, data);
                        if (addToWishList.getTag().toString().equalsIgnoreCase("unlike")) {
                            addToWishList.setTag("like");
                            addToWishList.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.like_icon_hover));
                            showToast(getResources().getString(R.string.adding_to_wishlist));
                        } else {
                            addToWishList.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.like_icon));
                            addToWishList.setTag("unlike");
                            showToast(getResources().getString(R.string.remove_from_wishlist));
                        }
                    } else {
                        Intent gotoLoginIntent = new Intent(ProductActivity.this, LoginActivity.class);
                        gotoLoginIntent.putExtra("is_guest_login", false);
                        gotoLoginIntent.putExtra("isFromPlaceOrder", true);
                        gotoLoginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                        startActivityForResult(gotoLoginIntent, ACTIVITY_REQUEST_CODE_LOGIN);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    showToast(getString(R.string.internet_unavailble));
                }
            } else {
                // The toast text follows the current wishlist index: -1 means the product is not
                // yet in the wishlist, so the message says it is being added.
                if (pageLoader.getWishListIndex(prdt) != -1) {
                    showToast(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showToast(getResources().getString(R.string.adding_to_wishlist));
                }

                Bundle data = new Bundle();
                data.putString("TAG", getString(R.string.add));
                data.putParcelable(getString(R.string.wish_list), prdt);
                data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                sendToService(10, data);
            }
        }

        private static void ignoreClick(View v) {

        }

        /**
         * Falls back to "0" when the product has no variants, so callers always get a non-null id.
         */
        private String getVariantId(ProductModel prdt) {
            if (null != prdt.getVariantList() && prdt.getVariantList().size() > 0) {
                return prdt.getVariantList().get(0).getVariants_Id();
            }
            return "0";
        }

        @Override
        public int getItemCount() {
            if (null != products && products.size() > 0) {
                // The extra 1 is one slot beyond the products, and footerCount and bannerCount add
                // further non-product rows. With 20 products, 1 footer and 2 banners the list
                // reports 24 items. An empty or null list still reports 1, so the list always has
                // at least one row to show.
                return products.size() + 1 + footerCount + bannerCount;
            } else {
                return 1;
            }
        }

        /**
         * Placeholder row whose height is forced to the top_margin_60 dimension, full width.
         */
        public class DummyViewHolder extends RecyclerView.ViewHolder {
            public DummyViewHolder(View itemView) {
                super(itemView);
                RelativeLayout productbackround = itemView.findViewById(R.id.home_dummy_layout);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (getResources().getDimension(R.dimen.top_margin_60)));
                productbackround.setLayoutParams(layoutParams);
            }
        }

        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View actionLinearLayout) {
                //Code for share function
                try {
                    // Haptic feedback is given before any lookup, so it fires even if sharing then
                    // fails.
                    performHaptic(actionLinearLayout, 6);
                    // The row position comes from the view tag. A missing tag or a stale position
                    // throws, and the error is reported through ErrorReportTask instead of
                    // crashing.
                    int position = (Integer) actionLinearLayout.getTag();

                    ProductModel prdt = products.get(position);
                    CrashReporter.logMessage("PLPg-product_action_LinearLayout-" + "ShareProductClickListener-id-" + prdt.getProduct_id());
                    ProductUtils.INSTANCE.shareProduct(ProductActivity.this, prdt, getString(R.string.tag_analytics_productlisting));
                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, AppConfig2.appId, AppConfig2.appSecret,
                            getClass().getSimpleName()).execute().execute();
                }

            }
        }
    }
}
