/*
 * Prints what the app shows after launch. It grants the intro's permissions, builds GreatAbhor,
 * takes the intent the launcher started and builds that activity from it. It then idles the main
 * looper until the first visible list has rows, and prints each row's text. The list is looked up
 * again after every idle, because the loader's rows reach the views only through the main looper.
 */
package welvitia.rheims.bible;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import welvitia.rheims.bible.hyssoparadis.GreatAbhor;

/**
 * The README's start command (not part of the test suite): launches the launcher under
 * Robolectric as Android would, on a device where the intro's permissions were granted, follows
 * the screen that it opens and prints that screen's title and the rows of its list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Drawing over other apps is not a runtime permission, so grantPermissions does not cover
        // it; it is granted through the shadow settings instead.
        ShadowSettings.setCanDrawOverlays(true);
        Activity launcher = Robolectric.buildActivity(GreatAbhor.class).setup().get();
        // This is the intent the launcher started while setup ran. The launcher's own views are
        // not printed.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The screen is built with that same intent, so it gets its extras as if Android had
        // started it.
        Activity screen = Robolectric.buildActivity(shadowOf(next).getIntentClass().asSubclass(Activity.class), next).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        AdapterView<?> list = null;
        // The list is filled by a loader on a background thread: run the main looper until it shows rows.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            list = findList(screen.getWindow().getDecorView());
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0) {
                break;
            }
        }
        // If no list with rows turned up within 10 seconds, these null checks make the loop print
        // nothing instead of failing.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + texts(list.getAdapter().getView(i, null, list)).trim());
        }
    }

    /**
     * Depth-first search that returns the first AdapterView which is shown. A hidden list that
     * comes earlier in the tree is skipped.
     */
    private static AdapterView<?> findList(View view) {
        if (view instanceof AdapterView && view.isShown()) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Joins the text of every TextView under the view in tree order, each followed by a space; the
     * caller trims the last space. A view that is neither a TextView nor a ViewGroup gives an
     * empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder row = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            row.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return row.toString();
    }
}
