/*
 * Robolectric tests that log in as a manager and drive the home activity. They cover opening the
 * navigation drawer and visiting each manager screen, pausing and resuming around the product
 * list, the logout confirmation, the once-a-day device-token upload on resume, and the no-network
 * dialog. Results are checked through the shared preferences, the backend's JSON tables from
 * backend.db() and the dialogs Robolectric records. Asynchronous work is awaited with waitFor
 * conditions, except where the main looper is advanced by a set duration.
 */
package com.jalrefen.napuledeliveryitalia.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActLoginSignup;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragBookingHourList;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragBookingListTab;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragDailyMenuOrders;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragMessages;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragOrderlistTab;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragProductList;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragPushNotification;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragWorkingHourList;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** Jobs 4 to 7: home and drawer, logout, the daily token refresh and a lost connection. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    @Test
    public void drawerListsTheManagersScreensAndOpensEach() {
        ActHome home = loginManager();
        // Tapping the hamburger starts an animated open, and the drawer only moves as the loop
        // below draws frames.
        home.findViewById(R.id.layoutHamburger).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // the drawer slides in as frames are drawn
        View decor = home.getWindow().getDecorView();
        // The canvas is backed by a bitmap the size of the decor view only so draw() has a target;
        // its pixels are never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // At most 40 frames of 20 ms each give the drawer up to 800 ms of looper time to open. The
        // loop stops as soon as the drawer reports open, and the assert below fails if it never
        // does.
        for (int frame = 0; frame < 40 && !drawer.isDrawerOpen(GravityCompat.START); frame++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Each pair is a drawer title and the fragment class it must put in the body. The order
        // matters: the last entry, Ordini, is the screen whose toolbar the checks after the loop
        // read.
        Object[][] items = {{"Prodotti", FragProductList.class}, {"Messaggi", FragMessages.class},
                {"Aziende", FragPushNotification.class}, {"Prenotazioni tavoli", FragBookingListTab.class},
                {"Orari prenotazioni", FragBookingHourList.class}, {"Orari di lavoro", FragWorkingHourList.class},
                {"Ordini menù del giorno", FragDailyMenuOrders.class}, {"Ordini", FragOrderlistTab.class}};
        for (Object[] item : items) {
            pick(home, (String) item[0]);
            // The lambda captures this iteration's item, so each wait checks only the class paired
            // with the title just picked.
            waitFor(() -> ((Class<?>) item[1]).isInstance(screen(home)));
        }
        // The orders list is a top-level screen, so the toolbar shows the hamburger and hides back
        // and print; print shows on the order detail, as OrdersTest checks.
        assertEquals("Ordini", ((TextView) home.findViewById(R.id.lblHeaderTitle)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutHamburger).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layoutBack).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.toolbar_ic_print).getVisibility());
    }

    @Test
    public void productsPickedJustBeforeLeavingTheAppAreShownOnReturn() {
        ActHome home = loginManager();
        pick(home, "Prodotti");
        // the user leaves the app before the category list arrives
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause, stop and save state run in the order Android uses when an app goes to the
        // background, so the category reply arrives with state already saved.
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnStop(home);
        instrumentation.callActivityOnSaveInstanceState(home, new Bundle());
        // The product fragment must still be registered under its tag while the activity is
        // stopped.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("FragProductList") != null);

        // Restart, start and resume mirror the return to the foreground; only then must the list
        // show its 10 rows.
        instrumentation.callActivityOnRestart(home);
        instrumentation.callActivityOnStart(home);
        instrumentation.callActivityOnResume(home);
        waitFor(() -> screen(home) instanceof FragProductList
                && ProductsTest.count(home.findViewById(R.id.recyclerViewProduct)) == 10);
    }

    @Test
    public void logoutAsksThenWipesTheSessionButKeepsTokenAndCredentials() {
        // Stored before login so the end of the test can show that logout leaves the device token
        // in place.
        PreferenceConnector.writeString(app(), "DEVICE_TOKEN", "token-1");
        ActHome home = loginManager();
        pick(home, "Esci");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Cancel first: the session flag must stay true and the activity must keep running.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_cancel).performClick();
        waitFor(() -> true);
        assertTrue(PreferenceConnector.readBoolean(app(), "KEY_IS_LOGIN", false));
        assertFalse(home.isFinishing());

        pick(home, "Esci");
        // Waits on isShowing rather than non-null, because the cancelled dialog is still the
        // latest one until the new one is shown.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Sei sicuro di voler uscire?", ((TextView) dialog.findViewById(R.id.dialog_txt_desc)).getText().toString());
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        // Confirming finishes home and starts the login screen. The login flag and manager id are
        // cleared, while the device token and saved email and password survive.
        waitFor(() -> home.isFinishing());
        assertEquals(ActLoginSignup.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceConnector.readBoolean(app(), "KEY_IS_LOGIN", false));
        assertEquals("", PreferenceConnector.readString(app(), "KEY_MANAGER_ID", ""));
        assertEquals("token-1", PreferenceConnector.readString(app(), "DEVICE_TOKEN", ""));
        assertEquals("manager4@example.com", PreferenceConnector.readString(app(), "KEY_SAVED_EMAIL_ID", ""));
        assertEquals("Forno4pass", PreferenceConnector.readString(app(), "KEY_SAVED_PASSWORD", ""));
    }

    @Test
    public void resumeRefreshesTheDeviceTokenOnceADay() {
        ActHome home = loginManager();
        // Holds the live JSON object of the first manager, so later reads see what the backend
        // writes into it.
        JsonObject manager = backend.db().getAsJsonArray("managers").get(0).getAsJsonObject();
        PreferenceConnector.writeString(app(), "DEVICE_TOKEN", "token-2");
        // A last refresh one second ago is under a day, so this resume must not upload the token.
        PreferenceConnector.writeLong(app(), "KEY_TIME", System.currentTimeMillis() - 1000);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> true);
        // An empty device_token means neither login nor this resume sent a token; no DEVICE_TOKEN
        // was stored before this login.
        assertEquals("", manager.get("device_token").getAsString());

        // 25 × 60 × 60 × 1000 = 90,000,000 ms, i.e. 25 hours ago, past one day, so the next resume
        // must upload token-2.
        PreferenceConnector.writeLong(app(), "KEY_TIME", System.currentTimeMillis() - 25L * 60 * 60 * 1000);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        waitFor(() -> manager.get("device_token").getAsString().equals("token-2"));
    }

    @Test
    public void lostConnectionShowsTheDialogUntilRetryFindsTheNetwork() {
        ActHome home = loginManager();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network can be restored for the last retry.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // A Wi-Fi NetworkInfo in DISCONNECTED state becomes the active network. The
        // CONNECTIVITY_ACTION broadcast below makes registered receivers recheck it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The no-network message is searched among all texts in the dialog's window.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(app().getString(R.string.no_network_error)));

        // Retry while still offline must leave the dialog up.
        dialog.findViewById(R.id.dialog_btn_retry).performClick();
        waitFor(() -> true);
        assertTrue(dialog.isShowing());

        // With the saved network back, the same retry button must close the dialog.
        shadowOf(cm).setActiveNetworkInfo(connected);
        dialog.findViewById(R.id.dialog_btn_retry).performClick();
        waitFor(() -> !dialog.isShowing());
    }
}
