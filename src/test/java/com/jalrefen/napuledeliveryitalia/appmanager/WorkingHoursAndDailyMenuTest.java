/*
 * Checks the manager's working-hours screen and the daily-menu order screens against the fake
 * backend. The tests reach these screens through the drawer, tap row and detail buttons, and
 * compare the rows with the store. Several tests make the server fail, delay, or answer with a
 * reply that holds no order, and then check that the screens stay consistent. A local HttpServer
 * can stand in for the backend, with every call getting one fixed reply. It is kept in the
 * replying field and stopped after each test.
 */
package com.jalrefen.napuledeliveryitalia.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragDailyMenuOrders;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/** Jobs 23-24: working hours, daily-menu orders (list and detail). */
@RunWith(RobolectricTestRunner.class)
public class WorkingHoursAndDailyMenuTest extends ManagerScreensSupport {

    private HttpServer replying;

    /** From now on each call of the app gets this reply, with status 200. */
    private void serverReplies(String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        stopReplying();
        // Port 0 lets the system choose a free port. The chosen port is read back below.
        replying = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        replying.createContext("/", ex -> {
            // The exact body length is sent as the content length, and every path gets the same
            // bytes.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        replying.start();
        String path = backend.getBaseUrl().substring(backend.getBaseUrl().indexOf('/', "http://".length()));
        System.setProperty("api.base.url", "http://127.0.0.1:" + replying.getAddress().getPort() + path);
    }

    @After
    public void stopReplying() {
        // stop(0) closes the server without waiting for open exchanges.
        if (replying != null) replying.stop(0);
    }

    @Test
    public void workingHours() {
        ActHome home = loginManager();
        // The working-hours list starts with 6 rows.
        RecyclerView list = rows(drawer(home, R.string.working_detail).getView(), R.id.recyclerViewWorkingHourList, 6);

        tap(list, 0, R.id.working_hour_list_img_increment);
        // The increment takes the first hour from 3 to 4, and the store follows.
        waitFor(() -> text(list, 0, R.id.working_hour_list_txt_order_items).equals("[4]"));
        assertEquals(4, stored("working_hours", "id", "8001").get("count_gain").getAsInt());
        tap(list, 0, R.id.working_hour_list_img_decrement);
        waitFor(() -> text(list, 0, R.id.working_hour_list_txt_order_items).equals("[3]"));
        assertEquals(3, stored("working_hours", "id", "8001").get("count_gain").getAsInt());

        // complete fills an open hour and empties a full one, on the screen as in the store
        tap(list, 0, R.id.working_hour_list_img_status);
        // Complete fills an open hour to its full 10, while a full hour goes back to 0.
        waitFor(() -> stored("working_hours", "id", "8001").get("count_gain").getAsInt() == 10);
        waitFor(() -> text(list, 0, R.id.working_hour_list_txt_order_items).equals("[10]"));
        tap(list, 1, R.id.working_hour_list_img_status);
        waitFor(() -> stored("working_hours", "id", "8002").get("count_gain").getAsInt() == 0);
        waitFor(() -> text(list, 1, R.id.working_hour_list_txt_order_items).equals("[0]"));

        refreshFailsThenFindsNoNetwork(home, list, list.getRootView().findViewById(R.id.swipeRefreshWorkingHourList));
    }

    private static View dailyTab(Fragment daily, String type) {
        for (Fragment f : daily.getChildFragmentManager().getFragments()) {
            // Each daily tab fragment carries its list type in its arguments. "0", "1" and "2" are
            // pending, confirmed and history as the tests use them.
            if (type.equals(f.getArguments().getString("type"))) return f.getView();
        }
        // No tab with that type fails the test and names the missing type.
        throw new AssertionError(type);
    }

    /** The user's tap on a tab; the pager's scroll runs frame by frame (Robolectric draws none). */
    private static void selectTab(Fragment daily, int position) {
        ((TabLayout) daily.getView().findViewById(R.id.daily_menu_tabs)).getTabAt(position).select();
        ViewPager pager = daily.getView().findViewById(R.id.daily_menu_viewpager);
        // Each frame idles the looper for 16 ms and then advances the pager's scroller. This runs
        // for at most 100 frames, about 1.6 s, or until scrollX reaches position times width: for
        // example 2 × 1080 = 2160 for the third tab.
        for (int frame = 0; frame < 100 && pager.getScrollX() != position * pager.getWidth(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        waitFor(() -> true);
    }

    @Test
    public void dailyMenuOrderList() throws Exception {
        ActHome home = loginManager();
        Fragment daily = drawer(home, R.string.daily_menu_orders);
        View pending = dailyTab(daily, "0"), confirmed = dailyTab(daily, "1"), history = dailyTab(daily, "2");
        int listId = R.id.recyclerViewDailyMenuOrderList;
        // The three tabs start with 3, 2 and 10 rows, and history shows its first page of 10.
        RecyclerView pendingRows = rows(pending, listId, 3), confirmedRows = rows(confirmed, listId, 2), historyRows = rows(history, listId, 10);
        scrollToTheEnd(historyRows);
        // Scrolling to the end brings the second page, for 12 rows. A pull then reloads from the
        // first page, back to 10.
        rows(history, listId, 12);
        pull(history.findViewById(R.id.swipeRefreshDailyMenuOrderList));
        rows(history, listId, 10);

        tap(pendingRows, 0, R.id.daily_menu_order_btnUpdateStatus);
        // The row button takes order 5001 from pending to status "2", moving it to the confirmed
        // tab.
        waitFor(() -> stored("daily_orders", "daily_menu_order_id", "5001", "order_status").equals("2"));
        rows(pending, listId, 2);
        selectTab(daily, 1);
        rows(confirmed, listId, 3);

        // On a confirmed row, the button offers the start of delivery.
        assertEquals("[In consegna]", text(confirmedRows, 0, R.id.daily_menu_order_btnUpdateStatus));
        tap(confirmedRows, 0, R.id.daily_menu_order_btnUpdateStatus);
        waitFor(() -> stored("daily_orders", "daily_menu_order_id", "5004", "order_status").equals("3"));
        rows(confirmed, listId, 2);
        selectTab(daily, 2);
        // Order 5004 at status "3" appears first in history once that tab is shown.
        waitFor(() -> text(historyRows, 0, R.id.daily_menu_order_txtName).equals("[Davide Greco]"));

        tap(historyRows, 0, R.id.daily_menu_order_btnLateDelivery);
        waitFor(() -> stored("daily_orders", "daily_menu_order_id", "5004").get("late_notifications").getAsInt() == 1);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains(home.getString(R.string.notification_sent_successful)));

        // a refresh the server fails keeps no row on screen that the list no longer holds
        serverAnswers(500, 0);
        SwipeRefreshLayout swipe = history.findViewById(R.id.swipeRefreshDailyMenuOrderList);
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        // A failed refresh empties the list on screen, so no row lingers for data the adapter has
        // dropped.
        assertEquals(0, historyRows.getChildCount());
    }

    @Test
    public void dailyMenuOrderDetail() {
        ActHome home = loginManager();
        View pending = dailyTab(drawer(home, R.string.daily_menu_orders), "0");
        // Row 1 of the pending tab is order 5002.
        row(rows(pending, R.id.recyclerViewDailyMenuOrderList, 3), 1).performClick();
        View detail = body(home).getView();
        waitFor(() -> texts(detail).contains("Paolo Ferri"));
        assertTrue(texts(detail).containsAll(List.of("2 x Menu del giorno", "24.00 €", "0.00 €", "20/06/2025-12:45", "+39 333 1020202", "Card")));
        WebView invoice = detail.findViewById(R.id.daily_menu_detail_webview);
        assertTrue(shadowOf(invoice).getLastLoadDataWithBaseURL().data.contains("Menu del giorno #5002"));

        // a call asks for the permission first and goes out once it is granted
        detail.findViewById(R.id.daily_menu_detail_layoutPhoneNumber).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
        // The permission request is recorded as a started activity. It is taken off the queue here
        // so the next read finds the call.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> true);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:+39 333 1020202", call.getAction() + " " + call.getDataString());

        View confirm = detail.findViewById(R.id.daily_menu_detail_btnConfirmOrder);
        confirm.performClick();
        // Confirming moves 5002 to "2", and the same button then reads as the start of delivery.
        waitFor(() -> texts(confirm).contains(home.getString(R.string.status_delivering)));
        assertEquals("2", stored("daily_orders", "daily_menu_order_id", "5002", "order_status"));
        confirm.performClick();
        // A second tap sends status "3" and hides the confirm and cancel pair.
        waitFor(() -> detail.findViewById(R.id.daily_menu_detail_linearConfirmCancelOrder).getVisibility() == View.GONE);
        assertEquals("3", stored("daily_orders", "daily_menu_order_id", "5002", "order_status"));

        home.onBackPressed();
        // With 5002 gone, pending holds 2 rows, and row 1 is now order 5003.
        row(rows(pending, R.id.recyclerViewDailyMenuOrderList, 2), 1).performClick();
        View other = body(home).getView();
        waitFor(() -> texts(other).contains("Anna Conti"));
        other.findViewById(R.id.daily_menu_detail_btnCancelOrder).performClick();
        waitFor(() -> other.findViewById(R.id.daily_menu_detail_linearConfirmCancelOrder).getVisibility() == View.GONE);
        // Cancelling stores status "1" for 5003.
        assertEquals("1", stored("daily_orders", "daily_menu_order_id", "5003", "order_status"));
    }

    @Test
    public void dailyMenuOrdersAfterRecreation() {
        ActHome home = loginManager();
        RecyclerView list = rows(dailyTab(drawer(home, R.string.daily_menu_orders), "0"), R.id.recyclerViewDailyMenuOrderList, 3);
        // the phone turns while a detail loads, and the load then fails
        serverAnswers(0, 1000);
        row(list, 1).performClick();
        // The activity turns while the detail's delayed request is still pending. pass then lets
        // the failed reply arrive after the turn.
        ActHome first = turn(home);
        pass(1500);
        serverBack();
        first.onBackPressed();
        // Rows are looked up again on the new activity's fragments. The old views belong to the
        // destroyed activity.
        row(rows(dailyTab(body(first), "0"), R.id.recyclerViewDailyMenuOrderList, 3), 1).performClick();
        View detail = body(first).getView();
        waitFor(() -> texts(detail).contains("Paolo Ferri"));

        // the phone turns while the detail is open and its confirm on the way fails; back shows
        // the tabs again, and they work
        serverAnswers(0, 1000);
        detail.findViewById(R.id.daily_menu_detail_btnConfirmOrder).performClick();
        serverBack();
        // The confirm leaves while the slow server is set, and serverBack is called before the
        // turn. The pending failure still lands on the turned activity.
        ActHome turned = turn(first);
        pass(1500);
        turned.onBackPressed();
        Fragment daily = body(turned);
        View pending = dailyTab(daily, "0");
        tap(rows(pending, R.id.recyclerViewDailyMenuOrderList, 3), 0, R.id.daily_menu_order_btnUpdateStatus);
        waitFor(() -> stored("daily_orders", "daily_menu_order_id", "5001", "order_status").equals("2"));
        rows(pending, R.id.recyclerViewDailyMenuOrderList, 2);
        selectTab(daily, 1);
        rows(dailyTab(daily, "1"), R.id.recyclerViewDailyMenuOrderList, 3);
        // The selected tab is also the pager's current fragment, whose type is "1".
        assertEquals("1", ((FragDailyMenuOrders) daily).getCurrentFragment().getArguments().getString("type"));
    }

    @Test
    public void dailyMenuStatusReplyWithoutOrder() throws IOException {
        ActHome home = loginManager();
        View pending = dailyTab(drawer(home, R.string.daily_menu_orders), "0");
        RecyclerView list = rows(pending, R.id.recyclerViewDailyMenuOrderList, 3);
        // A success reply whose data array is empty, so it holds no order to update the screens
        // with.
        String noOrder = "{\"RESULT\":\"YES\",\"message\":\"order_status_updated\",\"data\":[]}";

        // the server takes the change but sends no order back: the screens stay as they were
        serverReplies(noOrder);
        tap(list, 0, R.id.daily_menu_order_btnUpdateStatus);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The change is accepted, but the list keeps its 3 rows, because there is no order to
        // move.
        assertEquals(3, list.getAdapter().getItemCount());
        row(list, 2).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        home.onBackPressed();

        serverBack();
        row(list, 1).performClick();
        View detail = body(home).getView();
        waitFor(() -> texts(detail).contains("Paolo Ferri"));
        serverReplies(noOrder);
        detail.findViewById(R.id.daily_menu_detail_btnConfirmOrder).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The detail's confirm button keeps its label, because the reply brought no new status.
        assertTrue(texts(detail).contains(home.getString(R.string.confirm)));
    }
}
