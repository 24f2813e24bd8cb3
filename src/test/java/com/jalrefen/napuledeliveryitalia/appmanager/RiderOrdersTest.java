/*
 * Runs the rider's side of the app end to end against the fake backend. The rider's two order tabs
 * are loaded, refreshed and paged, and the order detail is opened from them. The tests push status
 * changes, late notices, notes and time changes through the row buttons and the detail, then check
 * both the screens and the stored orders. The home field is shared by the helpers and is set by
 * riderTabs or reassigned after a recreation, so riderTabs (or an explicit assignment) must come
 * before any helper that reads it. Some tests delay or fail server replies, and some rebuild the
 * activity, to check that late or failed answers leave the screens usable.
 */
package com.jalrefen.napuledeliveryitalia.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.adapter.rider.RiderOrderListPagerAdapter;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.rider.FragRiderOrderDetail;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.rider.FragRiderOrderlistTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.List;

/** Jobs 14 and 15: rider 501's order tabs, the row buttons and the rider's order detail. */
@RunWith(RobolectricTestRunner.class)
public class RiderOrdersTest extends AppTestSupport {

    /**
     * The activity every helper reads through. It is replaced whenever a test rebuilds or
     * recreates the activity, so helpers always look at the live screen.
     */
    private ActHome home;

    /** Logs in as rider 501 and returns the two tabs' lists once their first pages are shown. */
    private RecyclerView[] riderTabs() {
        // The tabs start with 2 confirmed orders and 10 in-delivery orders. Later steps count rows
        // against these numbers.
        home = loginRider();
        // The pager exists only once the rider's tab fragment is on screen under the FRAG_HOME
        // tag, and its adapter is set after that, hence the two waits.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("FRAG_HOME") instanceof FragRiderOrderlistTab);
        waitFor(() -> pager().getAdapter() != null);
        RecyclerView[] lists = {list(0), list(1)};
        waitFor(() -> lists[0].getAdapter().getItemCount() == 2 && lists[1].getAdapter().getItemCount() == 10);
        return lists;
    }

    private ViewPager pager() {
        // Looks the pager up afresh on each call. A recreation or a back navigation brings a new
        // fragment and view, and a stored reference would point at the old one.
        return home.getSupportFragmentManager().findFragmentByTag("FRAG_HOME").getView().findViewById(R.id.viewpager);
    }

    private RecyclerView list(int tab) {
        // Each tab's list lives in the view of the fragment the pager adapter returns for that
        // position. The fragment's view must already be created, or getView returns null.
        return ((RiderOrderListPagerAdapter) pager().getAdapter()).getItem(tab).getView().findViewById(R.id.recyclerViewOrderList);
    }

    private String status(String id) {
        // Reads the status straight from the backend's store, not from the screen, so the checks
        // see what the server recorded.
        return stored("orders", "order_id", id).get("order_status").getAsString();
    }

    private boolean shows(String text) {
        // Searches every text under the window's decor view. This also finds messages shown over
        // the current fragment.
        return texts(home.getWindow().getDecorView()).contains(text);
    }

    /**
     * The invoice page as the web engine shows it: text given to loadData is read as a data: URL,
     * which ends at the first '#'.
     */
    private static String page(WebView web) {
        ShadowWebView.LoadDataWithBaseURL html = shadowOf(web).getLastLoadDataWithBaseURL();
        // Prefers loadDataWithBaseURL, whose data is taken whole. Plain loadData is cut at the
        // first '#': for example "Ordine #1017 ..." keeps only "Ordine ".
        return html != null ? html.data : shadowOf(web).getLastLoadData().data.split("#")[0];
    }

    private Intent started() {
        // Lets pending work run first, because the intent is started in response to a click or a
        // permission result. Each call then takes one started intent off Robolectric's queue, so
        // calls must match the order of the starts.
        waitFor(() -> true);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void tabsLoadTheRidersOrdersPageByPageRefreshAndShowTheEmptyText() throws Exception {
        RecyclerView[] tabs = riderTabs();
        TabLayout titles = home.findViewById(R.id.sliding_tabs);
        assertEquals("Confermati", titles.getTabAt(0).getText().toString());
        assertEquals("In consegna", titles.getTabAt(1).getText().toString());
        // The first row shows the order's fields and both row buttons: confirm and start delivery.
        assertTrue(texts(row(tabs[0], 0)).containsAll(List.of("Chiara Costa", "€ 13.00", "20/06/2025", "18:45", "Confermato", "In consegna")));
        assertTrue(texts(row(tabs[0], 1)).contains("Paolo Ferri"));
        // An in-delivery order offers its three buttons, while a delivered one shows only its
        // status. The exact list also pins the order of the texts.
        assertEquals(List.of("Davide Greco", "€ 15.50", "20/06/2025", "18:15", "In consegna", "Ritardo consegna", "Consegnato"), texts(row(tabs[1], 0)));
        assertEquals(List.of("Stefano Gallo", "€ 9.50", "20/06/2025", "18:00", "Consegnato"), texts(row(tabs[1], 1)));

        // scrolling to the end of the second tab loads the next page (orders 1052, 1051), then nothing more
        tabs[1].scrollBy(0, 10000);
        // The second tab's first page holds 10 rows, and reaching its end asks for the next page,
        // which brings 2 more for 12 in all.
        waitFor(() -> tabs[1].getAdapter().getItemCount() == 12);
        tabs[1].scrollBy(0, 10000);
        assertTrue(texts(row(tabs[1], 11)).containsAll(List.of("Giulia Russo", "19/06/2025", "18:00", "Consegnato")));
        // A third scroll finds no further page. The count stays 12 and the empty text stays
        // hidden, because the list is not empty.
        tabs[1].scrollBy(0, 10000);
        waitFor(() -> tabs[1].getAdapter().getItemCount() == 12);
        View noRecord = ((View) tabs[1].getParent().getParent()).findViewById(R.id.txtProductListNoRecord);
        assertEquals(View.GONE, noRecord.getVisibility());

        // the confirmed orders leave the rider; pulling the first tab down shows the empty text
        stored("orders", "order_id", "1015").addProperty("order_status", "3");
        // Status "3" moves both confirmed orders out of the first tab on the next load.
        stored("orders", "order_id", "1017").addProperty("order_status", "3");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) tabs[0].getParent();
        pull(swipe);
        View empty = ((View) swipe.getParent()).findViewById(R.id.txtProductListNoRecord);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("Nessun ordine trovato", ((TextView) empty).getText().toString());
        assertEquals(View.GONE, tabs[0].getVisibility());
        // A refresh that comes back empty swaps the list for the empty text and still ends the
        // refresh spinner.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void tabsShowTheirListsWhenTheyComeBackFromSavedState() {
        riderTabs();
        // A second activity is built from the logged-in home's intent and replaces the shared
        // field. This checks that home starts from that intent alone.
        ActivityController<ActHome> controller = Robolectric.buildActivity(ActHome.class, home.getIntent()).setup();
        home = controller.get();
        waitFor(() -> pager().getAdapter() != null && list(0).getAdapter().getItemCount() == 2);
        row(list(0), 1).performClick(); // 1017
        waitFor(() -> screen(home) instanceof FragRiderOrderDetail && shows("Ordine: 1017"));
        // Recreation destroys the detail's activity. Back then has to rebuild the tabs from the
        // saved fragment state.
        controller.recreate(); // e.g. the phone is turned
        home = controller.get();
        home.onBackPressed(); // the rider's tabs come back from their saved state
        waitFor(() -> screen(home) instanceof FragRiderOrderlistTab && pager().getAdapter() != null);
        RecyclerView[] tabs = {list(0), list(1)};
        // The restored tabs must load their data again, with the same 2 and 10 rows as the first
        // login.
        waitFor(() -> tabs[0].getAdapter().getItemCount() == 2 && tabs[1].getAdapter().getItemCount() == 10);
        assertTrue(texts(row(tabs[0], 0)).contains("Chiara Costa"));

        row(tabs[0], 0).findViewById(R.id.orders_btnUpdateStatus).performClick(); // 1015 goes out for delivery
        // Starting delivery sets status "3" and drops the order from the first tab, leaving 1 row.
        waitFor(() -> status("1015").equals("3") && tabs[0].getAdapter().getItemCount() == 1);
        pager().setCurrentItem(1, false); // the second tab reloads
        // Switching to the second tab reloads it, so 1015 now shows there first.
        waitFor(() -> texts(row(tabs[1], 0)).contains("Chiara Costa"));
    }

    @Test
    public void changeTimeBeforeTheDetailHasArrivedOrAfterItFailedDoesNothing() {
        RecyclerView[] tabs = riderTabs();
        // Replies now fail after a delay, so the detail opens with no order data while the request
        // is still pending.
        serverAnswers(0, 500); // the detail's request fails after a while
        row(tabs[0], 1).performClick(); // 1017
        waitFor(() -> screen(home) instanceof FragRiderOrderDetail);
        View detail = screen(home).getView();
        detail.findViewById(R.id.txtChangeTime).performClick(); // before the reply
        waitFor(() -> shows(home.getString(R.string.default_error)));
        detail.findViewById(R.id.txtChangeTime).performClick(); // after the failure
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Neither the click before the reply nor the click after the failure may leave a
            // change-time dialog on screen. The dialog needs the loaded order.
            assertFalse(dialog.isShowing() && dialog.findViewById(R.id.btnChangeTime) != null);
        }
    }

    @Test
    public void leavingBeforeAFailedReplyKeepsTheAppRunning() {
        RecyclerView[] tabs = riderTabs();
        serverAnswers(0, 500); // the next replies fail after a while
        row(tabs[0], 1).performClick(); // 1017: its detail is asked for
        waitFor(() -> screen(home) instanceof FragRiderOrderDetail);
        // The detail is left while its request is still pending, so the failure later arrives for
        // a fragment that is gone.
        home.onBackPressed(); // gone before the failure
        waitFor(() -> screen(home) instanceof FragRiderOrderlistTab);
        pull((SwipeRefreshLayout) tabs[0].getParent()); // the tab asks again
        // A refresh is started, then the screen is left through the drawer's "Ordini" entry. Both
        // replies are still pending at that point.
        pick(home, "Ordini");
        home.getSupportFragmentManager().executePendingTransactions(); // gone before the failure
        pass(2000); // the failures arrive
        // After the delayed failures arrive, the app is still running and still shows the rider's
        // tabs.
        assertTrue(screen(home) instanceof FragRiderOrderlistTab);
    }

    @Test
    public void rowButtonsStartTheDeliverySendTheLateNoticeAndMarkItDelivered() {
        RecyclerView[] tabs = riderTabs();
        row(tabs[0], 0).findViewById(R.id.orders_btnUpdateStatus).performClick();
        // The tab drops to one row once the store holds status "3" for 1015.
        waitFor(() -> status("1015").equals("3") && tabs[0].getAdapter().getItemCount() == 1);
        assertTrue(texts(row(tabs[0], 0)).contains("Paolo Ferri"));

        // the second tab reloads when the rider opens it
        ((TabLayout) home.findViewById(R.id.sliding_tabs)).getTabAt(1).view.performClick();
        // the pager slides over as frames are drawn
        View decor = home.getWindow().getDecorView();
        // A bitmap the size of the window receives the drawing. Drawing each frame is what lets
        // the pager's slide animation move forward.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 40 frames of 20 ms give the slide 800 ms of looper time to finish.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
        waitFor(() -> tabs[1].findViewHolderForAdapterPosition(0) != null && texts(row(tabs[1], 0)).contains("Chiara Costa"));
        View chiara = row(tabs[1], 0);
        assertTrue(texts(chiara).containsAll(List.of("In consegna", "Ritardo consegna", "Consegnato")));
        chiara.findViewById(R.id.orders_btnLateDelivery).performClick();
        waitFor(() -> shows("Notifica inviata"));
        // The late notice is counted on the order in the store.
        assertEquals(1, stored("orders", "order_id", "1015").get("late_notifications").getAsInt());

        chiara.findViewById(R.id.orders_btnDelivered).performClick();
        waitFor(() -> status("1015").equals("7"));
        // A delivered order, status "7", keeps only its status text in the row.
        waitFor(() -> texts(row(tabs[1], 0)).equals(List.of("Chiara Costa", "€ 13.00", "20/06/2025", "18:45", "Consegnato")));
    }

    @Test
    public void detailShowsTheOrderChangesTimeStartsDeliveryAndCloses() {
        RecyclerView[] tabs = riderTabs();
        row(tabs[0], 1).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof FragRiderOrderDetail && shows("Ordine: 1017"));
        View detail = home.getSupportFragmentManager().findFragmentById(R.id.container_body).getView();
        // The detail lists the lines, the totals, the delivery slot, the customer's contacts, the
        // payment and the actions allowed for a confirmed order.
        assertTrue(texts(detail).containsAll(List.of("1 x Margherita", "6.50 €", "1 x Acqua naturale", "8.00 €", "2.00 €", "10.00 €",
                "20/06/2025-19:00", "Cambia orario", "Consegna a domicilio", "Paolo Ferri", "+39 333 1020202", "paolo.ferri@example.com",
                "Contanti", "In consegna", "Rifiuta")));
        assertEquals("Dettaglio ordine", ((TextView) home.findViewById(R.id.lblHeaderTitle)).getText().toString());
        String invoice = page(detail.findViewById(R.id.webview)); // its head reads "Ordine #1017"
        // The invoice text is passed as the assertion message, so a failure shows the page that
        // was actually loaded.
        assertTrue(invoice, invoice.contains("Margherita") && invoice.contains("Paolo Ferri"));

        // change the time to the first slot
        detail.findViewById(R.id.txtChangeTime).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        // The time field opens a picker, and its positive button takes the first slot. The chosen
        // slot then shows in the change dialog.
        change.findViewById(R.id.dialog_txt_change_time).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(change.getWindow().getDecorView()).contains("20/06/2025 - 18:00"));
        change.findViewById(R.id.btnChangeTime).performClick();
        waitFor(() -> shows("Orario aggiornato"));
        // Only the time part reaches the store, while the screen shows the date and the time.
        assertEquals("18:00", stored("orders", "order_id", "1017").get("delivery_time").getAsString());
        assertTrue(texts(detail).contains("20/06/2025 - 18:00"));

        detail.findViewById(R.id.btnConfirmOrder).performClick();
        // Once delivery starts, the confirm and cancel pair is hidden.
        waitFor(() -> status("1017").equals("3") && detail.findViewById(R.id.linearConfirmCancelOrder).getVisibility() == View.GONE);

        // back on the list, the order is in the second tab; its detail offers the notes, the notice, the contacts and "delivered"
        home.onBackPressed();
        // After back, the second tab reloads, and 1017 takes its third row, at position 2.
        waitFor(() -> tabs[1].findViewHolderForAdapterPosition(2) != null && texts(row(tabs[1], 2)).contains("Paolo Ferri"));
        row(tabs[1], 2).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof FragRiderOrderDetail && shows("Ordine: 1017"));
        View delivering = home.getSupportFragmentManager().findFragmentById(R.id.container_body).getView();
        ((EditText) delivering.findViewById(R.id.mNoteEdt)).setText("Citofono rotto");
        delivering.findViewById(R.id.mNoteSendBtn).performClick();
        waitFor(() -> shows("Nota inviata"));
        assertEquals("Citofono rotto", stored("orders", "order_id", "1017").get("manager_order_notes").getAsString());
        delivering.findViewById(R.id.orders_btnLateDelivery).performClick();
        waitFor(() -> stored("orders", "order_id", "1017").get("late_notifications").getAsInt() == 1);

        // the first call asks for the permission; once the rider allows it, the call follows
        delivering.findViewById(R.id.layoutPhoneNumber).performClick();
        // The first tap on the phone asks for CALL_PHONE, which Robolectric records as a started
        // activity with the permission request action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.CALL_PHONE), List.of(asked.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The permission result is handed to the activity by hand, as the system would. The call
        // intent follows only after it.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+39 333 1020202", call.getDataString());
        delivering.findViewById(R.id.imgWhatsApp).performClick();
        // The WhatsApp link keeps only the digits of the number: "+39 333 1020202" becomes
        // "393331020202".
        assertEquals("https://api.whatsapp.com/send?phone=393331020202", started().getDataString());
        delivering.findViewById(R.id.layoutEmail).performClick();
        // The email goes out through a chooser, so the mailto intent is read from the chooser's
        // EXTRA_INTENT.
        Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", email.getScheme());
        assertEquals("paolo.ferri@example.com", email.getData().getSchemeSpecificPart());
        delivering.findViewById(R.id.layoutAddress).performClick();
        // The map query joins the address and its extra line as the app builds them, including the
        // trailing space.
        assertEquals("Corso Lauro 8, Napoli Interno 5 ", started().getData().getQueryParameter("q"));

        delivering.findViewById(R.id.orders_btnDelivered).performClick();
        // Marking the order delivered sets status "7" and returns to the tabs.
        waitFor(() -> status("1017").equals("7") && home.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof FragRiderOrderlistTab);
        waitFor(() -> tabs[1].findViewHolderForAdapterPosition(2) != null
                && texts(row(tabs[1], 2)).equals(List.of("Paolo Ferri", "€ 10.00", "20/06/2025", "18:00", "Consegnato")));
    }
}
