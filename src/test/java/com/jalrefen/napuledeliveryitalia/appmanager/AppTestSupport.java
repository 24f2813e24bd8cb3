package com.jalrefen.napuledeliveryitalia.appmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActLoginSignup;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActSplash;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Each test gets a fresh backend replacement (stubs/backend) that ApiClient is pointed at, and
 * starts the app from its launcher activity as a user would.
 */
public abstract class AppTestSupport {

    protected BackendServer backend;
    private HttpServer failing;
    private NetworkInfo network;

    @Before
    public void startBackend() {
        // the manifest's content provider, which the phone creates at app start (Robolectric does not)
        Robolectric.setupContentProvider(FirebaseInitProvider.class, RuntimeEnvironment.getApplication().getPackageName() + ".firebaseinitprovider");
        backend = BackendServer.start(0);
        System.setProperty("api.base.url", backend.getBaseUrl());
    }

    @After
    public void stopBackend() {
        backend.stop();
        if (failing != null) failing.stop(0);
        FirebaseApp.clearInstancesForTest();
    }

    /** Runs the main looper until the condition holds (replies of the backend arrive on their own thread). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // time passes as on a phone, so animations and timeouts run their course
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the launcher activity and lets the splash time pass; returns the activity it opened. */
    public static Activity launch(Intent extras) {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (extras != null) intent.putExtras(extras);
        ActivityController<ActSplash> splash = Robolectric.buildActivity(ActSplash.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        Class<? extends Activity> type = next.getComponent().getClassName().equals(ActHome.class.getName())
                ? ActHome.class : ActLoginSignup.class;
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Logs in through the login screen as a user would and returns the activity opened next. */
    public static Activity login(String email, String password, boolean manager) {
        Activity login = launch(null);
        ((EditText) login.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        ((RadioButton) login.findViewById(manager ? R.id.rdoAdmin : R.id.rdoRider)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(ActHome.class, next).setup().get();
    }

    public static ActHome loginManager() {
        return (ActHome) login("manager4@example.com", "Forno4pass", true);
    }

    public static ActHome loginRider() {
        return (ActHome) login("rider501@example.com", "Rider501pass", false);
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The screen shown in home's body. */
    public static Fragment screen(ActHome home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /** Taps the drawer item with that title. */
    public static void pick(ActHome home, String item) {
        ListView list = home.findViewById(R.id.drawerList);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(item)) list.performItemClick(list.getChildAt(i), i, i);
        }
    }

    /** The row at a position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The phone turns: the activity is made anew from its saved state; returns the new one. */
    public static ActHome turn(ActHome home) {
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(home), "controller");
        controller.recreate();
        return (ActHome) controller.get();
    }

    /** Lets that much time pass (for replies that arrive late). */
    public static void pass(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Waits for a list to show the given number of rows. */
    public static RecyclerView rows(View screen, int listId, int count) {
        RecyclerView list = screen.findViewById(listId);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    /** The user scrolls up a little, then down to the list's end. */
    public static void scrollToTheEnd(RecyclerView list) {
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        waitFor(() -> true);
    }

    /** The user's pull on a list: the widget shows the spinner and tells its listener. */
    public static void pull(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * From now on each call of the app waits delayMs, then gets this HTTP status with no body;
     * status 0 drops the connection instead (a failure of the network).
     */
    public void serverAnswers(int status, long delayMs) {
        try {
            if (failing != null) failing.stop(0);
            failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        failing.setExecutor(Executors.newCachedThreadPool());
        failing.createContext("/", ex -> {
            try {
                Thread.sleep(delayMs);
                if (status != 0) ex.sendResponseHeaders(status, -1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ex.close();
        });
        failing.start();
        String path = backend.getBaseUrl().substring(backend.getBaseUrl().indexOf('/', "http://".length()));
        System.setProperty("api.base.url", "http://127.0.0.1:" + failing.getAddress().getPort() + path);
    }

    /** Calls of the app reach the backend again. */
    public void serverBack() {
        System.setProperty("api.base.url", backend.getBaseUrl());
    }

    /** Turns the phone's network off or on again (what the app's connection checks see). */
    public void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /** A row of the backend's store, as it is now. */
    public JsonObject stored(String table, String key, String id) {
        for (JsonElement e : backend.db().getAsJsonArray(table)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new AssertionError(table + " " + id);
    }

    /** Every text shown in the view tree. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
