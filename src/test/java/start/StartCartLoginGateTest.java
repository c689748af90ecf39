/*
 * Adds a product to the cart with the shipped data, where customer accounts are optional, and taps
 * Place order. It then records the screen's texts and the top activity. The checks show that a
 * login screen with a guest option appears before any checkout.
 */
package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start), with the shop's customer accounts optional (shop.json): Place order asks for a login
 * (with the guest option) before checkout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCartLoginGateTest {

    @Test
    public void placeOrderAsksForALoginWithTheGuestOption() throws Exception {
        // No data change: the shipped shop already has optional accounts, which is what makes the
        // gate appear.
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-cart-login"), 3000, 60000);
        List<String> gate;
        String activity;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            StartCartTest.addToCartAndOpenCart(host);
            host.step("tap text:Place order");
            assertNull(host.crash());
            gate = host.texts();
            // Read before the finally closes the host.
            activity = host.topActivity().getClass().getSimpleName();
        } finally {
            host.close();
            server.stop();
        }
        // The guest button proves the gate still allows checkout without an account.
        assertTrue(gate.toString(), gate.contains("login_guest_button: Continue as guest"));
        assertEquals("LoginActivity", activity);
    }
}
