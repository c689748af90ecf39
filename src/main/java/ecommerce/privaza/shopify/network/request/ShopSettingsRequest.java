package ecommerce.privaza.shopify.network.request;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.buy3.convert.StorefrontMapper;
import ecommerce.privaza.shopify.buy3.model.ShopSettings;
import ecommerce.privaza.shopify.buy3.repository.ShopApi;

import io.reactivex.Single;

/**
 * Reads the shop's name, currency and payment settings and hands them on as ShopSettings.
 */
public final class ShopSettingsRequest {

    private final ShopApi shopApi;

    public ShopSettingsRequest(GraphClient graphClient) {
        this.shopApi = new ShopApi(graphClient);
    }

    /**
     * Asks only for the fields StorefrontMapper.createShopSettings reads.
     */
    public Single<ShopSettings> execute() {
        return shopApi.getShop(ShopSettingsRequest::shopSettingsQuery)
                .map(StorefrontMapper::createShopSettings);
    }

    private static void shopSettingsQuery(Storefront.ShopQuery shopQuery) {
        shopQuery.name()
                .paymentSettings(settings -> settings.acceptedCardBrands().countryCode().cardVaultUrl().currencyCode());
    }
}
