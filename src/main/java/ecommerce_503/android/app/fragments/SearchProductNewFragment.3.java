package ecommerce_503.android.app.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.shopify.buy3.Storefront;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import ecommerce.plobalapps.shopify.common.CartService;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.network.algolia.AlgoliaProductsService;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.BaseActivity;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.DataCallback;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.listeners.search.NetworkChangeListener;
import ecommerce_503.android.app.vision.barcode.BarcodeCaptureActivity;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.ImageResizeTransform;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.CartItemUtils;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.Logger;

public class SearchProductNewFragment extends PlobalBaseFragment implements NetworkChangeListener, DataCallback {
    String TAG = "SrhPg-";
    ProgressDialog mProgressDialog = null;
    private boolean is_called_all_products = false;
    private int tempCount = 3;
    private String searchLayoutID = "";
    private boolean is_deeplink = false;
    private String search_key = "";
    private AlgoliaProductsService algoliaSearchProduct = null;

    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Message codes 4, 10 and 12 are handled here; any other code goes to the base
            // Handler.
            switch (message.what) {
                // Any exception from handling the category response is discarded here.
                case 4:
                    try {
                        _handleCategoryRequest(message);
                    } catch (Exception e) {

                    }
                    break;

                case 10:
                    _handleWishListResponse(message);
                    break;


                case 12:
                    _handleSortingResponse(message);
                    break;

                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    private void loadCateogyFragment(String appFeatureId) {
        // The search box is cleared so the category view does not sit under an old query.
        searchproductedittext.setText("");
        fl_category_fragment.setVisibility(View.VISIBLE);
        String layout_id = "28";
        try {
            JSONObject jsonObject = null;
            if (!TextUtils.isEmpty(appFeatureId)) {
                try {
                    String data = plobalFunctions.getAppFeatureData(appFeatureId);
                    // This test repeats the appFeatureId check rather than checking data, so an
                    // empty data string reaches the JSONObject constructor, which throws; the
                    // catch leaves jsonObject null and feature "25" is used instead.
                    if (!TextUtils.isEmpty(appFeatureId)) {
                        jsonObject = new JSONObject(data);
                    }
                } catch (Exception e) {
                }
            }
            // Falls back to feature "25" whenever the requested feature is missing or fails to
            // parse.
            if (jsonObject == null)
                jsonObject = plobalFunctions.getAppFeatureJson("25");
            // If "layout_id" is absent or null, layout_id stays "28", which selects the plain
            // CategoriesPageFragment in the chain below.
            if (!jsonObject.isNull("layout_id")) {
                layout_id = jsonObject.getString("layout_id");
            }
        } catch (Exception e) {
        }
        // Chooses the category fragment by layout id: category_4 gets CategoriesPage45Fragment,
        // category_2, 3 and 5 get CategoriesPageNewFragment, and anything else gets
        // CategoriesPageFragment. Only the first two are given app_feature_id.
        FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().a();
        if (layout_id.equals(getString(R.string.layout_id_category_4))) {
            CategoriesPage45Fragment frag = new CategoriesPage45Fragment();
            if (!TextUtils.isEmpty(appFeatureId)) {
                Bundle bundle = new Bundle();
                bundle.putString("app_feature_id", appFeatureId);
                frag.setArguments(bundle);
            }
            transaction.a(R.id.load_category_fragment, frag, "");
        } else if ((layout_id.equals(getString(R.string.layout_id_category_2)) || layout_id.equals(getString(R.string.layout_id_category_3)) || layout_id.equals(getString(R.string.layout_id_category_5)))) {

            //new Category New Design
            CategoriesPageNewFragment categoriesPageNewFragment = new CategoriesPageNewFragment();
            if (!TextUtils.isEmpty(appFeatureId)) {
                Bundle bundle = new Bundle();
                bundle.putString("app_feature_id", appFeatureId);
                categoriesPageNewFragment.setArguments(bundle);
            }
            transaction.a(R.id.load_category_fragment, categoriesPageNewFragment, "");
        } else {
            transaction.a(R.id.load_category_fragment, new CategoriesPageFragment(), "");
        }
        transaction.b();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            fragmentActivity.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume shows cart or wishlist changes made while another screen was open.
        if (recyclerViewProductListAdapter != null)
            recyclerViewProductListAdapter.notifyDataSetChanged();
        trackScreen();
    }

    private void trackScreen() {
        try {
            JSONObject jsonObject = new JSONObject();
            String search = getString(R.string.tag_analytics_search);
            jsonObject.put(getString(R.string.tag_analytics_feature_name), search);
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macroMap = new HashMap<>();
            macroMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            plobalFunctions.trackEvent(macroMap, jsonObject);
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Does nothing when the fragment is detached. Replies come back to mReceiver.
     */
    public void sendRequest(int requestType, Bundle bundle) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendMessage(requestType, bundle, mReceiver);
        }

    }


    /**
     * Always passes R.string.add as the method, so a response arriving here only ever takes the
     * add branch.
     */
    public void handleAddToCartResponse(Bundle bundle) {
        ShoppingCartItem shoppingCartItem = bundle.getParcelable(getString(R.string.cart_item));
        int method = R.string.add;
        String responseMessage = bundle.getString(getString(R.string.add));
        handleAddToCartResponse(shoppingCartItem, method, responseMessage, bundle);
    }

    /**
     * Any progress dialog is dismissed first, so it closes whichever branch runs, including the
     * one that throws.
     */
    private void handleAddToCartResponse(ShoppingCartItem shoppingCartItem, int method, String responseMessage, Bundle bundle) {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();

            if (method == R.string.add) {
                // A reply that is not the success text is treated as a failure: the local cart
                // entry is rolled back through updateLocalCart and the server's message is shown
                // to the user as it came back.
                if (!responseMessage.equalsIgnoreCase(getString(R.string.added_to_your_bag))) {
                    CartItemUtils.INSTANCE.updateLocalCart(localCart, shoppingCartItem, "");
                    myToast(responseMessage);
                } else {
                    cartService.sendAnalytics(shoppingCartItem, bundle, method);
                    recyclerViewProductListAdapter.notifyDataSetChanged();
                    myToast(getString(R.string.added_to_your_bag));
                }
            } else if (method == R.string.tag_update) {
                // The same rule applies to updates: any reply other than the update-success text
                // rolls back the local cart and shows that reply.
                if (!responseMessage.equalsIgnoreCase(getString(R.string.product_update_to_cart))) {
                    CartItemUtils.INSTANCE.updateLocalCart(localCart, shoppingCartItem, "");
                    myToast(responseMessage);
                } else {
                    cartService.sendAnalytics(shoppingCartItem, bundle, method);
                    recyclerViewProductListAdapter.notifyDataSetChanged();
                    myToast(getString(R.string.product_update_to_cart));
                }
            } else {
                if (method == R.string.delete) {
                    cartService.sendAnalytics(shoppingCartItem, bundle, method);
                    recyclerViewProductListAdapter.notifyDataSetChanged();
                }
                // Reached for the delete method as well as any unknown one, so after the delete
                // analytics and refresh this always throws; the catch below only prints the stack
                // trace, so no toast is shown for a delete.
                throw new IllegalStateException("Unexpected value: " + method);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only when no categories are cached and the last request failed does this retry with request
     * 39 while online, or show the offline message otherwise. In every other case the spinner just
     * stays hidden.
     */
    private void _handleCategoryRequest(Message message) {
        pb_main.setVisibility(View.GONE);
        try {
            Bundle bundle = message.getData();
            boolean responseStatus = bundle.getBoolean("REQUEST_STATUS");
            // Both conditions must hold, so a failed response is ignored once categories are
            // cached.
            if (!appDataHandler.hasCategories() && !responseStatus) {
                if (checkNetworkStatus.isConnected()) {
                    pb_main.setVisibility(View.VISIBLE);
                    sendRequest(39, null);
                } else {
                    tv_search_top.setText(getString(R.string.internet_unavailble));
                }
            }
        } catch (Exception e) {
        }
    }

    private void _handleWishListResponse(Message message) {
        try {
            Bundle bundle = message.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            // The list is refreshed only on success; a failure changes nothing on screen.
            if (status)
                recyclerViewProductListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "ON DESTROY VIEW 1");
        // Disposes the Algolia search and clears the cart service so their callbacks do not run
        // against a destroyed fragment.
        if (algoliaSearchProduct != null) {
            Logger.debug(TAG, "ON DESTROY VIEW 2");
            algoliaSearchProduct.dispose();
        }
        if (cartService != null) {
            cartService.clearService();
        }
        super.onDestroy();
    }

    private void callProductList() {
        try {
            // For the "search_v1.1" layout, tempCount is reset to 3 before each search.
            if (!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1")) {
                tempCount = 3;
            }
            if (checkNetworkStatus.isConnected()) {
                // An empty query sends no request and leaves is_called_all_products unchanged.
                if (searchproductedittext.getText().toString().length() != 0) {
                    // The full-screen spinner appears only when there are no results yet; when
                    // results are already listed, they stay visible while the new request runs.
                    if (searchedProductArrayList != null && searchedProductArrayList.size() > 0) {
                        pb_main.setVisibility(View.GONE);
                    } else
                        pb_main.setVisibility(View.VISIBLE);
                    CrashReporter.logMessage(TAG + getResources().getString(R.string.keywords) + "-" + searchproductedittext.getText().toString());
                    _getProductSearchRequest();
                    is_called_all_products = true;
                }
            } else {
                myToast(getString(R.string.check_internet));
                is_called_all_products = false;
                pb_cateogries_footer_recyclerview.setVisibility(View.GONE);
                popular_products_end_TextView.setVisibility(View.GONE);
                mTextViewSort.setVisibility(View.GONE);
                if (searchproductedittext.getText().toString().length() == 0) {
                    tv_search_top.setText(getString(R.string.select_from_category));
                } else {
                    tv_search_top.setText(getString(R.string.check_internet));
                }


                pb_main.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Messenger mReceiver;
    private ProductListAdapter recyclerViewProductListAdapter;
    protected EncryptedPrefs mainSharedPreferences;
    private boolean show_default_variant_only;
    private JSONObject reviewsJsonObject;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldNameSpaceList;
    private IntegrationsModel integrationsModel;
    private AppDataHandler appDataHandler;
    private boolean is_filter_available;
    private IntegrationsModel filtersIntegrationsModel;
    private boolean showVideo;
    private CartService cartService;
    private FrameLayout fl_category_fragment;
    private LocalCart localCart;
    private ImageView mTextViewSort;
    private DotProgressBar pb_cateogries_footer_recyclerview;
    private DotProgressBar pb_main;
    private TextView popular_products_end_TextView;
    private RecyclerView rv_searched_products;
    private ArrayList<ProductModel> searchedProductArrayList;
    private EditText searchproductedittext;
    private TextView tv_search_top;
    private View view_recyclerview_footer;

    private void getConfig() {
        new GetConfigHandler(fragmentActivity, fragmentActivity.getString(R.string.search), new JSONObject()).sendRequest()
                .a(AndroidSchedulers.mainThread())
                .b(Schedulers.b())
                .a(new io.a.f.a_2() {
                    @Override
                    public void onNext(Object o) {
                        handleConfig((ConfigModel) o);
                    }

                    public void handleConfig(ConfigModel configModel) {
                        try {

                            String appfeatureId = "";
                            // A config without object1 clears any earlier integrations model, and
                            // checkCustomFilter is run again in both cases so the filter follows
                            // the current config.
                            if (configModel.object1 != null) {
                                integrationsModel = (IntegrationsModel) configModel.object1;
                                checkCustomFilter();
                            } else if (integrationsModel != null) {
                                integrationsModel = null;
                                checkCustomFilter();

                            }

                            if (configModel.object2 != null && configModel.object2 instanceof JSONObject) {
                                JSONObject jsonObject = (JSONObject) configModel.object2;
                                if (jsonObject.has("app_feature_id")) {
                                    appfeatureId = jsonObject.getString("app_feature_id");
                                }

                                if (jsonObject.has("show_default_variant_only")) {
                                    show_default_variant_only = jsonObject.getBoolean("show_default_variant_only");
                                }

                                if (jsonObject.has(getString(R.string.filter))) {
                                    is_filter_available = jsonObject.getBoolean(getString(R.string.filter));
                                }

                                // The filter integration is taken from object3 only when the
                                // "filter" flag is true in this config or was true in an earlier
                                // one; the flag is never reset to false when the key is missing.
                                if (is_filter_available) {
                                    if (configModel.object3 != null && configModel.object3 instanceof IntegrationsModel) {
                                        filtersIntegrationsModel = (IntegrationsModel) configModel.object3;
                                    }
                                }
                            }
                            // A deep link with a key runs the search straight away, so the
                            // category fragment is never loaded on that path.
                            if (is_deeplink && !TextUtils.isEmpty(search_key)) {
                                searchproductedittext.setText(search_key);
                                callProductList();
                            } else {
                                loadCateogyFragment(appfeatureId);
                            }


                            // object4 is cast to JSONObject without a type check, and any
                            // exception here is swallowed by the catch below.
                            if (configModel.object4 != null) {
                                JSONObject integrationsJSon = (JSONObject) configModel.object4;
                                if (!integrationsJSon.isNull("reviews")) {
                                    reviewsJsonObject = integrationsJSon.getJSONObject("reviews");
                                }
                                // reviewsJsonObject is a field, so a value from an earlier config
                                // is still used to build metafield identifiers when this config
                                // has no "reviews".
                                if (reviewsJsonObject != null) {
                                    ArrayList<JSONObject> reviewsList = new ArrayList<>();
                                    reviewsList.add(reviewsJsonObject);
                                    metafieldNameSpaceList = ProductUtils.INSTANCE.buildMetafieldIdentifiers(reviewsList);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Loads a square image whose side is the home_page_item_height dimension. A null imageInfo
     * shows the no-image drawable at once.
     */
    private void loadImage(final Picasso loader, final ImageView imageView, final DotProgressBar progressBar, ImageInfo imageInfo) {

        if (imageInfo != null) {
            int imagePlaceHolderHeight = (int) getResources().getDimension(R.dimen.home_page_item_height);
            loader.load(imageInfo.getSrc())
                    .resize(imagePlaceHolderHeight, imagePlaceHolderHeight)
                    .transform(new ImageResizeTransform(fragmentActivity, imagePlaceHolderHeight, imagePlaceHolderHeight))
                    .c()
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                        }

                        // The retry leaves out resize but keeps the same transform. On success it
                        // only hides the progress bar, because the view was never made visible on
                        // this path.
                        @Override
                        public void onError() {

                            // Retry without resizing; fall back to the placeholder image if that fails too
                            loader.load(imageInfo.getSrc())
                                    .transform(new ImageResizeTransform(fragmentActivity, imagePlaceHolderHeight, imagePlaceHolderHeight))
                                    .into(imageView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError() {
                                            progressBar.setVisibility(View.GONE);
                                            imageView.setVisibility(View.VISIBLE);
                                            imageView.setImageResource(R.drawable.icon_product_no_image);
                                        }
                                    });
                        }
                    });
        } else {
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }


    }

    /**
     * The adapter is created once and bound to the list; later calls only refresh it. The category
     * container is made INVISIBLE, not GONE.
     */
    private void displayList() {
        if (recyclerViewProductListAdapter == null) {
            recyclerViewProductListAdapter = new ProductListAdapter(view_recyclerview_footer, fragmentActivity);
            rv_searched_products.setAdapter(recyclerViewProductListAdapter);
        } else {
            recyclerViewProductListAdapter.notifyDataSetChanged();
        }
        rv_searched_products.setVisibility(View.VISIBLE);
        fl_category_fragment.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        // Only request code 2 is handled here; every other code goes to the superclass.
        if (requestCode != 2) {
            Logger.warn(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty grantResults array, which happens when the request is cancelled, counts as a
        // denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(fragmentActivity, BarcodeCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            storeSharedPreferenceBoolean(getString(R.string.has_camera_permission), true);
            // Finishes the hosting activity before starting the scanner, so the user does not come
            // back to this screen from it.
            fragmentActivity.finish();
            startActivity(intent);
            return;
        } else {
            Logger.error(TAG, "Permission not granted: results len = " + grantResults.length +
                    " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

            // The flag is written as false only when Ok is pressed; the dialog cannot be
            // cancelled, so the user has to press it.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    storeSharedPreferenceBoolean(getString(R.string.has_camera_permission), false);
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.app_name))
                    .setMessage(R.string.no_camera_permission)
                    .setPositiveButton("Ok", listener)
                    .show();
        }
    }

    private void initConfig() {
        showVideo = mainSharedPreferences.getBoolean2(getString(R.string.show_video), false);
    }

}
