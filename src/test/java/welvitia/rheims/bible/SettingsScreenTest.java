/*
 * Exercises the settings screen and the pieces it drives: night mode, the toolbar notification
 * service and its buttons, the daily-verse alarm, the location permission, the text-to-speech
 * lists and the launcher activity that applies the stored mode. openSettings builds the settings
 * activity, records its controller in opened so tearDown can destroy it, and returns the fragment
 * in android.R.id.content. row then finds a preference row by its visible title, so tests click
 * what a user would see. The toolbar button tests skip the UI and feed intents to a ToolbarButtons
 * service, reading the results from shared preferences and the shadow application's started
 * activities.
 */
package welvitia.rheims.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.speech.tts.Voice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import welvitia.rheims.bible.hyssoparadis.GreatAbhor;
import welvitia.rheims.bible.hyssoparadis.TrustMacedon;
import welvitia.rheims.bible.sftlaver.BethaniQuest;
import welvitia.rheims.bible.sftlaver.CherubiServan;
import welvitia.rheims.bible.sftlaver.EnemieAccor;
import welvitia.rheims.bible.sftlaver.HousesSurpass;
import welvitia.rheims.bible.sftlaver.PraisCarrie;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * The Robolectric application for the current test. It is used for shadow lookups of started
     * services and activities and for system services.
     */
    private Application app;
    /**
     * The default shared preferences. Tests seed them before opening screens and read them back to
     * check what was stored.
     */
    private SharedPreferences prefs;
    /**
     * Every activity controller a test builds. tearDown walks this list so no activity outlives
     * its test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Lets the test hand a toolbar button's intent to the service as the system would. */
    public static class ToolbarButtons extends HousesSurpass {
        /**
         * onHandleIntent is protected on the service, so this subclass exposes it. press runs it
         * synchronously on the test thread, so its effects can be read right after the call.
         */
        void press(Intent intent) {
            onHandleIntent(intent);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        // Destroyed activities leave AppCompat's static list, so a later mode change recreates none.
        for (ActivityController<?> controller : opened) {
            // Each controller is taken through pause, stop and destroy in that order, mirroring
            // how the system shuts an activity down.
            controller.pause().stop().destroy();
        }
        // The default night mode is process-wide static state. Resetting it here keeps a test that
        // switches to night mode from changing the starting mode of the next test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private SettingsFragment openSettings() {
        ActivityController<PraisCarrie> controller = Robolectric.buildActivity(PraisCarrie.class).setup();
        opened.add(controller);
        // Idling the main looper lets the fragment transaction commit, so findFragmentById can
        // find the fragment.
        ShadowLooper.idleMainLooper();
        return (SettingsFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    /** The row of the settings list that shows the given title, found on screen. */
    private View row(SettingsFragment fragment, String title) {
        // RecyclerView only binds holders for positions inside the laid-out area. To reach rows
        // below the first screen, each position is scrolled to and the list is measured and laid
        // out at a fixed 1080 by 1920 before its holder is looked up.
        RecyclerView list = fragment.getListView();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A holder can be null for a position still off screen. isShown skips rows that exist
            // but are not displayed.
            if (holder != null && holder.itemView.isShown() && hasText(holder.itemView, title)) {
                return holder.itemView;
            }
        }
        // null means no displayed row carries the title. toolbarSwitchIsHiddenWhenToolbarIsOff
        // relies on this.
        return null;
    }

    /**
     * Searches depth-first through the view tree and stops at the first TextView whose text equals
     * the title exactly.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            // contentEquals compares characters, so a title held as a Spannable or other
            // CharSequence still matches a plain String.
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void settingsScreenShowsItsPreferences() {
        SettingsFragment fragment = openSettings();

        assertNotNull(row(fragment, "Night mode"));
        assertNotNull(row(fragment, "Toolbar notification"));
        assertNotNull(row(fragment, "Verse reminder"));
        assertNotNull(row(fragment, "Remove ads"));
    }

    @Test
    public void tappingNightModeSwitchesAndStoresIt() {
        SettingsFragment fragment = openSettings();

        row(fragment, "Night mode").performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(prefs.getBoolean("pref_night_mode", false));
        // modType is expected to change from its default of 1 to 2 when night mode is turned on.
        // enemieAccorAppliesStoredModeAndOpensSettings reads the same key and value back.
        assertEquals(2, prefs.getInt("modType", 1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void toolbarSwitchStartsServiceThatPostsNotificationAndStopsIt() {
        SettingsFragment fragment = openSettings();
        // Opening the screen may already start services, so the list is cleared to make the next
        // started service the one the switch caused.
        shadowOf(app).clearStartedServices();

        row(fragment, "Toolbar notification").performClick();
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(CherubiServan.class.getName(), started.getComponent().getClassName());

        // The service is built by hand from the captured intent, because Robolectric records
        // service starts without running them. startCommand(0, 1) passes no flags and start id 1.
        CherubiServan service = Robolectric.buildService(CherubiServan.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("Bible shortcuts", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.layout.suffe_needeth, notification.contentView.getLayoutId());
        // The service is expected to record that it is running in a preference.
        assertTrue(prefs.getBoolean("toolbarServiceRunning", false));

        row(fragment, "Toolbar notification").performClick();
        ShadowLooper.idleMainLooper();

        // Setting up the notification stops BethaniQuest; switching off stops the toolbar service.
        assertEquals(BethaniQuest.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // getNextStoppedService consumes entries in order, so this second call returns the stop
        // caused by switching the toolbar off.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(CherubiServan.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void toolbarButtonOpensItsScreenOnlyWhenUnlocked() {
        // ToolbarButtons must be public and static so Robolectric can instantiate it as a service.
        ToolbarButtons buttons = Robolectric.buildService(ToolbarButtons.class).create().get();

        // Not purchased while ads are on: the start screen opens and is told the action.
        prefs.edit().putBoolean("isPurchased", false).apply();
        buttons.press(new Intent("Favorites"));
        // getNextStartedActivity consumes the intent it returns, so the next call sees only the
        // second press.
        Intent gated = shadowOf(app).getNextStartedActivity();
        assertEquals(GreatAbhor.class.getName(), gated.getComponent().getClassName());
        assertEquals("Favorites", gated.getStringExtra("Action"));
        assertEquals("Favorites", prefs.getString("ExtraData", null));

        // A paid purchase opens the screen directly.
        prefs.edit().putBoolean("isPurchased", true).apply();
        buttons.press(new Intent("Favorites"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TrustMacedon.class.getName(), opened.getComponent().getClassName());
        // The activity is started from a service context, and Android requires
        // FLAG_ACTIVITY_NEW_TASK when starting an activity from outside an activity.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void timePickerAndDailyListScheduleTheAlarm() {
        SettingsFragment fragment = openSettings();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        row(fragment, "Reminder time").performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime(7, 30) sets 07:30. The time is then stored as "7:30" without zero padding.
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The receiver is named by string because the test does not import it. The alarm's
        // PendingIntent must target that class.
        assertEquals("welvitia.rheims.bible.sftlaver.WalkestDaughters",
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals("7:30", prefs.getString("verTime", null));

        // "Never" cancels the reminder.
        ((ListPreference) fragment.findPreference("pref_daily_verses")).setValue("2");
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void locationSwitchRequestsPermissionAndDenialTurnsItOff() {
        SettingsFragment fragment = openSettings();
        PraisCarrie activity = (PraisCarrie) fragment.getActivity();

        row(fragment, "Location").performClick();
        ShadowLooper.idleMainLooper();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);

        // This simulates the system's reply to the permission request, using the same request code
        // and permissions with a denial result.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();

        // Both the stored value and the on-screen switch must be turned back off, so the screen
        // and the preferences agree.
        assertFalse(prefs.getBoolean("pref_perm_location", true));
        assertFalse(((TwoStatePreference) fragment.findPreference("pref_perm_location")).isChecked());
        assertEquals("The permission was not granted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dailyButtonOpensStoredDailyVerse() {
        prefs.edit().putBoolean("isPurchased", true).apply();
        // Read from the assertions below: element 0 becomes ChapQuant 50, element 1 the verse
        // text, element 3 the book name and element 7 the imgBg of 2.
        AppHelper.INSTANCE.setDailyVerse(app, Arrays.asList("50", "In the beginning", "1", "Genesis", "1", "1", "0", "2"));
        ToolbarButtons buttons = Robolectric.buildService(ToolbarButtons.class).create().get();

        buttons.press(new Intent("Daily"));

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(VerseShareActivity.class.getName(), opened.getComponent().getClassName());
        // The Daily action is expected to open the stored daily verse with these extras, and with
        // "from" set to "daily".
        assertEquals("In the beginning", opened.getStringExtra("v_text"));
        assertEquals("Genesis", opened.getStringExtra("b_name"));
        assertEquals(50, opened.getIntExtra("ChapQuant", 0));
        assertEquals(2, opened.getIntExtra("imgBg", 0));
        assertEquals("daily", opened.getStringExtra("from"));
    }

    @Test
    public void toolbarSwitchIsHiddenWhenToolbarIsOff() {
        // The value is written before openSettings so the screen is built with the toolbar already
        // off.
        prefs.edit().putInt("toolbar", 0).apply();

        SettingsFragment fragment = openSettings();

        // Both checks are needed: row proves the switch is not on screen, and isVisible proves the
        // preference itself is hidden.
        assertNull(row(fragment, "Toolbar notification"));
        assertFalse(((TwoStatePreference) fragment.findPreference("pref_toolbar")).isVisible());
    }

    @Test
    public void speechListsFillFromTextToSpeech() {
        // Only Locale.US is registered as an available language. A German voice is still added,
        // which lets the test show that the voice list is filtered by language.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-sfg#male_1-local", Locale.US,
                Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, Collections.<String>emptySet()));
        ShadowTextToSpeech.addVoice(new Voice("de-de-x-nfh#female_1-local", Locale.GERMANY,
                Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, Collections.<String>emptySet()));

        SettingsFragment fragment = openSettings();
        // The test fires the engine's init listener itself, with 0, which is TextToSpeech.SUCCESS.
        // Until it does, the speech lists have nothing to fill from.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(0);

        // Languages the engine offers at language level; the stored language seeds the voice filter.
        ListPreference languages = fragment.findPreference("pref_audio_lang");
        assertTrue(languages.isEnabled());
        // en_GB is expected even though only Locale.US was registered, and de_DE is not expected
        // even though a German voice exists, so the list follows language availability rather than
        // voices.
        assertTrue(Arrays.asList(languages.getEntryValues()).contains("en_GB"));
        assertFalse(Arrays.asList(languages.getEntryValues()).contains("de_DE"));
        assertEquals("en_US", languages.getValue());
        // Only voices of that language, labelled readably, with the six-field value.
        ListPreference voices = fragment.findPreference("pref_audio_voices");
        assertTrue(voices.isEnabled());
        assertEquals(1, voices.getEntryValues().length);
        // The label is expected as the locale followed by the readable gender and variant from the
        // voice name, "male_1-local" becoming "Male 1 Local".
        assertEquals("en_US (Male 1 Local)", voices.getEntries()[0].toString());
        assertTrue(voices.getEntryValues()[0].toString().startsWith("en-us-x-sfg#male_1-local;en_US;"));
    }

    @Test
    public void enemieAccorAppliesStoredModeAndOpensSettings() {
        prefs.edit().putInt("modType", 2).apply();

        ActivityController<EnemieAccor> controller = Robolectric.buildActivity(EnemieAccor.class).setup();
        opened.add(controller);
        EnemieAccor activity = controller.get();

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // EnemieAccor is expected to apply the stored modType of 2 as night mode, then start the
        // settings activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PraisCarrie.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_NO_HISTORY keeps the settings activity out of the back stack once the user
        // leaves it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
    }
}
