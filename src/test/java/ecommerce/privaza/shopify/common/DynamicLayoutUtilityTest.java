/*
 * Only entries with show true are kept, and each one keeps its index in the arrangement as its
 * position. Page links come out as web categories with the id as tags, while collection links keep
 * the collection type.
 */
package ecommerce.privaza.shopify.common;

import android.content.Context;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import ecommerce.privaza.shopify.AppResources;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.LayoutModel;

import static org.junit.Assert.assertEquals;

/** The configured category list the Shop tab's configured layouts show (DynamicLayoutUtility.getCategoryElementsList). */
@RunWith(RobolectricTestRunner.class)
public class DynamicLayoutUtilityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void hiddenEntriesAreLeftOutButKeepTheirPosition() throws Exception {
        JSONArray arrangement = new JSONArray("[{\"type\": \"category\", \"show\": false, \"link_type\": \"collection\", \"id\": \"1\", \"title\": \"Hidden\"},"
                + "{\"type\": \"category\", \"show\": true, \"link_type\": \"collection\", \"id\": \"2\", \"title\": \"Shown\"},"
                + "{\"type\": \"category\", \"link_type\": \"collection\", \"id\": \"3\", \"title\": \"No show flag\"}]");

        ArrayList<LayoutModel> list = DynamicLayoutUtility.getInstance().getCategoryElementsList(context, arrangement, "-1");

        // The entry without a show flag is dropped as well, so a missing flag counts as hidden.
        assertEquals(1, list.size());
        CategoryModel category = list.get(0).getCategoryModel();
        assertEquals("Shown", category.getCategory_name());
        assertEquals("2", category.getCategory_id());
        // Position 1 is the entry's index in the arrangement, not its index 0 in the result.
        assertEquals(1, category.getPosition());
    }

    @Test
    public void pageAndUrlLinksBecomeWebCategoriesWithTheirIdAsTags() throws Exception {
        JSONArray arrangement = new JSONArray("[{\"type\": \"category\", \"show\": true, \"link_type\": \"page\", \"id\": \"about-us\", \"title\": \"About\"},"
                + "{\"type\": \"category\", \"show\": true, \"link_type\": \"collection\", \"id\": \"3002\", \"title\": \"Clothing\"}]");

        ArrayList<LayoutModel> list = DynamicLayoutUtility.getInstance().getCategoryElementsList(context, arrangement, "-1");

        // The expected type is read from the string resource, so the test follows whatever value
        // it holds.
        String web = context.getString(AppResources.StringIds.category_type_web);
        assertEquals(web, list.get(0).getCategoryModel().getCategoryType());
        assertEquals("about-us", list.get(0).getCategoryModel().getTags());
        // A collection link keeps collection as its category type.
        assertEquals("collection", list.get(1).getCategoryModel().getCategoryType());
    }
}
