/*
 * Robolectric tests for the manager's messages list and for the companies screen, whose row button
 * sends a push. They cover paging on scroll, pull to refresh, opening the booking or order a
 * message points to, and load-more pages that fail and then succeed. They also cover replies that
 * land after their screen was recreated, the error shown for a 500 reply, and a companies screen
 * restored from the back stack. serverAnswers and serverBack steer the server's replies, and
 * results are read from the backend's JSON tables and from texts found in the window.
 */
package com.jalrefen.napuledeliveryitalia.appmanager;

import static com.jalrefen.napuledeliveryitalia.appmanager.ProductsTest.count;
import static com.jalrefen.napuledeliveryitalia.appmanager.ProductsTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;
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
        // The first page shows 10 rows.
        RecyclerView list = rows(screen(home).getView(), R.id.recyclerViewMessages, 10);
        assertEquals("Ordine #1005 ricevuto", text(row(list, 0), R.id.messages_txtInfoMsg));

        // Scrolling far past the end triggers load-more, and the next page brings the list to 13
        // rows.
        list.scrollBy(0, 100000);
        waitFor(() -> count(list) == 13);

        // The edited stored message, at index 10, must appear as row 0 after the refresh. The
        // refresh also drops the list back to one page of 10.
        backend.db().getAsJsonArray("messages").get(10).getAsJsonObject().addProperty("message", "Ordine #1005 pronto");
        pull(home.findViewById(R.id.swipeRefreshMessages));
        waitFor(() -> count(list) == 10 && text(row(list, 0), R.id.messages_txtInfoMsg).equals("Ordine #1005 pronto"));

        // Tapping a message opens the booking or order it refers to, checked here by the id field
        // the detail fragment holds.
        row(list, 7).performClick(); // booking 6004
        waitFor(() -> screen(home) instanceof FragBookingDetail);
        assertEquals("6004", ((FragBookingDetail) screen(home)).strBookingId);

        // Back returns to the messages, and row 0 of the same list opens order 1005.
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
        // The companies list starts with 3 rows.
        RecyclerView list = rows(screen(home).getView(), R.id.rv_notification, 3);
        assertEquals("Officine Lumen", text(row(list, 1), R.id.companyName));
        // The send button on row 1 records exactly one push in the backend, carrying that row's
        // company name.
        row(list, 1).findViewById(R.id.mBtnView).performClick();
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("La notifica è stata inviata"));
        JsonArray pushes = backend.db().getAsJsonArray("pushes");
        assertEquals(1, pushes.size());
        assertEquals("Officine Lumen", pushes.get(0).getAsJsonObject().get("company_name").getAsString());

        // Clearing preferences drops the session so a second manager can log in. For that manager
        // the companies request shows the generic error and the list stays empty.
        PreferenceConnector.cleanPrefrences(RuntimeEnvironment.getApplication());
        ActHome other = (ActHome) login("manager19@example.it", "Bottega19pass", true);
        pick(other, "Aziende");
        waitFor(() -> texts(other.getWindow().getDecorView()).contains("Oops! Si è verificato un errore"));
        assertEquals(0, count(other.findViewById(R.id.rv_notification)));
    }

    @Test
    public void messagesLoadMoreAgainAfterAFailedPage() {
        ActHome home = loginManager();
        pick(home, "Messaggi");
        waitFor(() -> screen(home) instanceof FragMessages);
        RecyclerView list = rows(screen(home).getView(), R.id.recyclerViewMessages, 10);

        // Offline, load-more shows the no-connection text and adds no rows.
        online(false);
        scrollToTheEnd(list);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("Nessuna connessione a Internet"));
        assertEquals(10, count(list));
        online(true);

        // A 500 reply after 300 ms: for that time a loading row makes 11 rows. The loading row
        // then goes and the error text shows.
        serverAnswers(500, 300);
        scrollToTheEnd(list);
        waitFor(() -> count(list) == 11); // the loading row
        waitFor(() -> count(list) == 10 && texts(home.getWindow().getDecorView()).contains("Qualcosa è andato storto, riprova"));

        // A failed request after 300 ms also adds and then removes the loading row.
        serverAnswers(0, 300);
        scrollToTheEnd(list);
        waitFor(() -> count(list) == 11);
        waitFor(() -> count(list) == 10);

        // With normal replies back, load-more still reaches 13, so the earlier failures must not
        // stop further paging.
        serverBack();
        scrollToTheEnd(list);
        waitFor(() -> count(list) == 13);
    }

    @Test
    public void screensLeftBeforeTheirReplyFails() {
        ActHome home = loginManager();
        // Every reply is delayed 1000 ms and fails, so both screens are still waiting when the
        // activity is recreated.
        serverAnswers(0, 1000);
        pick(home, "Messaggi");
        waitFor(() -> screen(home) instanceof FragMessages);
        // Taken before recreate: the test passes only when the late failures reach these old
        // screens and hide both shimmers.
        View messages = home.findViewById(R.id.shimmer_view_container_messages);
        pick(home, "Aziende");
        waitFor(() -> screen(home) instanceof FragPushNotification);
        View companies = home.findViewById(R.id.mShimmerEffect);
        // the phone turns while both load: the screens are made anew and their replies reach the old ones
        home.recreate();
        waitFor(() -> messages.getVisibility() == View.GONE && companies.getVisibility() == View.GONE);

        // and again while a push is sent
        serverBack();
        // A fresh home activity, using the session still stored, for the second round.
        ActHome again = (ActHome) launch(null);
        pick(again, "Aziende");
        waitFor(() -> screen(again) instanceof FragPushNotification);
        RecyclerView list = rows(screen(again).getView(), R.id.rv_notification, 3);
        // The push request is slowed and fails. pass(1500) outlasts its 1000 ms delay, so the late
        // reply is handled after the recreate within the test.
        serverAnswers(0, 1000);
        row(list, 1).findViewById(R.id.mBtnView).performClick();
        again.recreate();
        pass(1500);
    }

    @Test
    public void companiesShowTheErrorOfAServerAnswer() {
        ActHome home = loginManager();
        serverAnswers(500, 0);
        pick(home, "Aziende");
        waitFor(() -> screen(home) instanceof FragPushNotification);
        // Kept so the second pick can be told apart: the wait below needs a new fragment instance.
        Fragment failed = screen(home);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("Qualcosa è andato storto, riprova"));

        serverBack();
        pick(home, "Aziende");
        waitFor(() -> screen(home) != failed);
        RecyclerView list = home.findViewById(R.id.rv_notification);
        waitFor(() -> count(list) == 3 && !texts(home.getWindow().getDecorView()).contains("Qualcosa è andato storto, riprova"));
        // A failing push send shows the same error text as a failing list load.
        serverAnswers(500, 0);
        row(list, 1).findViewById(R.id.mBtnView).performClick();
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("Qualcosa è andato storto, riprova"));
    }

    @Test
    public void companiesBackFromTheBackStackShowTheirListOnce() {
        ActHome home = loginManager();
        pick(home, "Aziende");
        waitFor(() -> screen(home) instanceof FragPushNotification);
        Fragment first = screen(home);
        waitFor(() -> count(home.findViewById(R.id.rv_notification)) == 3);
        // A second companies screen is shown over the first, which the back press below returns
        // to.
        pick(home, "Aziende");
        waitFor(() -> screen(home) != first);
        RecyclerView second = rows(screen(home).getView(), R.id.rv_notification, 3);
        row(second, 1).findViewById(R.id.mBtnView).performClick();
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("La notifica è stata inviata"));

        // Back returns to the first instance. It must show 2 rows, not a doubled list, with the
        // company that received the push no longer at row 1.
        home.onBackPressed();
        waitFor(() -> screen(home) == first);
        RecyclerView list = rows(screen(home).getView(), R.id.rv_notification, 2);
        assertEquals("Studio Aurora", text(row(list, 1), R.id.companyName));
    }
}
