package ecommerce.privaza.shopify.buy3.query;

import android.content.Context;

import com.shopify.buy3.Storefront;

/**
 * The cart fields the cart service asks for with every cart query and mutation: those of
 * CartDefinition.
 */
public final class CartQueryDef implements Storefront.CartQueryDefinition {
   private final CartDefinition definition;

   public CartQueryDef(Context context) {
      this.definition = new CartDefinition(context);
   }

   @Override
   public void define(Storefront.CartQuery query) {
      definition.define(query);
   }
}
