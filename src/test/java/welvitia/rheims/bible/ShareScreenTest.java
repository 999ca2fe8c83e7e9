/*
 * Covers the notes list, the highlights list, the verse-sharing screen and the daily-verse alarm
 * notification, all on the seeded Bible data. List tests seed a note through BibleDatabase, open
 * the screen and wait with waitForLoad for the loader's cursor before reading rows at position 1
 * and later, since position 0 is a title header. Row menu actions go through pickFromFirstRow,
 * which hands the activity the menu info a long press would carry. The alarm tests schedule
 * through AppHelper.INSTANCE and run the scheduled receiver directly. The share-screen tests build
 * VerseShareActivity with or without verseIntent and inspect the activities it starts.
 */
package welvitia.rheims.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import data.BibleDatabase;
import welvitia.rheims.bible.hyssoparadis.MdotpJohanan;

/** Notes list, the daily / random verse screen with its share buttons, and the daily-verse notification. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {
    /**
     * The application is fetched at field initialisation. That is safe to rely on because the
     * Robolectric runner sets up the environment before each test instance is created.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the list's loader has delivered a cursor other than {@code old}. */
    private static CursorAdapter waitForLoad(ListView list, Cursor old) throws InterruptedException {
        // The wait is capped at ten seconds of wall-clock time. Each pass idles the main looper
        // and then sleeps 10 ms, giving background loading time to finish.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The wrapped adapter is fetched again on every pass, so a cursor swapped in after a
            // reload is seen.
            CursorAdapter rows = (CursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // old is compared by identity. Passing null accepts the first cursor. Passing the
            // cursor from a previous load waits until a new one replaces it, as after deleting a
            // note.
            if (rows.getCursor() != null && rows.getCursor() != old) {
                return rows;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the loader delivered nothing");
    }

    /** Picks an item of the context menu of the list's first row (after the title header). */
    private static boolean pickFromFirstRow(NotesActivity activity, ListView list, int itemId) {
        // Position 1 is the first data row, because position 0 is the title header.
        View row = list.getAdapter().getView(1, null, list);
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, 1, list.getAdapter().getItemId(1));
        // The activity reads the chosen row from getMenuInfo, so the menu item is overridden to
        // return the info built above. The return value is the handler's boolean result.
        return activity.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    /** Saves a note on Genesis 1:2 and returns the verse's _id. */
    private String saveNoteOnGenesis1v2() {
        BibleDatabase database = new BibleDatabase(app);
        Cursor genesis1 = database.getVerses(1, 1);
        // Position 1 of the chapter cursor is the second row, verse 2. Column 0 is read as the
        // verse's _id.
        genesis1.moveToPosition(1);
        String verseId = genesis1.getString(0);
        genesis1.close();
        database.saveNote(verseId, "Light before the sun");
        return verseId;
    }

    /** Schedules as the settings screen does and fires the receiver the alarm names. */
    private Notification fireDailyVerseAlarm() throws Exception {
        // The time "8:5" means 08:05, in the same unpadded form the settings screen stores. "day"
        // selects a daily repeat, and "WalkestDaughters" names the receiver class.
        AppHelper.INSTANCE.scheduleDailyVerse(1, "8:5", app, "day", "WalkestDaughters", 1, "verTime");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The receiver is created by reflection from the class name the alarm targets, so it needs
        // a public no-argument constructor. onReceive is then called directly with the saved
        // intent.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(fired.getComponent().getClassName())
                .getDeclaredConstructor().newInstance();
        receiver.onReceive(app, fired);
        // 3010 is the notification id the daily-verse receiver is expected to post under. null
        // means nothing was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3010);
    }

    @Test
    public void notesScreenListsTheSavedNote() throws Exception {
        saveNoteOnGenesis1v2();
        NotesActivity activity = Robolectric.buildActivity(NotesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.versiculosList);

        assertEquals(1, waitForLoad(list, null).getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Genesis", text(row, R.id.ver_book));
        // The chapter view is expected to carry its trailing colon, "1:", with the verse number in
        // a separate view.
        assertEquals("1:", text(row, R.id.ver_chap));
        assertEquals("2", text(row, R.id.ver_num));
        assertEquals("Light before the sun", text(row, R.id.ver_nota));
    }

    /** A colour picked on the notes screen is the colour the highlights screen lists the verse in. */
    @Test
    public void verseMarkedOnTheNotesScreenIsListedInItsColourOnHighlights() throws Exception {
        saveNoteOnGenesis1v2();
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class).setup().get();
        ListView list = notes.findViewById(R.id.versiculosList);
        waitForLoad(list, null);
        pickFromFirstRow(notes, list, R.id.mark);
        // The latest dialog is the colour sheet opened by the mark item.
        ShadowDialog.getLatestDialog().findViewById(R.id.violet).performClick();

        MdotpJohanan highlights = Robolectric.buildActivity(MdotpJohanan.class).setup().get();
        ListView marked = highlights.findViewById(R.id.gdweltVarianc);
        assertEquals(1, waitForLoad(marked, null).getCount());
        // The violet swatch is expected to be stored as the coverseersThem colour, and the
        // highlights row is expected to use it as a ColorDrawable background.
        assertEquals(ContextCompat.getColor(highlights, R.color.coverseersThem),
                ((ColorDrawable) marked.getAdapter().getView(1, null, marked).getBackground()).getColor());
    }

    @Test
    public void emptyNotesSayThereAreNone() throws Exception {
        NotesActivity activity = Robolectric.buildActivity(NotesActivity.class).setup().get();

        assertEquals(0, waitForLoad((ListView) activity.findViewById(R.id.versiculosList), null).getCount());
        // An empty load is expected to still deliver a cursor with 0 rows, and the screen reports
        // it with a toast.
        assertEquals(activity.getString(R.string.notes_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingANoteOpensItsVerseInTheChapter() throws Exception {
        saveNoteOnGenesis1v2();
        NotesActivity activity = Robolectric.buildActivity(NotesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.versiculosList);
        waitForLoad(list, null);

        // The click goes to the row view itself rather than through performItemClick, so the row's
        // own click handling is what opens the verse.
        list.getAdapter().getView(1, null, list).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // This is the VersesActivity in the ui package, not the older one in this package.
        assertEquals(welvitia.rheims.bible.ui.VersesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("Book", 0));
        assertEquals(1, started.getIntExtra("Chap", 0));
        assertEquals(2, started.getIntExtra("Ver", 0));
    }

    @Test
    public void noteDeletedFromTheRowMenuLeavesTheList() throws Exception {
        String verseId = saveNoteOnGenesis1v2();
        NotesActivity activity = Robolectric.buildActivity(NotesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.versiculosList);
        // The first cursor is kept so the later wait can tell a reload apart from the stale list.
        Cursor before = waitForLoad(list, null).getCursor();

        assertTrue(pickFromFirstRow(activity, list, R.id.note));
        ShadowDialog.getLatestDialog().findViewById(R.id.note_delete).performClick();

        assertNull(new BibleDatabase(app).getVerseNote(verseId));
        // The list only empties after the loader delivers a new cursor, so the wait passes before.
        assertEquals(0, waitForLoad(list, before).getCount());
    }

    @Test
    public void randomVerseScreenShowsAVerseWithItsReference() {
        VerseShareActivity activity = Robolectric.buildActivity(VerseShareActivity.class).setup().get();

        // seeded verses read "Sample verse V of Book C."; the reference is "Book C:V"
        String reference = text(activity.getWindow().getDecorView(), R.id.verseNumber);
        // The reference must be "<book> <chapter>:<verse>". Splitting at the last space keeps book
        // names that contain spaces in one piece. For example, "Genesis 1:2" gives book "Genesis"
        // and chapterVerse ["1", "2"], and the title is expected to be "\"Sample verse 2 of
        // Genesis 1.\"".
        assertTrue(reference, reference.matches(".+ \\d+:\\d+"));
        String book = reference.substring(0, reference.lastIndexOf(' '));
        String[] chapterVerse = reference.substring(reference.lastIndexOf(' ') + 1).split(":");
        assertEquals("\"Sample verse " + chapterVerse[1] + " of " + book + " " + chapterVerse[0] + ".\"",
                text(activity.getWindow().getDecorView(), R.id.verseTitle));
    }

    @Test
    public void dailyVerseAlarmPostsNotification3010ThatOpensTheDailyVerse() throws Exception {
        Notification notification = fireDailyVerseAlarm();

        assertNotNull(notification);
        ArrayList<String> daily = AppHelper.INSTANCE.getDailyVerse(app);
        // Firing the alarm is expected to store an eight-field daily verse, the same shape
        // setDailyVerse takes in SettingsScreenTest.
        assertEquals(8, daily.size());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(VerseShareActivity.class.getName(), tap.getComponent().getClassName());

        VerseShareActivity activity = Robolectric.buildActivity(VerseShareActivity.class, tap).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals("\"" + daily.get(1) + "\"", text(root, R.id.verseTitle));
        // The reference takes the book from index 3, the chapter from index 5 and the verse from
        // index 4. For example, fields [.., .., .., "Genesis", "2", "1", ..] give "Genesis 1:2".
        assertEquals(daily.get(3) + " " + daily.get(5) + ":" + daily.get(4), text(root, R.id.verseNumber));
    }

    @Test
    public void neverCancelsTheDailyVerseAlarm() {
        AppHelper.INSTANCE.scheduleDailyVerse(1, "8:5", app, "week", "WalkestDaughters", 1, "verTime");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // "week" is expected to repeat every seven days, which is INTERVAL_DAY times 7.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarms.peekNextScheduledAlarm().interval);

        AppHelper.INSTANCE.scheduleDailyVerse(1, "8:5", app, "never", "WalkestDaughters", 1, "verTime");

        // "never" removes the alarm set by the first call, so nothing is left scheduled.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    /**
     * The extras describe John 1:3 with book id 50 and 21 chapters. These are the keys
     * VerseShareActivity reads for a given verse.
     */
    private static Intent verseIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerseShareActivity.class);
        intent.putExtra("v_text", "Sample verse 3 of John 1.");
        intent.putExtra("b_name", "John");
        intent.putExtra("v_number", 3);
        intent.putExtra("c_number", 1);
        intent.putExtra("b_id", 50);
        intent.putExtra("ChapQuant", 21);
        return intent;
    }

    @Test
    public void tappingTheVerseOpensItsChapterAsTheDailyVerse() {
        VerseShareActivity activity = Robolectric.buildActivity(VerseShareActivity.class, verseIntent()).setup().get();

        activity.findViewById(R.id.verseTitle).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(welvitia.rheims.bible.ui.VersesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(50, started.getIntExtra("Book", 0));
        assertEquals(1, started.getIntExtra("Chap", 0));
        assertEquals(3, started.getIntExtra("Ver", 0));
        // The Daily extra set to 1 marks that the chapter was opened from the daily-verse screen.
        assertEquals(1, started.getIntExtra("Daily", 0));
    }

    private static void assertSharesTheVerseImage(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertNotNull((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareButtonOffersTheVerseImageWithOrWithoutStoragePermission() {
        // The permission is granted first, so the first click shares without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VerseShareActivity activity = Robolectric.buildActivity(VerseShareActivity.class, verseIntent()).setup().get();

        activity.findViewById(R.id.btn_share).performClick();
        // The share is wrapped in a chooser whose inner intent sends a JPEG through EXTRA_STREAM.
        assertSharesTheVerseImage(shadowOf(activity).getNextStartedActivity());

        // a refused permission still ends in the share (request code 12 is the share button's)
        activity.onPermissionsDenied(12, Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertSharesTheVerseImage(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void reloadOfARandomVerseDrawsAnotherAndOfAGivenVerseKeepsIt() {
        VerseShareActivity random = Robolectric.buildActivity(VerseShareActivity.class).setup().get();
        random.findViewById(R.id.btn_reload).performClick();
        Intent again = shadowOf(random).getNextStartedActivity();
        assertEquals(VerseShareActivity.class.getName(), again.getComponent().getClassName());
        // A random verse restarts with no extras at all, so another verse is drawn. A given verse
        // restarts with its own text.
        assertNull(again.getExtras());

        VerseShareActivity given = Robolectric.buildActivity(VerseShareActivity.class, verseIntent()).setup().get();
        given.findViewById(R.id.btn_reload).performClick();
        assertEquals("Sample verse 3 of John 1.", shadowOf(given).getNextStartedActivity().getStringExtra("v_text"));
    }

    @Test
    public void backWithoutReferrerGoesHomeAndWithOneJustCloses() {
        VerseShareActivity activity = Robolectric.buildActivity(VerseShareActivity.class).setup().get();
        activity.onBackPressed();
        // With no "ref" extra, back is expected to open HomeActivity and finish.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        VerseShareActivity fromList = Robolectric.buildActivity(VerseShareActivity.class,
                verseIntent().putExtra("ref", "Favorites")).setup().get();
        fromList.onBackPressed();
        // With a "ref" extra, back only finishes and starts nothing.
        assertNull(shadowOf(fromList).getNextStartedActivity());
        assertTrue(fromList.isFinishing());
    }
}
