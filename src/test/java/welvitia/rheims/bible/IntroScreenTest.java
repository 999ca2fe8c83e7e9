/*
 * Robolectric tests of the intro SeparatStrait, started with the permission extras the launcher
 * passes. The number of slides depends on which grants are missing and on the "find" and "state"
 * preferences. startIntro builds the activity and idles the looper, page finds slide fragments by
 * the pager adapter's tag, and clickNext and clickAllow tap the shared Next button and a slide's
 * allow button. Permission results and location updates are fed in by hand. The static
 * SeconSwear.location and the LocationTracker singleton are the state that carries a location fix
 * out of the intro.
 */
package welvitia.rheims.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import welvitia.rheims.bible.hyssoparadis.SeparatStrait;

/** The intro (SeparatStrait) as the launcher opens it: its slides, finishing it and the permission slides. */
@RunWith(RobolectricTestRunner.class)
public class IntroScreenTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The field is static, so it is cleared here. The assertSame on it can then pass only
        // through a fix delivered in the same test.
        SeconSwear.location = null;
    }

    /** Starts the intro with the grants the launcher passes; the missing ones get a slide. */
    private SeparatStrait startIntro(boolean location, boolean state, boolean overlay) {
        // Each false extra tells the intro that a grant is missing and gives it a slide. The
        // Is_Chinese and Is_Xiaomi extras are passed as false.
        Intent intent = new Intent(app, SeparatStrait.class)
            .putExtra("Perm_Location", location)
            .putExtra("Perm_State", state)
            .putExtra("Perm_Overlay", overlay)
            .putExtra("Is_Chinese", false)
            .putExtra("Is_Xiaomi", false);
        ActivityController<SeparatStrait> controller = Robolectric.buildActivity(SeparatStrait.class, intent).setup();
        // Idling lets the pager attach its fragments before page() looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static ViewPager pager(SeparatStrait intro) {
        return intro.findViewById(R.id.jsoldieArabian);
    }

    private static Fragment page(SeparatStrait intro, int index) {
        // FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<item id>", and the
        // item id defaults to the position. The lookup returns null for a page the pager has not
        // created.
        return intro.getSupportFragmentManager()
            .findFragmentByTag("android:switcher:" + R.id.jsoldieArabian + ":" + index);
    }

    private static String title(SeparatStrait intro, int index) {
        // requireView throws if the page has no view yet, which fails the test at the right step.
        return ((TextView) page(intro, index).requireView().findViewById(R.id.subTitle)).getText().toString();
    }

    private static void clickNext(SeparatStrait intro) {
        intro.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickAllow(SeparatStrait intro, int index) {
        page(intro, index).requireView().findViewById(R.id.allowButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Overview, the location slide (only location missing) and the finish slide; the last button opens home. */
    @Test
    public void introShowsSlidesAndFinishOpensHome() {
        // Only location is missing, so the pager holds overview, location and finish, three slides
        // in all.
        SeparatStrait intro = startIntro(false, true, true);
        ViewPager pager = pager(intro);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(app.getString(R.string.permissions_subtitle), title(intro, 0));

        clickNext(intro);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(app.getString(R.string.location_title), title(intro, 1));

        clickNext(intro);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(app.getString(R.string.finish_title), title(intro, 2));
        Button next = intro.findViewById(R.id.button);
        // On the last slide the button shows the rdragonTrees string, and no screen has been
        // started yet.
        assertEquals(app.getString(R.string.rdragonTrees), next.getText().toString());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        clickNext(intro);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home learns that it was opened from the intro through the "IntroActivity" referrer.
        assertEquals("IntroActivity", home.getStringExtra("Ref"));
    }

    /** The "find"/"state" flags turned off keep the permission slides out even while permissions are missing. */
    @Test
    public void flagsOffHidePermissionSlides() {
        // commit writes synchronously, so the zeros are in place before onCreate reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("find", 0).putInt("state", 0).commit();
        SeparatStrait intro = startIntro(false, false, false);
        // With all three grants missing, the flags still leave only the overview and finish
        // slides.
        assertEquals(2, pager(intro).getAdapter().getCount());
        clickNext(intro);
        assertEquals(app.getString(R.string.finish_title), title(intro, 1));
    }

    /** Allow on the location slide asks for the permission; once granted the tracker runs and stores the fix. */
    @Test
    public void locationGrantStartsTrackerThatStoresLocation() throws Exception {
        SeparatStrait intro = startIntro(false, true, true);
        clickNext(intro);
        // Allow on the location slide must start a permission request, read back below.
        clickAllow(intro, 1);

        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);

        // The shadow records the request but sends no reply, so the grant is made first and the
        // result is then passed to the activity by hand.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        // The callback that startLocationUpdates handed to the fused client.
        Field field = LocationTracker.class.getDeclaredField("locationCallback");
        field.setAccessible(true);
        LocationCallback callback = (LocationCallback) field.get(LocationTracker.getInstance());
        assertNotNull(callback);
        Location fix = new Location("fused");
        fix.setLatitude(31.77);
        fix.setLongitude(35.21);
        // Delivers one fix as the fused client would. assertSame then proves that the same
        // Location object was stored.
        callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        assertSame(fix, SeconSwear.location);
    }

    /** A denied permission shows the warning. */
    @Test
    public void deniedPermissionShowsWarning() {
        // Location granted and phone state missing make slide 1 the phone state slide.
        SeparatStrait intro = startIntro(true, false, true);
        clickNext(intro);
        assertEquals(app.getString(R.string.phone_state_title), title(intro, 1));
        clickAllow(intro, 1);

        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        // A denial shows the no_permission_alert string as a toast.
        assertEquals(app.getString(R.string.no_permission_alert), ShadowToast.getTextOfLatestToast());
    }

    /** The finish slide's "never ask" is stored only when the user confirms it. */
    @Test
    public void neverAskIsStoredAfterConfirmation() {
        Context prefsContext = app;
        SeparatStrait intro = startIntro(true, true, true);
        clickNext(intro);
        // On the finish slide the allow button is labelled never_permission.
        TextView never = page(intro, 1).requireView().findViewById(R.id.allowButton);
        assertEquals(app.getString(R.string.never_permission), never.getText().toString());

        clickAllow(intro, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The negative button must leave neverPermissions unset.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(prefsContext).getBoolean("neverPermissions", false));

        // Asking again and confirming with the positive button stores neverPermissions as true.
        clickAllow(intro, 1);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(prefsContext).getBoolean("neverPermissions", false));
    }
}
