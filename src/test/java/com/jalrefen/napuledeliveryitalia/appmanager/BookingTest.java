/*
 * Checks the manager's booking screens end to end against the backend replacement. Each of the
 * four tests logs in as a manager, opens a screen from the drawer, waits for its rows and acts on
 * them, then checks both what the screen shows and what the backend stored. serverAnswers and
 * serverBack switch the app's calls to a failing server and back, and turn recreates the activity,
 * to cover failed, late and interrupted replies.
 */
package com.jalrefen.napuledeliveryitalia.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragBookingList;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragBookingListTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 20-22: table reservations, a booking's detail, booking hours. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest extends ManagerScreensSupport {

    /**
     * Every child of the tabs fragment is cast to FragBookingList and matched on its type field;
     * an AssertionError names a type that no tab has.
     */
    private static View bookings(Fragment tabs, String type) {
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (type.equals(((FragBookingList) f).type)) return f.getView();
        }
        throw new AssertionError(type);
    }

    @Test
    public void tableReservations() throws Exception {
        ActHome home = loginManager();
        Fragment tabs = drawer(home, R.string.table_reservation);
        View pending = bookings(tabs, "pending"), complete = bookings(tabs, "complete");
        // The first pages hold 10 pending and 3 complete bookings; scrolling to the end of the
        // pending list loads the rest, 12 rows in all.
        RecyclerView list = rows(pending, R.id.recyclerViewBookingList, 10);
        rows(complete, R.id.recyclerViewBookingList, 3);
        scrollToTheEnd(list);
        rows(pending, R.id.recyclerViewBookingList, 12);

        // Updating the first pending row, booking 6001, stores it as complete and takes it off the
        // pending list: 12 rows become 11.
        tap(list, 0, R.id.booking_btnUpdateStatus);
        waitFor(() -> stored("bookings", "book_id", "6001", "status").equals("complete"));
        rows(pending, R.id.recyclerViewBookingList, 11);
        // The pull reloads the complete list, which now holds the moved booking too: 3 rows become
        // 4.
        pull(complete.findViewById(R.id.swipeRefreshBookingList));
        assertEquals("[Giulia Russo]", text(rows(complete, R.id.recyclerViewBookingList, 4), 0, R.id.booking_txtName));
        // a refresh the server fails keeps no row on screen that the list no longer holds
        serverAnswers(500, 0);
        SwipeRefreshLayout swipe = complete.findViewById(R.id.swipeRefreshBookingList);
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(0, ((RecyclerView) complete.findViewById(R.id.recyclerViewBookingList)).getChildCount());
        serverBack();

        // the current page is the tab the user picked
        ((TabLayout) tabs.getView().findViewById(R.id.booking_list_tabs)).getTabAt(1).select();
        // Tab 1 is the complete list.
        assertEquals("complete", ((FragBookingList) ((FragBookingListTab) tabs).getCurrentFragment()).type);

        // With 6001 gone, pending row 0 is the former row 1, the booking of Paolo Ferri that the
        // other tests open.
        tap(list, 0, R.id.root_booking_list);
        View detail = body(home).getView();
        waitFor(() -> texts(detail).contains("Paolo Ferri"));

        Intent push = new Intent();
        push.putExtra("notification_type", "new_booking");
        // An opening extra of type new_booking must bring the launcher straight to the booking
        // tabs.
        ActHome fromPush = (ActHome) launch(push);
        assertTrue(body(fromPush) instanceof FragBookingListTab);
    }

    @Test
    public void bookingDetail() {
        ActHome home = loginManager();
        RecyclerView list = rows(bookings(drawer(home, R.string.table_reservation), "pending"), R.id.recyclerViewBookingList, 10);
        // Row 1 is booking 6002, booked for 13:00.
        tap(list, 1, R.id.root_booking_list);
        View detail = body(home).getView();
        waitFor(() -> texts(detail).contains("21/06/25 - 13:00"));

        detail.findViewById(R.id.booking_detail_txt_edit).performClick();
        // Changing the time without picking one is refused, with val_error_time shown on screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnChangeTime).performClick();
        waitFor(() -> texts(home.getWindow().getDecorView()).contains(home.getString(R.string.val_error_time)));

        detail.findViewById(R.id.booking_detail_txt_edit).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        change.findViewById(R.id.dialog_txt_change_time).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picker value 2 gives 19:30, as the store then shows; the test waits for the picker to
        // close before sending the change.
        picker(picker.getWindow().getDecorView()).setValue(2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
        change.findViewById(R.id.btnChangeTime).performClick();
        waitFor(() -> texts(detail).contains("21/06/25 - 19:30"));
        assertEquals("19:30", stored("bookings", "book_id", "6002", "book_time"));
        assertTrue(texts(home.getWindow().getDecorView()).contains(home.getString(R.string.delivery_time_updated)));

        // Confirming stores complete and hides the confirm button; cancelling the same booking
        // then stores reject and hides the confirm and cancel row.
        detail.findViewById(R.id.booking_btnConfirmBooking).performClick();
        waitFor(() -> detail.findViewById(R.id.booking_btnConfirmBooking).getVisibility() == View.GONE);
        assertEquals("complete", stored("bookings", "book_id", "6002", "status"));
        detail.findViewById(R.id.booking_btnCancelBooking).performClick();
        waitFor(() -> detail.findViewById(R.id.linearConfirmCancelOrder).getVisibility() == View.GONE);
        assertEquals("reject", stored("bookings", "book_id", "6002", "status"));

        // opened anew after the change, each list loads its first page once
        Fragment tabs = drawer(home, R.string.table_reservation);
        RecyclerView pending = rows(bookings(tabs, "pending"), R.id.recyclerViewBookingList, 10);
        RecyclerView complete = rows(bookings(tabs, "complete"), R.id.recyclerViewBookingList, 3);
        // A second of waiting leaves the counts at 10 and 3, so no extra page was appended.
        pass(1000);
        assertEquals(10, pending.getAdapter().getItemCount());
        assertEquals(3, complete.getAdapter().getItemCount());

        // back from a detail that changed a booking, the list reloads: the user's swipe at once
        // finds only the rows the list holds
        tap(pending, 0, R.id.root_booking_list);
        View next = body(home).getView();
        waitFor(() -> texts(next).contains("Giulia Russo"));
        next.findViewById(R.id.booking_btnConfirmBooking).performClick();
        waitFor(() -> next.findViewById(R.id.booking_btnConfirmBooking).getVisibility() == View.GONE);
        home.onBackPressed();
        // Scrolling far down right after back must find rows: the count settles at 10 and at least
        // one row view is laid out.
        pending.scrollBy(0, 3000);
        waitFor(() -> pending.getAdapter().getItemCount() == 10 && pending.getChildCount() > 0);
    }

    /**
     * Depth-first search of the view tree for the first NumberPicker; returns null when there is
     * none.
     */
    private static NumberPicker picker(View view) {
        if (view instanceof NumberPicker) return (NumberPicker) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = picker(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void bookingHours() {
        ActHome home = loginManager();
        View hours = drawer(home, R.string.table_reservation_times).getView();
        // Rows 0 and 1 are booking hours 7001 and 7002.
        RecyclerView list = rows(hours, R.id.recyclerViewBookingHourList, 4);

        // Increment and decrement change hour 7002 by one, from 5 to 6 and back, both on screen
        // and in the store.
        tap(list, 1, R.id.booking_hour_list_img_increment);
        waitFor(() -> text(list, 1, R.id.booking_hour_list_txt_order_items).equals("[6]"));
        assertEquals("6", stored("booking_hours", "id", "7002", "remaining_item"));
        tap(list, 1, R.id.booking_hour_list_img_decrement);
        waitFor(() -> text(list, 1, R.id.booking_hour_list_txt_order_items).equals("[5]"));
        assertEquals("5", stored("booking_hours", "id", "7002", "remaining_item"));

        // The status button sets hour 7001's remaining count to 0; a second tap sets it back to
        // 20.
        tap(list, 0, R.id.booking_hour_list_img_status);
        waitFor(() -> text(list, 0, R.id.booking_hour_list_txt_order_items).equals("[0]"));
        assertEquals("0", stored("booking_hours", "id", "7001", "remaining_item"));
        tap(list, 0, R.id.booking_hour_list_img_status);
        waitFor(() -> text(list, 0, R.id.booking_hour_list_txt_order_items).equals("[20]"));
        assertEquals("20", stored("booking_hours", "id", "7001", "remaining_item"));

        refreshFailsThenFindsNoNetwork(home, list, hours.findViewById(R.id.swipeRefreshBookingHourList));
    }

    @Test
    public void bookingsLeftOrTurnedBeforeTheirReply() {
        ActHome home = loginManager();
        // the lists' first pages fail after the user went on to the booking hours
        serverAnswers(0, 1000);
        drawer(home, R.string.table_reservation);
        drawer(home, R.string.table_reservation_times);
        pass(1500);
        serverBack();

        // the phone turns while a status change is on its way, which then fails
        RecyclerView list = rows(bookings(drawer(home, R.string.table_reservation), "pending"), R.id.recyclerViewBookingList, 10);
        // The status change sent now fails a second later, after the activity has been recreated;
        // the 1500 ms pass lets that failure arrive.
        serverAnswers(0, 1000);
        tap(list, 0, R.id.booking_btnUpdateStatus);
        serverBack();
        ActHome turned = turn(home);
        pass(1500);

        // the phone turns while a booking's detail is open; back shows the tabs again, titled, and
        // they work
        tap(rows(bookings(drawer(turned, R.string.table_reservation), "pending"), R.id.recyclerViewBookingList, 10), 1, R.id.root_booking_list);
        waitFor(() -> texts(body(turned).getView()).contains("Paolo Ferri"));
        ActHome again = turn(turned);
        // Back from the recreated detail must restore the tabs with their toolbar title and lists
        // that still work.
        again.onBackPressed();
        Fragment tabs = body(again);
        assertTrue(texts(again.findViewById(R.id.toolbar)).contains(again.getString(R.string.table_reservation)));
        View pending = bookings(tabs, "pending");
        RecyclerView rows = rows(pending, R.id.recyclerViewBookingList, 10);
        rows(bookings(tabs, "complete"), R.id.recyclerViewBookingList, 3);
        tap(rows, 0, R.id.booking_btnUpdateStatus);
        waitFor(() -> stored("bookings", "book_id", "6001", "status").equals("complete"));
        // Booking 6001 leaves the pending list again: 10 rows become 9.
        rows(pending, R.id.recyclerViewBookingList, 9);
        ((TabLayout) tabs.getView().findViewById(R.id.booking_list_tabs)).getTabAt(1).select();
        // After tab 1 is selected, getCurrentFragment returns the complete list's fragment.
        assertEquals(bookings(tabs, "complete"), ((FragBookingListTab) tabs).getCurrentFragment().getView());
    }
}
