package com.jalrefen.napuledeliveryitalia.appmanager;

import static org.junit.Assert.assertEquals;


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

    static void tap(RecyclerView list, int position, int viewId) {
        row(list, position).findViewById(viewId).performClick();
        waitFor(() -> true);
    }

    static String text(RecyclerView list, int position, int viewId) {
        return texts(row(list, position).findViewById(viewId)).toString();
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
