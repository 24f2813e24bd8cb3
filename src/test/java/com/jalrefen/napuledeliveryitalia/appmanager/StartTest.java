/*
 * Checks what the app does at launch. The notification channels must exist with their sounds, and
 * the splash screen routes to login when nobody is logged in. When a manager is logged in, it
 * opens home on the order tabs, or on the table reservations for a new-booking push. The login
 * state is faked by writing the same preference keys the app reads.
 */
package com.jalrefen.napuledeliveryitalia.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActLoginSignup;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragBookingListTab;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragOrderlistTab;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher opens the login screen, or home when somebody is logged in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    /**
     * Writes a logged-in manager into preferences before launch, so splash takes the home path
     * without going through the login screen.
     */
    private static void loggedInAsManager() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceConnector.writeBoolean(app, "KEY_IS_LOGIN", true);
        PreferenceConnector.writeString(app, "KEY_USER_TYPE", "Manager");
        PreferenceConnector.writeString(app, "KEY_MANAGER_ID", "4");
    }

    @Test
    public void appCreatesTheThreeChannelsWithTheirSounds() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel reminder = nm.getNotificationChannel("new_order_reminder_channel");
        // The reminder channel's sound is the full android.resource URI of the raw doorbell file
        // in this package.
        assertEquals("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.doorbell, reminder.getSound().toString());
        // Pins the generated id of the raw doorbell resource to a fixed value. Any change in
        // resource ids makes this test fail.
        assertEquals(2131689472, R.raw.doorbell);
        assertTrue(nm.getNotificationChannel("new_order_channel").getSound().toString().endsWith("/" + R.raw.soundnotify));
        assertTrue(nm.getNotificationChannel("new_booking_channel").getSound().toString().endsWith("/" + R.raw.soundbookingnotify));
    }

    @Test
    public void splashOpensLoginWhenLoggedOut() {
        // With no login stored, splash routes to the login screen.
        Activity activity = launch(null);
        assertTrue(activity instanceof ActLoginSignup);
    }

    @Test
    public void splashOpensHomeWithTheOrderTabsWhenLoggedIn() {
        loggedInAsManager();
        ActHome home = (ActHome) launch(null);
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof FragOrderlistTab);
    }

    @Test
    public void newBookingLaunchOpensTheTableReservations() {
        loggedInAsManager();
        // This is the same extra a tapped booking notification carries, as PushTest shows.
        Intent extras = new Intent().putExtra("notification_type", "new_booking");
        ActHome home = (ActHome) launch(extras);
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof FragBookingListTab);
    }
}
