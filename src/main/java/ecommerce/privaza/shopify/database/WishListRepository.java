package ecommerce.privaza.shopify.database;

import android.content.Context;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import privaza.android.baselib.model.WishListItem;

/**
 * Reads the wishlist kept in the app's database off the main thread.
 */
public class WishListRepository {

    private static WishListRepository instance;

    public static synchronized WishListRepository getInstance() {
        if (instance == null) {
            instance = new WishListRepository();
        }
        return instance;
    }

    /**
     * Emits the stored wishlist once, read on an io thread, then completes.
     */
    public Observable<ArrayList<WishListItem>> getWishListItems(final Context context) {
        return Observable.fromCallable(() -> ShopifyDatabaseHelper.getInstance(context).getWishList())
                .subscribeOn(Schedulers.io());
    }
}
