/*
 * Tests two EventTracker conversions from Storefront models, built from raw JSON, to the app's
 * models. toProductModels turns a variant node into a ProductModel of its parent product that
 * holds just that variant, with ids cut to their trailing number and tags joined by a comma and a
 * space. parseMetaFields keeps only the metafields that are present.
 */
package ecommerce.privaza.shopify.buy3.convert

import com.google.gson.JsonParser
import com.shopify.buy3.Storefront
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EventTrackerTest {

    /**
     * Builds the Storefront model straight from a JSON object, so no network call is needed.
     */
    private fun variant(json: String) = Storefront.ProductVariant(JsonParser.parseString(json).asJsonObject)

    @Test
    fun eachVariantNodeBecomesItsProductHoldingThatVariant() {
        val node = variant(
            """{"__typename":"ProductVariant","id":"gid://shopify/ProductVariant/11","title":"Red","availableForSale":true,
               "price":{"amount":"19.99"},"selectedOptions":[{"name":"Color","value":"Red"}],
               "product":{"id":"gid://shopify/Product/5","title":"Shirt","handle":"shirt","productType":"Tops","tags":["new","cotton"]}}"""
        )
        val tracker = EventTracker.getInstance(RuntimeEnvironment.getApplication())

        // The second node is a Product with only an id; the expected size of 1 shows that it
        // yields no model.
        val products = tracker.toProductModels(listOf<Storefront.Node>(node, Storefront.Product(JsonParser.parseString("""{"id":"gid://shopify/Product/9"}""").asJsonObject)))

        assertEquals(1, products.size)
        val product = products[0]
        assertEquals("5", product.product_id)
        assertEquals("shirt", product.productHandle)
        assertEquals("new, cotton", product.tags)
        // the store's product type, as StorefrontMapper keeps it; product_type marks the app's own cart lines
        assertEquals("Tops", product.product_type_new)
        assertNull(product.product_type)
        // availableForSale true maps to a product that is not out of stock.
        assertFalse(product.isOutOfStock)
        assertEquals(1, product.variantList.size)
        assertEquals("11", product.variantList[0].variants_Id)
        assertEquals("5", product.variantList[0].product_id)
        assertEquals(19.99f, product.variantList[0].price, 0.001f)
    }

    @Test
    fun metafieldsTheItemLacksAreSkipped() {
        val metafield = Storefront.Metafield(JsonParser.parseString("""{"namespace":"custom","key":"size_chart","value":"S-XL"}""").asJsonObject)
        // The null entry in the list is dropped, leaving one model for the one real metafield.
        val models = EventTracker.getInstance(RuntimeEnvironment.getApplication()).parseMetaFields(listOf(metafield, null))
        assertEquals(1, models.size)
        assertEquals("custom", models[0].namespace)
        assertEquals("size_chart", models[0].key)
        assertEquals("S-XL", models[0].value)
    }
}
