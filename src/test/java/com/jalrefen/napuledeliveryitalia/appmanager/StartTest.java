package com.jalrefen.napuledeliveryitalia.appmanager;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActLoginSignup;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher opens the login screen, or home when somebody is logged in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void splashOpensLoginWhenLoggedOut() {
        Activity activity = launch(null);
        assertTrue(activity instanceof ActLoginSignup);
    }
}
