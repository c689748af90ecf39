package ecommerce.privaza.shopify.buy3.query;

import com.shopify.buy3.Storefront;

/**
 * The variant fields the cart service asks for when it checks its lines: the variant with its
 * image and the parent product fields of VariantImageQuery.
 */
public final class ManageCollectionDef implements Storefront.ProductVariantQueryDefinition {
   private final VariantImageQuery definition;

   public ManageCollectionDef(Storefront.ImageQueryDefinition imageQuery) {
      this.definition = new VariantImageQuery(imageQuery);
   }

   @Override
   public void define(Storefront.ProductVariantQuery query) {
      definition.define(query);
   }
}
