/*
 * Builds the Storefront query text for one product node with FullProductQuery, and checks that
 * variant selling plans are requested only when the stored subscription setting has show set to
 * true.
 */
package ecommerce.privaza.shopify.buy3.query

import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import ecommerce_503.android.app.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import privaza.android.baselib.prefs.EncryptedPrefs

@RunWith(RobolectricTestRunner::class)
class FullProductQueryTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun query(): String = Storefront.query { root ->
        root.node(ID("gid://shopify/Product/7006")) { node -> node.onProduct(FullProductQuery({ it.url() }, null, context)) }
    }.toString()

    @Test
    fun theSubscriptionSettingTheAppStoresBringsTheVariantsSellingPlans() {
        // The key is the tag_analytics_pdp string with subscription appended, kept in the
        // preferences file named after the package.
        EncryptedPrefs(context, context.packageName).putString(context.getString(R.string.tag_analytics_pdp) + "subscription", "{\"show\": true}")

        assertTrue(query().contains("sellingPlanAllocations"))
    }

    @Test
    fun withoutTheSettingTheVariantsComeWithoutSellingPlans() {
        assertFalse(query().contains("sellingPlanAllocations"))
    }
}
