package com.jalrefen.napuledeliveryitalia.appmanager;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;

/** Steps of a manager on the drawer screens and their lists (bookings, hours, daily-menu orders). */
public abstract class ManagerScreensSupport extends AppTestSupport {

    /**
     * Taps a drawer item by its title and returns the screen shown in the body. The drawer opens
     * and closes without animation (Robolectric draws no frames, so an animated one stays open).
     */
    static Fragment drawer(ActHome home, int title) {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        pick(home, home.getString(title));
        drawer.closeDrawer(GravityCompat.START, false);
        return body(home);
    }

    static Fragment body(ActHome home) {
        waitFor(() -> true);
        home.getSupportFragmentManager().executePendingTransactions();
        return screen(home);
    }

    /** Waits for a list to show the given number of rows. */
    static RecyclerView rows(View screen, int listId, int count) {
        RecyclerView list = screen.findViewById(listId);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    static void tap(RecyclerView list, int position, int viewId) {
        row(list, position).findViewById(viewId).performClick();
        waitFor(() -> true);
    }

    static String text(RecyclerView list, int position, int viewId) {
        return texts(row(list, position).findViewById(viewId)).toString();
    }

    /** The user's swipe to the end of a list (which asks for the next page). */
    static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 3);
        waitFor(() -> true);
        list.scrollBy(0, 100000);
        waitFor(() -> true);
    }

    String stored(String table, String key, String id, String field) {
        return stored(table, key, id).get(field).getAsString();
    }

    /**
     * A refresh the server fails keeps no row on screen that the list no longer holds; a refresh
     * with no network stops its spinner and says why.
     */
    void refreshFailsThenFindsNoNetwork(ActHome home, RecyclerView list, SwipeRefreshLayout swipe) {
        serverAnswers(500, 0);
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(0, list.getChildCount());

        online(false);
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing() && texts(home.getWindow().getDecorView()).contains(home.getString(R.string.no_network_error)));
    }
}
