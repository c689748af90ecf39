package start;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start), with the notification inbox (feature "31") a tab of the main menu and a link of its
 * drawer: a push message makes their badges count the unread notifications, as does the inbox's row of the drawer's More
 * page (the Account tab has a row for it too); the inbox lists them page by page and clears the badge, and a tapped
 * notification opens the collection it names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartNotificationInboxTest {

    @Test
    public void theInboxListsTheNotificationsClearsItsBadgeAndOpensATappedOne() throws Exception {
        DataCopy data = new DataCopy().change("app.json", root -> {
            JsonObject app = root.getAsJsonObject().getAsJsonObject("app");
            app.getAsJsonArray("features").add(JsonParser.parseString("{\"feature_id\": \"31\", \"app_feature_id\": \"8\","
                    + " \"layout_id\": \"\", \"feature_name\": \"Inbox\", \"menu_position\": \"4\", \"icon\": \"notifications\"}"));
            app.getAsJsonObject("drawer_arrangement").getAsJsonArray("arrangement").add(JsonParser.parseString("{\"type\": \"category\","
                    + " \"show\": true, \"link_type\": \"feature_link\", \"id\": \"8\", \"title\": \"Messages\"}"));
        });
        List<String> titles = new ArrayList<>();
        for (JsonElement notification : data.read("notifications.json").getAsJsonArray())
            titles.add("notifications_line_item_title_text: " + notification.getAsJsonObject().get("title").getAsString());
        assertTrue("more than a page of notifications", titles.size() > 10);

        StandInServer server = LocalServers.start(data.dir(), 0);
        AppHost host = new AppHost(new File("target/screens-notification-inbox"), 3000, 60000);
        List<String> unread;
        List<String> account;
        boolean badgeFits;
        List<String> menu;
        List<String> more;
        List<String> moreInbox;
        List<String> inbox;
        List<String> read;
        List<String> collection;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            Bundle push = new Bundle();
            push.putString("title", "Summer sale");
            push.putString("message", "Half price on all hats");
            StartNotificationTest.deliver(push);
            host.settle();
            unread = host.texts();
            host.step("tap text:Account");
            account = host.texts();
            TextView badge = (TextView) host.find("id:profile_35_line_item_badge_count");
            View row = (View) badge.getParent();
            // the count reads inside its badge, at the row's end
            badgeFits = badge.getLeft() > row.getWidth() / 2 && badge.getHeight() >= badge.getLineHeight()
                    && badge.getWidth() - badge.getTotalPaddingLeft() - badge.getTotalPaddingRight() >= badge.getPaint().measureText("10");
            host.step("tap text:Open menu");
            menu = host.texts();
            host.step("tap text:More");
            more = host.texts();
            host.step("tap text:Notifications");
            moreInbox = host.texts();
            host.step("back");
            host.step("back");
            host.step("tap text:Inbox");
            RecyclerView list = (RecyclerView) host.find("id:recycler_view");
            // scrolled to its end, the list asks for the next page until none follows
            for (int count = 0; count != list.getAdapter().getItemCount(); ) {
                count = list.getAdapter().getItemCount();
                list.scrollToPosition(count - 1);
                host.settle();
            }
            inbox = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                host.settle();
                for (String text : host.texts())
                    if (!inbox.contains(text))
                        inbox.add(text);
            }
            StartNotificationTest.deliver(push);
            host.settle();
            read = host.texts();
            list.scrollToPosition(0);
            host.settle();
            host.step("tap text:Summer sale starts now");
            assertNull(host.crash());
            assertEquals("ProductActivity", host.topActivity().getClass().getSimpleName());
            collection = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        // nothing read yet: the unread count is the newest page
        assertTrue(unread.toString(), unread.contains("txt_cart_count: 10"));
        assertTrue(account.toString(), account.contains("profile_35_line_item_title_textview: Notifications")
                && account.contains("profile_35_line_item_badge_count: 10") && badgeFits);
        assertTrue(menu.toString(), menu.contains("drawer_title_textView: Messages") && menu.contains("drawer_cart_count: 10"));
        assertTrue(more.toString(), more.contains("txtView_title: Notifications") && more.contains("txt_cart_count: 10"));
        // opened from the More page, the inbox lists the first page too
        assertTrue(moreInbox.toString(), moreInbox.contains(titles.get(0)));
        for (String title : titles)
            assertTrue(title + " in " + inbox, inbox.contains(title));
        assertTrue(inbox.toString(), inbox.contains("footer_message_text: You are all caught up"));
        assertFalse(inbox.toString(), inbox.stream().anyMatch(text -> text.startsWith("txt_cart_count:")));
        // once the inbox was seen, the next message finds none sent since
        assertFalse(read.toString(), read.stream().anyMatch(text -> text.startsWith("txt_cart_count:")));
        assertTrue(collection.toString(), collection.contains("txt_product_title: Merino Beanie"));
    }
}
