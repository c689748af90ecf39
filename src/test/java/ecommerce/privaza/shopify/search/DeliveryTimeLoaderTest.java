package ecommerce.privaza.shopify.search;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The cart's local delivery slots as the slot service answers them: a list of slots, or none. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTimeLoaderTest {

    private final CartLocalDeliveryModel delivery = new CartLocalDeliveryModel();

    private DeliveryTimeLoader loader() {
        IntegrationsModel model = new IntegrationsModel();
        model.setType("local_delivery");
        model.setDetailsObject(delivery);
        return new DeliveryTimeLoader(RuntimeEnvironment.getApplication(), model);
    }

    @Test
    public void theSlotsAnsweredAreKeptOnTheDelivery() {
        List<String> slots = loader().parseTimeSlots("[\"09:00 - 12:00\", \"14:00 - 17:00\"]");
        assertEquals(Arrays.asList("09:00 - 12:00", "14:00 - 17:00"), slots);
        assertSame(slots, delivery.getTimeListArrayList());
    }

    @Test
    public void noSlotsGiveTheNoSlotsLineAndNoAnswerGivesNothing() {
        assertEquals(Collections.singletonList("No time slots available"), loader().parseTimeSlots("[]"));
        assertNull(loader().parseTimeSlots(""));
    }
}
