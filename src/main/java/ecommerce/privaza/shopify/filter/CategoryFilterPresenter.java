/*
 * Two paths here share no state. loadFilters fetches the collection's filters through
 * FilterRepository on an io thread and posts the result to the messenger from the main thread.
 * buildProductFilters is a pure conversion that reads none of the fields. A failed fetch still
 * sends a reply, with REQUEST_STATUS false and no list. The three-argument constructor must be
 * used before loadFilters, since that method reads the category, the context and the messenger.
 */
package ecommerce.privaza.shopify.filter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.common.SDKUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;

/**
 * The Storefront filters of a collection: loads them for a filter screen, replying as the other
 * filter requests do (message 33, TAG filter_list), and turns the values a customer picked into
 * the product filters of a collection query.
 */
public class CategoryFilterPresenter {

    /**
     * Set only by the three-argument constructor; the empty constructor leaves these null, which
     * is enough for buildProductFilters alone.
     */
    private Messenger messenger;
    private Context context;
    private CategoryModel categoryModel;

    public CategoryFilterPresenter() {
    }

    public CategoryFilterPresenter(Messenger messenger, Context context, CategoryModel categoryModel) {
        this.messenger = messenger;
        this.context = context;
        this.categoryModel = categoryModel;
    }

    public void loadFilters() {
        // Subscribes once and discards the returned Disposable, so the fetch cannot be cancelled
        // from here. The list is copied into an ArrayList because the bundle stores parcelable
        // lists only as ArrayList.
        new FilterRepository(SDKUtility.graphClient()).fetchFilters(categoryModel.getCategory_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(filters -> sendFilters(true, new ArrayList<>(filters)), error -> sendFilters(false, null));
    }

    private void sendFilters(boolean status, ArrayList<FilterModel> filters) {
        try {
            Message message = Message.obtain(null, 33);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", status);
            // The TAG value and the list's key come from the same string resource, so the receiver
            // finds the filters under the name it matches the TAG against.
            bundle.putString("TAG", context.getString(AppResources.StringIds.filter_list));
            if (filters != null) {
                bundle.putParcelableArrayList(context.getString(AppResources.StringIds.filter_list), filters);
            }
            message.setData(bundle);
            // send throws when the receiving handler is gone; the catch drops the reply instead of
            // crashing.
            messenger.send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One product filter per selected value. A price slider's value is "min,max"; any other value
     * carries the filter input the Storefront gave with it (productType, productVendor, tag,
     * available, price or variantOption).
     */
    public ArrayList<Storefront.ProductFilter> buildProductFilters(ArrayList<FilterModel> filters) {
        ArrayList<Storefront.ProductFilter> productFilters = new ArrayList<>();
        if (filters == null) {
            return productFilters;
        }
        for (FilterModel filter : filters) {
            List<FilterValueModel> selected = filter.getSelectedValues();
            if (selected == null) {
                continue;
            }
            for (FilterValueModel value : selected) {
                // Each value is converted inside its own try, so a malformed value (bad JSON, a
                // non-numeric bound) is skipped and the rest still become filters.
                try {
                    Storefront.ProductFilter productFilter;
                    // The slider type is matched case-insensitively; for it the raw value is read,
                    // and for every other type the value's input JSON is read.
                    if ("slider".equalsIgnoreCase(filter.getType())) {
                        productFilter = priceFilter(value.getValue());
                    } else {
                        productFilter = inputFilter(value.getInput_type());
                    }
                    if (productFilter != null) {
                        productFilters.add(productFilter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return productFilters;
    }

    private static Storefront.ProductFilter priceFilter(String range) {
        // A range without a comma yields no filter. Example: "10,50" gives min 10 and max 50, and
        // ",50" gives only max 50. "10," gives only min 10, because split drops the trailing empty
        // string and bounds then has one entry, which is why the length is checked.
        if (TextUtils.isEmpty(range) || !range.contains(",")) {
            return null;
        }
        String[] bounds = range.split(",");
        Storefront.PriceRangeFilter price = new Storefront.PriceRangeFilter();
        if (!TextUtils.isEmpty(bounds[0])) {
            price.setMin(Double.valueOf(bounds[0]));
        }
        if (bounds.length > 1 && !TextUtils.isEmpty(bounds[1])) {
            price.setMax(Double.valueOf(bounds[1]));
        }
        return new Storefront.ProductFilter().setPrice(price);
    }

    private static Storefront.ProductFilter inputFilter(String input) throws Exception {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        // All recognised keys set fields on the one filter and unknown keys are ignored, so an
        // input holding only unknown keys still returns an empty filter, which the caller adds.
        JSONObject json = new JSONObject(input);
        Storefront.ProductFilter productFilter = new Storefront.ProductFilter();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            switch (key) {
                case "productType":
                    productFilter.setProductType(json.getString(key));
                    break;
                case "productVendor":
                    productFilter.setProductVendor(json.getString(key));
                    break;
                case "tag":
                    productFilter.setTag(json.getString(key));
                    break;
                case "available":
                    productFilter.setAvailable(json.getBoolean(key));
                    break;
                case "price":
                    JSONObject priceJson = json.getJSONObject(key);
                    // Returns at once with a price-only filter, so keys already applied from the
                    // same input are dropped. {"min":10,"max":50} becomes "10,50"; a missing bound
                    // reads as empty and is left unset.
                    return priceFilter(priceJson.optString("min") + "," + priceJson.optString("max"));
                case "variantOption":
                    JSONObject option = json.getJSONObject(key);
                    // A variantOption without a name or a value makes getString throw, and the
                    // caller skips that value.
                    productFilter.setVariantOption(new Storefront.VariantOptionFilter(option.getString("name"), option.getString("value")));
                    break;
                default:
                    break;
            }
        }
        return productFilter;
    }
}
