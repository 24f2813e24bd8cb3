package com.jalrefen.napuledeliveryitalia.appmanager;

import static com.jalrefen.napuledeliveryitalia.appmanager.ProductsTest.count;
import static com.jalrefen.napuledeliveryitalia.appmanager.ProductsTest.text;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragBookingDetail;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragMessages;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragOrderDetail;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragPushNotification;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 18 and 19: the messages, and the companies' in-delivery push. */
@RunWith(RobolectricTestRunner.class)
public class MessagesCompaniesTest extends AppTestSupport {

    @Test
    public void messagesRefreshLoadMoreAndOpenTheirBookingOrOrder() {
        ActHome home = loginManager();
        pick(home, "Messaggi");
        waitFor(() -> screen(home) instanceof FragMessages);
        RecyclerView list = home.findViewById(R.id.recyclerViewMessages);
        waitFor(() -> count(list) == 10);
        assertEquals("Ordine #1005 ricevuto", text(row(list, 0), R.id.messages_txtInfoMsg));

        list.scrollBy(0, 100000);
        waitFor(() -> count(list) == 13);

        backend.db().getAsJsonArray("messages").get(10).getAsJsonObject().addProperty("message", "Ordine #1005 pronto");
        pull(home.findViewById(R.id.swipeRefreshMessages));
        waitFor(() -> count(list) == 10 && text(row(list, 0), R.id.messages_txtInfoMsg).equals("Ordine #1005 pronto"));

        row(list, 7).performClick(); // booking 6004
        waitFor(() -> screen(home) instanceof FragBookingDetail);
        assertEquals("6004", ((FragBookingDetail) screen(home)).strBookingId);

        home.onBackPressed();
        waitFor(() -> screen(home) instanceof FragMessages);
        row(list, 0).performClick();
        waitFor(() -> screen(home) instanceof FragOrderDetail);
        assertEquals("1005", ((FragOrderDetail) screen(home)).strOrderId);
    }

    @Test
    public void companiesSendThePushForManagerFourAndRefuseOthers() {
        ActHome home = loginManager();
        pick(home, "Aziende");
        waitFor(() -> screen(home) instanceof FragPushNotification);
        RecyclerView list = home.findViewById(R.id.rv_notification);
        waitFor(() -> count(list) == 3);
        assertEquals("Officine Lumen", text(row(list, 1), R.id.companyName));
        row(list, 1).findViewById(R.id.mBtnView).performClick();
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("La notifica è stata inviata"));
        JsonArray pushes = backend.db().getAsJsonArray("pushes");
        assertEquals(1, pushes.size());
        assertEquals("Officine Lumen", pushes.get(0).getAsJsonObject().get("company_name").getAsString());

        PreferenceConnector.cleanPrefrences(RuntimeEnvironment.getApplication());
        ActHome other = (ActHome) login("manager19@example.it", "Bottega19pass", true);
        pick(other, "Aziende");
        waitFor(() -> texts(other.getWindow().getDecorView()).contains("Oops! Si è verificato un errore"));
        assertEquals(0, count(other.findViewById(R.id.rv_notification)));
    }
}
