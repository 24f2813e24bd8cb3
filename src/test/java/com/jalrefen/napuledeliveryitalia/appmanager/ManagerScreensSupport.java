package com.jalrefen.napuledeliveryitalia.appmanager;

import android.view.View;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;

import java.lang.reflect.Field;

/** Steps of a manager on the drawer screens and their lists (bookings, hours, daily-menu orders). */
public abstract class ManagerScreensSupport extends AppTestSupport {

    /**
     * Taps a drawer item by its title and returns the screen shown in the body. The drawer opens
     * and closes without animation (Robolectric draws no frames, so an animated one stays open).
     */
    static Fragment drawer(ActHome home, int title) {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ListView items = home.findViewById(R.id.drawerList);
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i).toString().equals(home.getString(title))) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        drawer.closeDrawer(GravityCompat.START, false);
        return body(home);
    }

    static Fragment body(ActHome home) {
        waitFor(() -> true);
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /** Waits for a list to show the given number of rows. */
    static RecyclerView rows(View screen, int listId, int count) {
        RecyclerView list = screen.findViewById(listId);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    /** The row at a position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(RecyclerView list, int position, int viewId) {
        row(list, position).findViewById(viewId).performClick();
        waitFor(() -> true);
    }

    static String text(RecyclerView list, int position, int viewId) {
        return texts(row(list, position).findViewById(viewId)).toString();
    }

    /** The user's pull: the widget shows the spinner and tells its listener. */
    static void pull(View screen, int refreshId) throws ReflectiveOperationException {
        SwipeRefreshLayout layout = screen.findViewById(refreshId);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The user's swipe to the end of a list (which asks for the next page). */
    static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 3);
        waitFor(() -> true);
        list.scrollBy(0, 100000);
        waitFor(() -> true);
    }

    /** A row of the backend's store. */
    JsonObject stored(String table, String key, String id) {
        for (JsonElement e : backend.db().getAsJsonArray(table)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new AssertionError(table + " " + id);
    }

    String stored(String table, String key, String id, String field) {
        return stored(table, key, id).get(field).getAsString();
    }
}
