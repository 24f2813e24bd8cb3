/*
 * Robolectric tests for the manager's order screens: three tabs keyed by the type argument 0, 1
 * and 2, paging and refresh, moving an order on from its row, and the late notice. They also cover
 * the order detail with time change, rider choice, confirmation, notes, contact intents and
 * printing. tabs finds the tab container under FRAG_HOME, list waits for a tab's first reply, and
 * row, name and field read the screen and the backend's orders table so each test can compare
 * both. Several tests leave a screen before its reply arrives, then advance time with pass. They
 * check that the order still changed on the backend and that the app is still on the expected
 * screen.
 */
package com.jalrefen.napuledeliveryitalia.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragMessages;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragOrderDetail;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragOrderlistTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/** Jobs 8-12: the manager's order tabs, status and late notice from a row, the order detail, printing. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends AppTestSupport {

    /**
     * Polls because FRAG_HOME may not yet hold the tab container, as right after login or after a
     * back press.
     */
    private static FragOrderlistTab tabs(ActHome home) {
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("FRAG_HOME") instanceof FragOrderlistTab);
        return (FragOrderlistTab) home.getSupportFragmentManager().findFragmentByTag("FRAG_HOME");
    }

    /** The list of the tab of that type, once its first reply is shown. */
    private static RecyclerView list(FragOrderlistTab tabs, String type) {
        // A tab is picked by the type string in its fragment arguments; with no match the
        // AssertionError names the missing type.
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (type.equals(f.getArguments().getString("type"))) {
                View shimmer = f.getView().findViewById(R.id.shimmer_view_container_product);
                // The shimmer hides once the first reply is shown, so waiting on it keeps callers
                // from reading an adapter that has not loaded yet.
                waitFor(() -> shimmer.getVisibility() == View.GONE);
                return f.getView().findViewById(R.id.recyclerViewOrderList);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.orders_txtName)).getText().toString();
    }

    /**
     * Counts matching names over every adapter position, not only the attached child views, by
     * asking row for each position.
     */
    private static long count(RecyclerView list, String customer) {
        long n = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (customer.equals(name(list, i))) n++;
        }
        return n;
    }

    /**
     * Reads one field of the order stored with that order_id in the backend, as a string.
     */
    private String field(String id, String key) {
        return stored("orders", "order_id", id).get(key).getAsString();
    }

    private static boolean shows(ActHome home, String text) {
        return texts(home.getWindow().getDecorView()).contains(text);
    }

    /**
     * A finger pulling the list down. Robolectric steps the spinner's animation but never calls the
     * view's onAnimationEnd, which SwipeRefreshLayout waits for before calling its listener; the
     * test makes that call as the drawn frame would.
     */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // All events share the down time t. There are 40 ACTION_MOVE steps of 20 px, from y=20 to
        // y=800, and the ACTION_UP at t+900 ends the drag.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 800; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
        // The drag must already have put the layout into refreshing state before the animation end
        // is delivered.
        assertTrue(layout.isRefreshing());
        // onAnimationEnd is protected in View, so reflection opens it; it is called on each
        // ImageView child, the spinner's circle.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ImageView) end.invoke(layout.getChildAt(i));
        }
    }

    @Test
    public void tabPagesOnScrollAndRefreshes() throws Exception {
        FragOrderlistTab tabs = tabs(loginManager());
        // The pending tab, type 0, starts with one page of 10 rows.
        RecyclerView pending = list(tabs, "0");
        assertEquals(10, pending.getAdapter().getItemCount());

        pending.scrollBy(0, 100000);
        // Scrolling to the end asks for the page starting at 10, which holds the last two pending
        // orders.
        waitFor(() -> pending.getAdapter().getItemCount() == 12); // start_limit 10
        assertEquals("Davide Greco", name(pending, 11)); // 1012, the last pending order
        row(pending, 0);
        pending.scrollBy(0, 100000); // start_limit 12: no_record_found, the rows stay
        // Counted straight after scrolling: the loading row is added before the reply, giving 12 +
        // 1. The empty reply then removes it and 12 stay.
        assertEquals(13, pending.getAdapter().getItemCount()); // with the loading row
        waitFor(() -> pending.getAdapter().getItemCount() == 12);

        row(pending, 0);
        pullToRefresh((SwipeRefreshLayout) pending.getParent());
        // Refresh reloads from the first page, so only 10 rows remain.
        waitFor(() -> pending.getAdapter().getItemCount() == 10);
        assertEquals("Giulia Russo", name(pending, 0));
    }

    @Test
    public void emptyTabShowsNoRecordText() {
        // The second manager's confirmed tab has no orders.
        FragOrderlistTab tabs = tabs((ActHome) login("manager19@example.it", "Bottega19pass", true));
        RecyclerView confirmed = list(tabs, "1");
        // The no-record text is looked up from the list's grandparent, one level above the
        // SwipeRefreshLayout.
        View empty = ((View) confirmed.getParent().getParent()).findViewById(R.id.txtProductListNoRecord);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, confirmed.getVisibility());
    }

    @Test
    public void rowStatusMovesOrderToNextTab() {
        FragOrderlistTab tabs = tabs(loginManager());
        ViewPager pager = tabs.getView().findViewById(R.id.viewpager);
        // list waits for each of the three tabs' first reply before any tap.
        RecyclerView pending = list(tabs, "0"), confirmed = list(tabs, "1"), delivering = list(tabs, "2");

        // The pending row's status button moves the order to status 2 on the backend, and the
        // pending tab drops from 10 to 9.
        row(pending, 2).findViewById(R.id.orders_btnUpdateStatus).performClick(); // 1003 Paolo Ferri
        waitFor(() -> field("1003", "order_status").equals("2") && pending.getAdapter().getItemCount() == 9);
        // The confirmed tab still shows its old 5 rows until it is shown again.
        assertEquals(5, confirmed.getAdapter().getItemCount());
        // Showing the confirmed tab reloads it, now with 6 rows.
        pager.setCurrentItem(1, false);
        waitFor(() -> confirmed.getAdapter().getItemCount() == 6);
        assertEquals("Paolo Ferri", name(confirmed, 5)); // 19:15, the latest

        row(confirmed, 0).findViewById(R.id.orders_btnUpdateStatus).performClick(); // 1013 Elena Marino, no rider
        waitFor(() -> field("1013", "order_status").equals("3") && confirmed.getAdapter().getItemCount() == 5);
        // Counted first, so the check holds even if that customer already has an order in the tab;
        // the reload must add exactly one.
        long before = count(delivering, "Elena Marino"); // her earlier order 1020
        pager.setCurrentItem(2, false);
        waitFor(() -> count(delivering, "Elena Marino") == before + 1);
    }

    @Test
    public void lateNoticeFromRow() {
        ActHome home = loginManager();
        RecyclerView delivering = list(tabs(home), "2");
        assertEquals("Anna Conti", name(delivering, 2)); // 1018, in delivery without a rider
        // The backend records the late notice as late_notifications 1 on that order.
        row(delivering, 2).findViewById(R.id.orders_btnLateDelivery).performClick();
        waitFor(() -> shows(home, "Notifica inviata"));
        assertEquals("1", field("1018", "late_notifications"));
    }

    /**
     * Opens the order at that row of the given tab and waits until container_body holds the order
     * detail. It also waits until the WebView has been handed HTML, so callers can read both the
     * detail and its page.
     */
    private static FragOrderDetail openDetail(ActHome home, String type, int position) {
        row(list(tabs(home), type), position).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof FragOrderDetail);
        FragOrderDetail detail = (FragOrderDetail) home.getSupportFragmentManager().findFragmentById(R.id.container_body);
        WebView web = detail.getView().findViewById(R.id.webview);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return detail;
    }

    /**
     * The rider dropdown opens in a PopupWindow, whose root view sits outside the activity window.
     * The first root whose name starts with PopupWindow is searched for its ListView.
     */
    private static ListView popupList() {
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            if (name.startsWith("PopupWindow")) {
                return findList(WindowManagerGlobal.getInstance().getRootView(name));
            }
        }
        throw new AssertionError("no popup");
    }

    /**
     * Depth-first search returning the first ListView found, or null when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void detailShowsOrderChangesTimeAndConfirmsWithRider() {
        ActHome home = loginManager();
        View detail = openDetail(home, "0", 0).getView(); // 1001
        // Every listed text must appear somewhere in the detail, in any order: item lines, removed
        // and added extras, the note, totals, customer data, payment and the date and time.
        List<String> expected = Arrays.asList("Ordine: 1001", "2 x Margherita (Maxi)", "19.50 €", "- Basilico", "+ Bufala",
                "+ Impasto integrale", "* Ben cotta, tagliata a spicchi", "1 x Panino del fornaio", "45.10 €", "46.10 €",
                "Giulia Russo", "+39 333 1010101", "giulia.russo@example.it", "Carta", "20/06/2025-19:00");
        waitFor(() -> texts(detail).containsAll(expected));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("Margherita"));

        detail.findViewById(R.id.txtChangeTime).performClick();
        // Confirming with no time chosen shows a prompt and sends nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnChangeTime).performClick(); // nothing picked
        waitFor(() -> shows(home, "Scegli un orario"));
        detail.findViewById(R.id.txtChangeTime).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        change.findViewById(R.id.dialog_txt_change_time).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the first slot, 18:00
        // The picker must close before the change dialog's button is used.
        waitFor(() -> !picker.isShowing());
        change.findViewById(R.id.btnChangeTime).performClick();
        // The backend stores the new time, and the detail shows it next to the date.
        waitFor(() -> field("1001", "delivery_time").equals("18:00") && texts(detail).contains("20/06/2025 - 18:00"));

        detail.findViewById(R.id.rl_rider_dropdown_list).performClick();
        ListView riders = popupList();
        // The rider list fills asynchronously with two riders.
        waitFor(() -> riders.getChildCount() == 2);
        // performItemClick takes the child view, its position and its id; position 1 is the second
        // rider.
        riders.performItemClick(riders.getChildAt(1), 1, 1); // Sara Verdi
        assertEquals("Sara Verdi", ((TextView) detail.findViewById(R.id.txt_rider)).getText().toString());
        detail.findViewById(R.id.btnConfirmOrder).performClick();
        // Confirming with a rider chosen sets status 2 and stores that rider's id, 502.
        waitFor(() -> field("1001", "order_status").equals("2") && texts(detail).contains("Sara Verdi"));
        assertEquals("502", field("1001", "rider_id"));

        home.onBackPressed(); // the tabs reload: 1001 left the pending tab for the confirmed one
        FragOrderlistTab tabs = tabs(home);
        RecyclerView pending = list(tabs, "0"), confirmed = list(tabs, "1");
        // Pending had 12 orders; one left, so the first page still holds 10 and a later order
        // moves into row 0.
        waitFor(() -> pending.getAdapter().getItemCount() == 10 && name(pending, 0).equals("Franco Lombardi"));
        // Confirmed grows from 5 to 6, with the moved order first now that its time is 18:00.
        waitFor(() -> confirmed.getAdapter().getItemCount() == 6 && name(confirmed, 0).equals("Giulia Russo"));
    }

    @Test
    public void changeTimeBeforeTheDetailHasArrivedOrAfterItFailedDoesNothing() {
        ActHome home = loginManager();
        RecyclerView pending = list(tabs(home), "0");
        serverAnswers(0, 500); // the detail's request fails after a while
        row(pending, 0).performClick();
        waitFor(() -> screen(home) instanceof FragOrderDetail);
        View detail = screen(home).getView();
        // At this point the detail's reply has not arrived, so the change-time dialog must not
        // open.
        detail.findViewById(R.id.txtChangeTime).performClick(); // before the reply
        waitFor(() -> shows(home, home.getString(R.string.default_error)));
        detail.findViewById(R.id.txtChangeTime).performClick(); // after the failure
        // No shown dialog may be a visible change-time dialog, which covers both taps.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && dialog.findViewById(R.id.btnChangeTime) != null);
        }
    }

    @Test
    public void leavingBeforeTheReplyOfAConfirmKeepsTheAppRunning() {
        ActHome home = loginManager(); // its Bluetooth-printer flag is on
        row(list(tabs(home), "0"), 2).findViewById(R.id.orders_btnUpdateStatus).performClick(); // 1003
        pick(home, "Messaggi");
        // Running the pending transactions commits the switch to messages at once.
        home.getSupportFragmentManager().executePendingTransactions(); // gone before any reply
        pass(2000); // the confirm's, then the order detail's for the receipt
        // The backend still records the confirm sent from the row.
        assertEquals("2", field("1003", "order_status"));

        pick(home, "Ordini");
        // The confirm is sent from the detail, and the screen is left at once.
        openDetail(home, "0", 0).getView().findViewById(R.id.btnConfirmOrder).performClick(); // 1001
        home.onBackPressed(); // gone before the reply
        pass(2000);
        assertEquals("2", field("1001", "order_status"));
        // The back press landed on the order tabs, and the late reply did not move the app
        // elsewhere.
        assertTrue(screen(home) instanceof FragOrderlistTab);
    }

    @Test
    public void leavingBeforeAFailedReplyKeepsTheAppRunning() {
        ActHome home = loginManager();
        RecyclerView pending = list(tabs(home), "0");
        serverAnswers(0, 500); // the next replies fail after a while
        row(pending, 0).performClick(); // 1001: its detail is asked for
        waitFor(() -> screen(home) instanceof FragOrderDetail);
        home.onBackPressed(); // gone before the failure
        waitFor(() -> screen(home) instanceof FragOrderlistTab);
        // Pulling the list sends a second request that will also fail after the delay.
        pull((SwipeRefreshLayout) pending.getParent()); // the tab asks again
        pick(home, "Messaggi");
        home.getSupportFragmentManager().executePendingTransactions(); // gone before the failure
        // Two seconds outlast the 500 ms delay, so both failures arrive while messages is shown.
        pass(2000);
        assertTrue(screen(home) instanceof FragMessages);
    }

    @Test
    public void tabsShowTheirListsWhenTheyComeBackFromSavedState() {
        // A separate ActivityController is built with the logged-in intent so recreate can be
        // driven on it.
        ActivityController<ActHome> controller = Robolectric.buildActivity(ActHome.class, loginManager().getIntent()).setup();
        openDetail(controller.get(), "0", 0); // 1001
        controller.recreate(); // e.g. the phone is turned
        ActHome home = controller.get();
        home.onBackPressed(); // the order tabs come back from their saved state
        FragOrderlistTab tabs = (FragOrderlistTab) screen(home);
        ViewPager pager = tabs.getView().findViewById(R.id.viewpager);
        // The restored tab fragment sets its pager adapter later, so the tabs are looked up only
        // once it is set.
        waitFor(() -> pager.getAdapter() != null);
        RecyclerView pending = list(tabs, "0"), confirmed = list(tabs, "1");
        assertEquals(10, pending.getAdapter().getItemCount());
        assertEquals("Giulia Russo", name(pending, 0));
        assertEquals(5, confirmed.getAdapter().getItemCount());

        row(pending, 0).findViewById(R.id.orders_btnUpdateStatus).performClick(); // 1001
        waitFor(() -> field("1001", "order_status").equals("2") && pending.getAdapter().getItemCount() == 9);
        // The confirmed tab reloads on being shown and picks up the moved order, 5 + 1 = 6.
        pager.setCurrentItem(1, false); // the confirmed tab reloads
        waitFor(() -> confirmed.getAdapter().getItemCount() == 6);
    }

    @Test
    public void detailNotesRefuseEmptyText() {
        ActHome home = loginManager();
        View detail = openDetail(home, "2", 2).getView(); // 1018, no manager notes yet
        // An empty note is refused before any request.
        detail.findViewById(R.id.mNoteSendBtn).performClick();
        waitFor(() -> shows(home, "La nota non può essere vuota"));
        ((EditText) detail.findViewById(R.id.mNoteEdt)).setText("Citofono rotto");
        detail.findViewById(R.id.mNoteSendBtn).performClick();
        waitFor(() -> shows(home, "Nota inviata"));
        assertEquals("Citofono rotto", field("1018", "manager_order_notes"));
        // After a note is sent, its send button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.mNoteSendBtn).getVisibility());
    }

    @Test
    public void detailContactIntentsCarryTheOrdersData() {
        ActHome home = loginManager();
        View detail = openDetail(home, "0", 0).getView(); // 1001
        ShadowActivity activity = shadowOf(home);
        // Cleared so only activities started by the taps below are read.
        activity.clearNextStartedActivities();

        // Without the call permission, the tap asks for it instead of calling.
        detail.findViewById(R.id.layoutPhoneNumber).performClick(); // asks for the call permission first
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // Cleared again, so the next started activity is the one launched by the permission
        // result.
        activity.clearNextStartedActivities();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The result is delivered by hand, as Robolectric shows no permission dialog.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+39 333 1010101", call.getDataString());

        detail.findViewById(R.id.layoutEmail).performClick();
        // The email intent is wrapped in a chooser, so the ACTION_SENDTO intent is read from its
        // EXTRA_INTENT.
        Intent email = activity.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("giulia.russo@example.it", email.getData().getSchemeSpecificPart());
        detail.findViewById(R.id.imgWhatsApp).performClick();
        // The messaging link carries the phone number as digits only, without the plus sign or
        // spaces.
        assertEquals("https://api.whatsapp.com/send?phone=393331010101", activity.getNextStartedActivity().getDataString());
        detail.findViewById(R.id.layoutAddress).performClick();
        // The map intent's q parameter joins the street, city and delivery notes of the order.
        assertEquals("Via dei Tigli 14, Napoli Scala B, piano 2 Citofono Russo",
                activity.getNextStartedActivity().getData().getQueryParameter("q"));
    }

    /** Records what the app hands to Android's print framework. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static, so it outlives one test; the print test resets it to null before starting.
         */
        static String jobName;

        /**
         * Replaces the print call of the shadowed PrintManager: it keeps only the job name and
         * returns null in place of a PrintJob.
         */
        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            jobName = name;
            return null;
        }
    }

    @Test
    @Config(shadows = RecordingPrintManager.class)
    public void toolbarPrintHandsInvoiceToPrintManager() {
        RecordingPrintManager.jobName = null;
        ActHome home = loginManager();
        WebView web = openDetail(home, "0", 0).getView().findViewById(R.id.webview);
        View print = home.findViewById(R.id.toolbar_ic_print);
        assertEquals(View.VISIBLE, print.getVisibility());

        print.performClick(); // the invoice page has not finished loading
        assertEquals("Please wait...", ShadowToast.getTextOfLatestToast());
        // No print job was handed over before the page loaded.
        assertEquals(null, RecordingPrintManager.jobName);

        // Calling the WebView client's onPageFinished marks the page loaded, so the next tap
        // prints.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank"); // the engine reports the page loaded
        print.performClick();
        // The job name is the app name followed by " Document".
        assertEquals(home.getString(R.string.app_name) + " Document", RecordingPrintManager.jobName);
        assertFalse(home.isFinishing());
    }
}
