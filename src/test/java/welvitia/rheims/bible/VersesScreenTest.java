/*
 * Drives the chapter screen through Robolectric and checks what it does to rows, the database,
 * preferences, started intents, toasts, the clipboard and the shadowed speech engine. Each test
 * builds the intent the chapters screen would send and opens VersesActivity with it. It then waits
 * for the cursor loader by idling the main looper, and acts through item clicks, long presses,
 * menu items, dialog views or synthetic touches. A test must wait for the first load before
 * touching rows. After any change that reloads the list, it must also wait for a new cursor.
 * ShadowDialog's latest dialog is the state that links a tap to the sheet that the next call
 * reads.
 */
package welvitia.rheims.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import data.BibleDatabase;
import welvitia.rheims.bible.ui.VersesActivity;

/** The chapter screen (ui.VersesActivity) as the chapters screen opens it, on the seeded Bible. */
@RunWith(RobolectricTestRunner.class)
public class VersesScreenTest {

    /**
     * The extra keys must match what VersesActivity reads. Book and chapter count from 1.
     * ChapQuant is the book's chapter count, which bounds the moves to the next and previous
     * chapter; for example, with (1, 50, 50) the next chapter lies in book 2.
     */
    private static Intent chapter(int book, int chapter, int chapterCount, String bookName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VersesActivity.class);
        intent.putExtra("Book", book);
        intent.putExtra("Chap", chapter);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        return intent;
    }

    private static VersesActivity open(Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so the list is
        // attached. Its rows are not loaded yet at this point.
        return Robolectric.buildActivity(VersesActivity.class, intent).setup().get();
    }

    /** Idles until the list has a cursor other than old with this many rows (any, for -1). */
    private static void waitFor(ListView list, int rows, Cursor old) throws InterruptedException {
        // Polls for up to 10 seconds of wall-clock time. Each idle runs the main-thread messages
        // the background loader has posted, and the sleep gives that thread time to work. Passing
        // the old cursor lets a test wait for a reload whose row count stays the same. Marking a
        // verse keeps 5 rows, so waitFor(list, 5) on its own would return at once on the stale
        // cursor.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Cursor cursor = cursorOf(list);
            if (cursor != null && cursor != old && (rows < 0 || cursor.getCount() == rows)) {
                return;
            }
            Thread.sleep(10);
        }
        // An AssertionError makes a timeout fail the test like a failed assert.
        throw new AssertionError("the list was not loaded");
    }

    private static void waitFor(ListView list, int rows) throws InterruptedException {
        waitFor(list, rows, null);
    }

    private static Cursor cursorOf(ListView list) {
        // Assumes the adapter is a CursorAdapter. Its cursor is null before the first load, which
        // waitFor treats as not loaded.
        return ((CursorAdapter) list.getAdapter()).getCursor();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView list(VersesActivity activity) {
        return activity.findViewById(android.R.id.list);
    }

    /** Taps the verse at this position; an unmarked verse opens the colour sheet. */
    private static Dialog tapVerse(ListView list, int position) {
        // A null convertView makes the adapter build a fresh, unattached row. performItemClick
        // passes that row's id to the list's item click listener, which is how the activity learns
        // the verse id.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the most recent dialog, even one from an earlier tap. A tap that
        // shows no dialog therefore reads as null only after ShadowDialog.reset().
        return ShadowDialog.getLatestDialog();
    }

    /** Long-presses the verse at this position and picks the item with this id from its menu. */
    private static void verseMenu(ListView list, int position, int itemId) {
        // getChildAt counts from the first visible row, so the verse must be laid out on screen.
        // The long press shows the context menu as an AlertDialog whose list items are MenuItems.
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) {
                // There is no break, so every item with this id is clicked. Menu ids are expected
                // to be unique.
                menu.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Genesis 1 opened, with its 5 verses loaded. */
    private static VersesActivity genesis1() throws InterruptedException {
        // Genesis is given 50 chapters; the seeded chapter 1 has 5 verses.
        VersesActivity activity = open(chapter(1, 1, 50, "Genesis"));
        waitFor(list(activity), 5);
        return activity;
    }

    /** Asserts the text holds both parts. */
    private static void assertShares(String text, String reference, String verse) {
        assertTrue(text, text.contains(reference) && text.contains(verse));
    }

    /** Lets the speech engine report it is ready and returns what it was given to say. */
    private static List<String> spoken() {
        // Uses the engine created last. Reporting SUCCESS to its init listener stands in for the
        // engine becoming ready. Text the activity says after that is what getSpokenTextList
        // returns.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts.getSpokenTextList();
    }

    @Test
    public void chapterOpensWithItsVersesHeadingAndComment() throws Exception {
        VersesActivity activity = open(chapter(1, 1, 50, "Genesis"));
        ListView list = list(activity);
        waitFor(list, 5);

        // Position 0 is expected to carry the chapter's heading and its comment. Position 1 has no
        // comment, so its comment view must be GONE.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("1", text(first, R.id.fengaddiXqfst));
        assertEquals("Sample verse 1 of Genesis 1.", text(first, R.id.lkindreBeyon));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ver_head).getVisibility());
        assertEquals("Sample heading before the first verse", text(first, R.id.ver_head));
        assertEquals("Sample comment on the first verse.", text(first, R.id.ver_com));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, second.findViewById(R.id.ver_com).getVisibility());
        // The action bar title is the book name and the chapter number joined by a space.
        assertEquals("Genesis 1", ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString());
    }

    @Test
    public void verseIsMarkedFromTheSheetAndClearedByTappingItAgain() throws Exception {
        VersesActivity activity = open(chapter(1, 1, 50, "Genesis"));
        ListView list = list(activity);
        waitFor(list, 5);
        // A row's item id is the verse id the database is keyed by; isMarked takes it as a string.
        long verseId = list.getAdapter().getItemId(2);

        Dialog sheet = tapVerse(list, 2);
        assertNotNull(sheet);
        // The cursor is taken before the click, so that waitFor below returns only after the
        // reload that shows the mark.
        Cursor before = cursorOf(list);
        sheet.findViewById(R.id.orange).performClick();
        assertTrue(BibleDatabase.getInstance(activity).isMarked(String.valueOf(verseId)));
        waitFor(list, 5, before);
        View row = list.getAdapter().getView(2, null, list);
        // The orange button must give the colour AppHelper maps to "SoftOrange", which the row
        // then uses as its background.
        assertEquals(AppHelper.INSTANCE.getMarkerColor(activity, "SoftOrange"),
                ((ColorDrawable) row.getBackground()).getColor());

        // The reset drops the sheet from the first tap. Otherwise the stale sheet would be
        // returned and the null check could not show that tapping a marked verse opens nothing and
        // clears its mark.
        ShadowDialog.reset();
        assertNull(tapVerse(list, 2));
        assertFalse(BibleDatabase.getInstance(activity).isMarked(String.valueOf(verseId)));
    }

    @Test
    public void favouriteIsToggledFromTheSheet() throws Exception {
        VersesActivity activity = open(chapter(1, 1, 50, "Genesis"));
        ListView list = list(activity);
        waitFor(list, 5);
        long verseId = list.getAdapter().getItemId(0);

        Cursor before = cursorOf(list);
        // The first tap adds the favourite through R.id.dfootstoJatha, and the toast must be
        // R.string.lfootmServi.
        tapVerse(list, 0).findViewById(R.id.dfootstoJatha).performClick();
        assertTrue(BibleDatabase.getInstance(activity).isFavorite(String.valueOf(verseId)));
        assertEquals(activity.getString(R.string.lfootmServi), ShadowToast.getTextOfLatestToast());

        waitFor(list, 5, before);
        // After the reload, the sheet for a favourite verse is expected to remove it through
        // R.id.txt_favorites.
        tapVerse(list, 0).findViewById(R.id.txt_favorites).performClick();
        assertFalse(BibleDatabase.getInstance(activity).isFavorite(String.valueOf(verseId)));
    }

    /** The note shows under its verse, and the verse's "Edit note" opens it with its text. */
    @Test
    public void noteWrittenInTheNoteDialogShowsUnderItsVerseAndIsEdited() throws Exception {
        // The controller is kept so the intent the note dialog starts can be handed back to this
        // same instance.
        ActivityController<VersesActivity> controller =
                Robolectric.buildActivity(VersesActivity.class, chapter(1, 1, 50, "Genesis")).setup();
        VersesActivity activity = controller.get();
        ListView list = list(activity);
        waitFor(list, 5);
        long verseId = list.getAdapter().getItemId(3);

        tapVerse(list, 3).findViewById(R.id.qjoathEkfog).performClick();
        Dialog noteDialog = ShadowDialog.getLatestDialog();
        ((EditText) noteDialog.findViewById(R.id.note_text)).setText("Remember this verse");
        noteDialog.findViewById(R.id.note_save).performClick();

        assertEquals("Remember this verse", BibleDatabase.getInstance(activity).getVerseNote((int) verseId));
        assertFalse(noteDialog.isShowing());
        // Saving is expected to start VersesActivity again with From set to 1.
        // getNextStartedActivity removes that intent from the queue.
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(VersesActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("From", 0));
        Cursor before = cursorOf(list);
        // newIntent delivers the intent to the running activity through onNewIntent, not to a new
        // one.
        controller.newIntent(back);
        // Advances the paused main looper by 400 ms, so posts delayed up to that long run; the
        // toast must appear by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(activity.getString(R.string.rwatchinAbidin), ShadowToast.getTextOfLatestToast());

        waitFor(list, 5, before);
        // The note text must appear in the attached row's R.id.ver_nota after the reload. The
        // verse menu's note item must then open the dialog with that text.
        assertEquals("Remember this verse", text(list.getChildAt(3), R.id.ver_nota));
        verseMenu(list, 3, R.id.note);
        EditText shown = ShadowDialog.getLatestDialog().findViewById(R.id.note_text);
        assertEquals("Remember this verse", shown.getText().toString());
    }

    @Test
    public void swipeAndArrowOpenTheNextAndPreviousChapterOfTheBook() throws Exception {
        VersesActivity activity = open(chapter(1, 2, 50, "Genesis"));
        waitFor(list(activity), -1);

        // A fast swipe to the left over the verses.
        ListView list = list(activity);
        // Four points 100 px apart and 20 ms apart make a 300 px leftward swipe in 60 ms, with
        // only 6 px of vertical drift. All events share start as their down time, so they form one
        // gesture.
        long start = SystemClock.uptimeMillis();
        float[][] points = {{400, 100}, {300, 102}, {200, 104}, {100, 106}};
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20L, action, points[i][0], points[i][1], 0));
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VersesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Book", 0));
        assertEquals(3, next.getIntExtra("Chap", 0));
        // A swipe from chapter 2 must open chapter 3 with Referer "Ver". The chapter is stored as
        // a string under "last" plus the book name.
        assertEquals("Ver", next.getStringExtra("Referer"));
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(activity).getString("lastGenesis", null));

        activity.findViewById(R.id.prev).performClick();
        // Pressing prev on chapter 2 must start chapter 1. The swipe's intent was already taken,
        // so this reads the new one.
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("Chap", 0));
    }

    @Test
    public void chapterMovesCrossIntoTheNeighbouringBooks() throws Exception {
        // bookTotal tells the activity which book is the last one. Here it is 73, so moves past
        // Genesis and Exodus stay inside the Bible.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("bookTotal", 73).apply();
        VersesActivity exodus = open(chapter(2, 1, 40, "Exodus"));
        waitFor(list(exodus), -1);
        exodus.findViewById(R.id.prev).performClick();
        Intent previous = shadowOf(exodus).getNextStartedActivity();
        assertEquals(1, previous.getIntExtra("Book", 0));
        // Going back from Exodus 1 must land on the last chapter of the previous book, whose name
        // and chapter count the activity looks up itself.
        assertEquals(50, previous.getIntExtra("Chap", 0));
        assertEquals("Genesis", previous.getStringExtra("BookName"));

        VersesActivity genesis = open(chapter(1, 50, 50, "Genesis"));
        waitFor(list(genesis), -1);
        genesis.findViewById(R.id.next).performClick();
        Intent next = shadowOf(genesis).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("Book", 0));
        assertEquals(1, next.getIntExtra("Chap", 0));
        // ChapQuant for Exodus comes from the activity, since only Genesis's count was passed in.
        assertEquals(40, next.getIntExtra("ChapQuant", 0));
        assertEquals("Exodus", next.getStringExtra("BookName"));
    }

    @Test
    public void theFirstAndLastChaptersOfTheBibleGoNowhereFurther() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("bookTotal", 73).apply();
        VersesActivity genesis = open(chapter(1, 1, 50, "Genesis"));
        waitFor(list(genesis), -1);
        genesis.findViewById(R.id.prev).performClick();
        // Genesis 1 has no previous chapter and book 73 chapter 22 has no next one, so neither
        // press may start an activity.
        assertNull(shadowOf(genesis).getNextStartedActivity());

        VersesActivity revelation = open(chapter(73, 22, 22, "Revelation"));
        waitFor(list(revelation), -1);
        revelation.findViewById(R.id.next).performClick();
        assertNull(shadowOf(revelation).getNextStartedActivity());
    }

    @Test
    public void searchFiltersOnlyFromTwoLetters() throws Exception {
        VersesActivity activity = open(chapter(1, 1, 50, "Genesis"));
        ListView list = list(activity);
        waitFor(list, 5);

        // The activity's query listener is called directly, without a SearchView. "verse 3" must
        // match exactly one verse, but the one-letter "S" must not filter, so all 5 rows come
        // back.
        activity.onQueryTextChange("verse 3");
        waitFor(list, 1);
        assertEquals("Sample verse 3 of Genesis 1.",
                text(list.getAdapter().getView(0, null, list), R.id.lkindreBeyon));

        activity.onQueryTextChange("S");
        waitFor(list, 5);
    }

    @Test
    public void searchShowsItsEmptyTextOnlyWhileNoVerseMatches() throws Exception {
        VersesActivity activity = genesis1();
        ListView list = list(activity);
        View empty = activity.findViewById(android.R.id.empty);

        // Each query waits for a new cursor, so the empty view is read only after that query's
        // rows have arrived.
        Cursor before = cursorOf(list);
        activity.onQueryTextChange("verse 3");
        waitFor(list, 1, before);
        assertEquals(View.GONE, empty.getVisibility());

        before = cursorOf(list);
        activity.onQueryTextChange("pharaoh");
        waitFor(list, 0, before);
        // "pharaoh" matches none of the seeded verses, so the empty view must become visible.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /** A colour picked on this screen is the colour the notes screen lists the verse in. */
    @Test
    public void verseMarkedHereIsListedInItsColourOnTheNotesScreen() throws Exception {
        ListView list = list(genesis1());
        // The note is written straight to the database. Only the colour goes through the sheet.
        BibleDatabase.getInstance(list.getContext()).saveNote((int) list.getAdapter().getItemId(2), "Light before the sun");
        tapVerse(list, 2).findViewById(R.id.orange).performClick();

        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class).setup().get();
        ListView notesList = notes.findViewById(R.id.versiculosList);
        // Its list has the title header, then the verse.
        long end = System.currentTimeMillis() + 10000;
        // The notes list puts a title header at position 0, so it needs 2 rows before the verse
        // can be read. This loop does not fail on timeout; getView(1) would fail instead.
        while (notesList.getCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        View row = notesList.getAdapter().getView(1, null, notesList);
        assertEquals("Light before the sun", text(row, R.id.ver_nota));
        // The notes screen shows the orange mark as R.color.xjebusiteRestored, not through
        // AppHelper's marker colour.
        assertEquals(ContextCompat.getColor(notes, R.color.xjebusiteRestored), ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void dailyVerseRecordsTheChapterAndClearsItsNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts a notification with id 3010 first, so the test can check that opening the chapter
        // with Daily set cancels it.
        notifications.notify(3010, new NotificationCompat.Builder(app, "daily")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentText("Daily verse").build());
        Intent intent = chapter(21, 23, 150, "Psalms");
        intent.putExtra("Daily", 1);
        intent.putExtra("Ver", 2);

        VersesActivity activity = open(intent);
        // The seeded Psalm 23 has 6 verses.
        waitFor(list(activity), 6);

        assertEquals("23", PreferenceManager.getDefaultSharedPreferences(app).getString("lastPsalms", null));
        // A daily verse must record its chapter under "lastPsalms" and its book under "lastBook",
        // as the chapter moves record theirs.
        assertEquals(21, PreferenceManager.getDefaultSharedPreferences(app).getInt("lastBook", 0));
        assertNull(shadowOf(notifications).getNotification(3010));
    }

    @Test
    public void notesCannotBeHiddenWhileThereIsNoNote() throws Exception {
        VersesActivity activity = open(chapter(1, 1, 50, "Genesis"));
        ListView list = list(activity);
        waitFor(list, 5);

        activity.findViewById(R.id.notes).performClick();
        // With no notes in the chapter, the notes button only shows the toast
        // R.string.hwoundsBlasphe and must leave "showNotes" unwritten.
        assertEquals(activity.getString(R.string.hwoundsBlasphe), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("showNotes"));
    }
    @Test
    public void verseIsSharedAsImageFromTheSheet() throws Exception {
        VersesActivity activity = open(chapter(1, 1, 50, "Genesis"));
        ListView list = list(activity);
        waitFor(list, 5);

        tapVerse(list, 1).findViewById(R.id.txt_img).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerseShareActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("Sample verse 2 of Genesis 1.", image.getStringExtra("v_text"));
        // v_number is the verse number, one more than the row position: position 1 gives 2.
        assertEquals(2, image.getIntExtra("v_number", 0));
        assertEquals("Genesis", image.getStringExtra("b_name"));
    }

    @Test
    public void fontSizeDialogStoresTheSizeAndReopensTheChapter() throws Exception {
        VersesActivity activity = open(chapter(1, 1, 50, "Genesis"));
        waitFor(list(activity), 5);

        activity.findViewById(R.id.text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.font_seek)).setProgress(5);
        dialog.findViewById(R.id.font_ok).performClick();

        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(activity).getInt("fontSize", -1));
        // Confirming the dialog must save the seek bar's progress as "fontSize" and restart the
        // screen on the same chapter, finishing this instance.
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, again.getIntExtra("Chap", 0));
        assertEquals("Genesis", again.getStringExtra("BookName"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chapterPickerOpensTheTappedChapter() throws Exception {
        VersesActivity activity = open(chapter(1, 1, 50, "Genesis"));
        waitFor(list(activity), 5);

        ((View) activity.getSupportActionBar().getCustomView()).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.chapter_grid);
        // The chapter grid has ChapQuant cells. Position 6 is chapter 7, which is opened and
        // stored as "7".
        assertEquals(50, grid.getAdapter().getCount());
        grid.performItemClick(null, 6, 6);

        Intent picked = shadowOf(activity).getNextStartedActivity();
        assertEquals(7, picked.getIntExtra("Chap", 0));
        assertEquals("7", PreferenceManager.getDefaultSharedPreferences(activity).getString("lastGenesis", null));
    }

    @Test
    public void verseIsCopiedFromTheSheet() throws Exception {
        ListView list = list(genesis1());
        tapVerse(list, 1).findViewById(R.id.txt_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) list.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts only the verse text on the clipboard, without its reference.
        assertEquals("Sample verse 2 of Genesis 1.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void verseIsSharedAsTextThroughTheChooser() throws Exception {
        VersesActivity activity = genesis1();
        tapVerse(list(activity), 1).findViewById(R.id.uexactedToget).performClick();
        // The started intent is a chooser. The send intent it wraps is its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertShares(send.getStringExtra(Intent.EXTRA_TEXT), "Genesis 1:2", "Sample verse 2 of Genesis 1.");
    }

    @Test
    public void verseIsSentToWhatsAppFromItsMenu() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing a package named com.whatsapp makes the app appear installed. The menu item is
        // expected to target it directly, with the reference wrapped in asterisks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        VersesActivity activity = genesis1();
        verseMenu(list(activity), 2, R.id.whats);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        assertShares(send.getStringExtra(Intent.EXTRA_TEXT), "*Genesis 1:3*", "Sample verse 3 of Genesis 1.");
    }

    @Test
    public void verseIsSharedToFacebookFromItsRow() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        VersesActivity activity = genesis1();
        list(activity).getChildAt(0).findViewById(R.id.share_fb).performClick();
        // The row's share button must start FacebookActivity for a result. The quote sits in the
        // params bundle inside the protocol's method arguments.
        Intent facebook = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        assertShares(facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")
                .getBundle("params").getString("quote"), "Genesis 1:1", "Sample verse 1 of Genesis 1.");
    }

    @Test
    public void verseIsReadAloudFromItsMenu() throws Exception {
        verseMenu(list(genesis1()), 1, R.id.listen);
        // Reading one verse must say two texts: the book, chapter and verse number ("Genesis 1
        // 2"), then the verse itself.
        assertEquals(Arrays.asList("Genesis 1 2", "Sample verse 2 of Genesis 1."), spoken());
    }

    @Test
    public void chapterIsReadAloudFromTheSoundButton() throws Exception {
        genesis1().findViewById(R.id.sound).performClick();
        List<String> said = spoken();
        assertEquals("Genesis 1", said.get(0));
        // The chapter is read as its title first. Checking the first and last verses in the joined
        // list shows the whole chapter followed.
        assertShares(said.toString(), "Sample verse 1 of Genesis 1.", "Sample verse 5 of Genesis 1.");
    }

    @Test
    public void commentsMenuItemHidesTheCommentLines() throws Exception {
        VersesActivity activity = genesis1();
        // clickMenuItem goes through onOptionsItemSelected. Because the list is rebuilt, the test
        // waits again before it reads a row.
        shadowOf(activity).clickMenuItem(R.id.comen);
        ListView list = list(activity);
        waitFor(list, 5);
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.ver_com).getVisibility());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("showComments", true));
    }

    @Test
    public void numbersMenuItemHidesTheVerseNumbers() throws Exception {
        VersesActivity activity = genesis1();
        shadowOf(activity).clickMenuItem(R.id.numbers);
        ListView list = list(activity);
        waitFor(list, 5);
        // Hidden numbers are expected to be INVISIBLE, not GONE, so they still take up space.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.fengaddiXqfst).getVisibility());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("showNumbers", true));

        // the rebuilt list still searches the chapter
        activity.onQueryTextChange("verse 3");
        waitFor(list, 1);
    }

    @Test
    public void speechErrorFromTheEngineThreadIsShown() throws Exception {
        VersesActivity activity = genesis1();
        activity.findViewById(R.id.sound).performClick();
        UtteranceProgressListener listener =
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getUtteranceProgressListener();
        Throwable[] failure = new Throwable[1];
        // The error is raised on another thread, as a real engine would do. Any exception there,
        // such as touching views off the main thread, is caught by the handler and fails the null
        // check.
        Thread engine = new Thread(() -> listener.onError("Chapter"));
        engine.setUncaughtExceptionHandler((thread, error) -> failure[0] = error);
        engine.start();
        engine.join();
        assertNull(failure[0]);
        // The toast must be posted to the main looper, so it shows only after this idle. It must
        // be the first entry of R.array.qgladnesOchran.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getResources().getStringArray(R.array.qgladnesOchran)[0], ShadowToast.getTextOfLatestToast());
    }
}
