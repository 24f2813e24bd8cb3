/*
 * Drives the app like a user from a script of steps and prints, after each step, the screen it
 * leads to. start launches the app, keeps the activities on the screens stack and runs each step
 * against the top of that stack. settle then lets replies and started activities arrive, and print
 * writes out the texts, any new toast and any open dialog. find is the shared lookup for steps
 * that name a view: it searches the top dialog, or else the top activity.
 */
package com.jalrefen.napuledeliveryitalia.appmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The app's start (see README): runs the app under Robolectric from the manifest's launcher intent
 * against the backend replacement, lets the splash time pass and prints each screen it reaches.
 * The system property "steps" (separated by ";") acts as the user on the screens:
 * "type <view id> <text>", "tap <view id or shown text>", "drawer <item text>",
 * "scroll <view id>" (one screen down), "back", "wait <ms>".
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestSupport {

    /**
     * The top is the activity the user sees; settle pushes the activities the app starts and pops
     * finished ones but keeps the last, so peek never returns null.
     */
    private final Deque<Activity> screens = new ArrayDeque<>();
    /**
     * Toasts already printed, so print reports only a toast shown since the previous step.
     */
    private int toasts;

    @Test
    public void start() {
        Activity first = launch(null);
        screens.push(first);
        print("start");
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            // Split at the first space only, so arguments keep their spaces: "type edtEmail a b"
            // gives the verb type and the arg "edtEmail a b", which the type case splits again
            // into the id edtEmail and the text "a b".
            String[] words = step.split(" ", 2);
            String arg = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "type":
                    String[] idText = arg.split(" ", 2);
                    ((EditText) find(idText[0])).setText(idText.length > 1 ? idText[1] : "");
                    break;
                case "tap":
                    View view = find(arg);
                    while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
                    // A row that is not clickable is clicked through its list, at its own
                    // position, so the list's item listener runs.
                    if (view.getParent() instanceof AdapterView && !view.isClickable()) {
                        AdapterView<?> list = (AdapterView<?>) view.getParent();
                        list.performItemClick(view, list.getPositionForView(view), 0);
                    } else {
                        view.performClick();
                    }
                    break;
                case "drawer":
                    DrawerLayout drawer = screens.peek().findViewById(R.id.drawer_layout);
                    drawer.openDrawer(GravityCompat.START, false);
                    ListView items = screens.peek().findViewById(R.id.drawerList);
                    for (int i = 0; i < items.getCount(); i++) {
                        // Items are matched by their toString; every item with that text is
                        // clicked.
                        if (items.getItemAtPosition(i).toString().equals(arg)) {
                            items.performItemClick(items.getChildAt(i), i, i);
                        }
                    }
                    // the app closes the drawer animated: let the time pass and draw the frame that ends it
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
                    drawer.computeScroll();
                    break;
                case "scroll":
                    View scrolled = find(arg);
                    // One screen down means the view's own height in pixels.
                    scrolled.scrollBy(0, scrolled.getHeight());
                    break;
                case "back":
                    screens.peek().onBackPressed();
                    break;
                case "wait":
                    // Advances the main looper's clock by arg milliseconds; arg must be a whole
                    // number.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            // Settling before printing shows the screen after the step's replies and after any new
            // activity has opened.
            settle();
            print(step);
        }
    }

    /** Lets the replies arrive and opens the activities the app started, as the system would. */
    private void settle() {
        // Runs for 1.5 s of real time, even when nothing more happens.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            waitFor(() -> true);
            // frames are drawn as on a screen, so sliding pagers and drawers come to rest
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            View decor = screens.peek().getWindow().getDecorView();
            // A window not yet laid out has zero size, and Bitmap.createBitmap rejects a zero
            // width or height.
            if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            // getNextStartedActivity removes the intent it returns, so each start is handled once.
            Intent next = shadowOf(screens.peek()).getNextStartedActivity();
            if (next != null) {
                // Only activities of this app are built; an intent for any other app is printed
                // and left.
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    try {
                        Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                        // A top activity that is finishing is replaced by the new one rather than
                        // left under it.
                        if (screens.peek().isFinishing()) screens.pop();
                        screens.push(activity);
                    } catch (ClassNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    System.out.println("  -> intent " + next.getAction() + " " + next.getDataString() + " " + next.getExtras());
                }
            }
            while (screens.size() > 1 && screens.peek().isFinishing()) screens.pop();
            try {
                // The real sleep gives the backend's threads time to answer between looper passes.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        waitFor(() -> true);
    }

    private View find(String idOrText) {
        Dialog dialog = topDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : screens.peek().getWindow().getDecorView();
        // getIdentifier gives 0 when no id has that name, and then only the text search runs.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idOrText, "id", RuntimeEnvironment.getApplication().getPackageName());
        // what is on the screen first, else what the user would scroll to
        View view = null;
        // Two passes: the first takes only views inside the visible window area, the second any
        // shown view, so a match on screen wins over one scrolled away. Within a pass, a match by
        // id wins over a match by text.
        for (boolean onScreen : new boolean[]{true, false}) {
            if (view == null && id != 0) view = shown(root, id, onScreen);
            if (view == null) view = byText(root, idOrText, onScreen);
        }
        if (view == null) throw new IllegalArgumentException("nothing shown as " + idOrText);
        return view;
    }

    private static View shown(View view, int id, boolean onScreen) {
        // A view that is not shown hides its whole subtree; the search is depth first and returns
        // the first match in child order.
        if (!view.isShown() || onScreen && !view.getGlobalVisibleRect(new Rect())) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id, onScreen);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View byText(View view, String text, boolean onScreen) {
        if (!view.isShown() || onScreen && !view.getGlobalVisibleRect(new Rect())) return null;
        // Exact, case-sensitive match of the whole text.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text, onScreen);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Dialog topDialog() {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Keeps the last dialog, in shown order, that is still showing, so the newest open
            // dialog wins; the result is null when none is showing.
            if (dialog.isShowing() && dialog.getWindow().getDecorView().isShown()) top = dialog;
        }
        return top;
    }

    private void print(String step) {
        Activity activity = screens.peek();
        System.out.println("== after \"" + step + "\": " + activity.getClass().getSimpleName());
        System.out.println("   " + String.join(" | ", texts(activity.getWindow().getDecorView())));
        // When several toasts are new, only the latest one's text is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = topDialog();
        if (dialog != null) {
            System.out.println("   [dialog] " + String.join(" | ", texts(dialog.getWindow().getDecorView())));
        }
    }
}
