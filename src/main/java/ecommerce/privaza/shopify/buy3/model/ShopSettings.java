/*
 * Immutable holder for the shop's name, accepted card brands, country and currency codes, and card
 * vault url, filled once through the constructor. The fields are final, but the Set is stored as
 * given, so its contents can still change through the caller's reference.
 */
package ecommerce.privaza.shopify.buy3.model;

import java.util.Set;

import privaza.android.baselib.payment.CardType;

/**
 * The shop's name, currency and payment settings as read from the storefront.
 */
public final class ShopSettings {
    public final String name;
    public final Set<CardType> acceptedCardBrands;
    public final String countryCode;
    public final String cardVaultUrl;
    public final String currencyCode;

    public ShopSettings(String name, Set<CardType> acceptedCardBrands, String countryCode, String cardVaultUrl, String currencyCode) {
        this.name = name;
        this.acceptedCardBrands = acceptedCardBrands;
        this.countryCode = countryCode;
        this.cardVaultUrl = cardVaultUrl;
        this.currencyCode = currencyCode;
    }
}
