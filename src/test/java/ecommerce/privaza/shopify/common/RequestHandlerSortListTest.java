/*
 * Sends what 12 with no data through the shared reply helper. Reads the list of SortItems that the
 * handler builds from the JSON array stored under "sorting" and returns as a Serializable under
 * sort_by_list.
 */
package ecommerce.privaza.shopify.common;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.prefs.EncryptedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Message 12: the reply carries the sort list stored under "sorting". */
@RunWith(RobolectricTestRunner.class)
public class RequestHandlerSortListTest {

    @SuppressWarnings("unchecked")
    private List<SortItems> ask() {
        Bundle reply = RequestHandlerMorePageTest.reply(12, null);
        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        return (List<SortItems>) reply.getSerializable("sort_by_list");
    }

    @Test
    public void noListIsEmptyAndAnEntryWithoutANameEndsTheListWhoseSortTypeIsOptional() {
        // With nothing stored, the reply has an empty list rather than no list.
        assertTrue(ask().isEmpty());
        Application app = RuntimeEnvironment.getApplication();
        // Of these four entries the third has no name, so the reply keeps only the first two and
        // never reaches the price entry.
        new EncryptedPrefs(app, app.getPackageName()).putString("sorting", "[{\"id\": \"title-asc\", \"name\": \"Name\", \"sort_type\": \"TITLE-ASC\"},"
                + " {\"id\": \"best\", \"name\": \"Best\"}, {\"id\": \"nameless\"}, {\"id\": \"price-asc\", \"name\": \"Price\"}]");
        List<SortItems> sorts = ask();
        assertEquals(2, sorts.size());
        // sort_type is read into sort_by. The second entry has no sort_type, so its sort_by stays
        // null.
        assertEquals("TITLE-ASC", sorts.get(0).getSort_by());
        assertEquals("best", sorts.get(1).getId());
        assertNull(sorts.get(1).getSort_by());
    }
}
