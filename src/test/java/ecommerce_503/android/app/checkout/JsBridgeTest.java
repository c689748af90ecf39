/*
 * Calls JsBridge methods with JSON strings, as a web page would, and checks their effect on a
 * plain activity. openCollection starts ProductActivity with the collection id, the title and a
 * CategoryModel holding the id and sort order. A null message or input that is not JSON leads to
 * no toast and no activity, and no exception reaches the test.
 */
package ecommerce_503.android.app.checkout;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.ProductActivity;
import privaza.android.baselib.model.CategoryModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The calls a web page makes to native code: what each one opens or shows, and bad input doing nothing. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    /**
     * JUnit builds a new test instance per test, so each test gets a fresh activity with no
     * intents started earlier.
     */
    private final Activity app = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void openCollectionOpensTheProductListOfTheNamedCollection() {
        new JsBridge(app).openCollection("{\"collection_id\": \"3005\", \"title\": \"Gifts\", \"sort_order\": \"best-selling\"}");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3005", intent.getStringExtra("ID"));
        assertEquals("Gifts", intent.getStringExtra(app.getString(R.string.title)));
        CategoryModel category = intent.getParcelableExtra(app.getString(R.string.categorymodel));
        assertEquals("3005", category.getCategory_id());
        assertEquals("best-selling", category.getSortOrder());
    }

    @Test
    public void aToastWithoutMessageOrAnythingButJsonShowsNothing() {
        // A JSON null message and a string that is not JSON both end without a toast.
        new JsBridge(app).showToast("{\"message\": null}");
        new JsBridge(app).showToast("not json");
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void openCollectionWithoutJsonOpensNothing() {
        // Plain text instead of JSON starts no activity.
        new JsBridge(app).openCollection("Gifts");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
