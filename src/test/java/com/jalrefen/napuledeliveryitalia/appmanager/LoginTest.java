/*
 * Robolectric tests for logging in. They cover a manager login that fills the shared preferences
 * and uploads the device token, a rider login that opens the rider order tabs with a two-entry
 * drawer, and a form rejected one mistake at a time. submit fills the form, taps login and waits
 * until the expected message appears anywhere in the window. It then lets four seconds of
 * main-looper time pass before the next attempt.
 */
package com.jalrefen.napuledeliveryitalia.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragOrderlistTab;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.rider.FragRiderOrderlistTab;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Jobs 2 and 3: logging in as a manager or a rider, and the login screen's checks. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    @Test
    public void managerLoginStoresTheUserAndOpensHome() {
        // Stored before login so the test can wait for the backend's manager record to receive
        // this token.
        PreferenceConnector.writeString(app(), "DEVICE_TOKEN", "token-1");
        ActHome home = loginManager();
        // The first home screen is registered under the FRAG_HOME tag; for a manager it is the
        // order tabs.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("FRAG_HOME") instanceof FragOrderlistTab);

        // Each preference holds a value of manager 4's record as returned at login; the saved
        // email and password are the credentials used to log in.
        assertEquals("4", PreferenceConnector.readString(app(), "KEY_MANAGER_ID", ""));
        assertEquals("Pizzeria Il Vesuvietto", PreferenceConnector.readString(app(), "KEY_STORE_NAME", ""));
        assertEquals("+39 081 5550404", PreferenceConnector.readString(app(), "KEY_USER_PHONE", ""));
        assertEquals("store4_orders", PreferenceConnector.readString(app(), "APP_NOTIFICATION_TOPIC_TITLE_1", ""));
        assertEquals("store4_bookings,store4_tables", PreferenceConnector.readString(app(), "KEY_BOOKING_NOTIFICATION_TOPIC", ""));
        assertEquals("1", PreferenceConnector.readString(app(), "KEY_IS_BLUETOOTH_PRINTER_ENABLED", ""));
        assertEquals("1", PreferenceConnector.readString(app(), "KEY_PARENT_STORE_ID", ""));
        assertEquals("manager4@example.com", PreferenceConnector.readString(app(), "KEY_SAVED_EMAIL_ID", ""));
        assertEquals("Forno4pass", PreferenceConnector.readString(app(), "KEY_SAVED_PASSWORD", ""));
        JsonObject manager = backend.db().getAsJsonArray("managers").get(0).getAsJsonObject();
        // The token reaches the backend after login, so it is polled rather than asserted once.
        waitFor(() -> manager.get("device_token").getAsString().equals("token-1"));
    }

    @Test
    public void riderLoginStoresTheRiderAndOpensTheRiderScreens() {
        ActHome home = loginRider();
        // For a rider the same FRAG_HOME tag holds the rider order tabs, and both rider and
        // manager ids are stored.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("FRAG_HOME") instanceof FragRiderOrderlistTab);
        assertEquals("501", PreferenceConnector.readString(app(), "KEY_RIDER_ID", ""));
        assertEquals("4", PreferenceConnector.readString(app(), "KEY_MANAGER_ID", ""));
        assertEquals("Rider", PreferenceConnector.readString(app(), "KEY_USER_TYPE", ""));
        ListView drawer = home.findViewById(R.id.drawerList);
        // The rider's drawer holds exactly two entries, with Esci, the logout, at position 1.
        assertEquals(2, drawer.getCount());
        assertEquals("Esci", drawer.getItemAtPosition(1));
    }

    /**
     * userType is a radio button view id, or null to leave the user type unchosen. expected is a
     * string resource id whose text must appear somewhere in the window.
     */
    private void submit(Activity login, String email, String password, Integer userType, int expected) {
        ((EditText) login.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        if (userType != null) ((RadioButton) login.findViewById(userType)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        // The message is resolved before waiting, so the lambda compares against fixed text.
        String message = login.getString(expected);
        waitFor(() -> texts(login.getWindow().getDecorView()).contains(message));
        // the user reads it until it goes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void loginChecksTheFormAndShowsTheServersRefusal() {
        // No session is stored, so this is the login form. Each submit below corrects one more
        // field, so each expected message is the first check the form still fails.
        Activity login = launch(null);
        submit(login, " ", "x", null, R.string.require_email_error);
        // An address ending in the at sign passes the empty check but not the format check.
        submit(login, "manager4@", "x", null, R.string.valid_email_error);
        submit(login, "manager4@example.com", " ", null, R.string.require_password_error);
        submit(login, "manager4@example.com", "Forno4pass", null, R.string.require_user_type_error);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network is the offline case, checked once the form itself is valid; the
        // saved network is restored right after.
        shadowOf(cm).setActiveNetworkInfo(null);
        submit(login, "manager4@example.com", "Forno4pass", R.id.rdoAdmin, R.string.no_network_error);
        shadowOf(cm).setActiveNetworkInfo(network);
        submit(login, "manager4@example.com", "wrong", R.id.rdoAdmin, R.string.invalid_login);
        // After every refusal no activity was started and the login flag stays false.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!PreferenceConnector.readBoolean(app(), "KEY_IS_LOGIN", false));
    }
}
