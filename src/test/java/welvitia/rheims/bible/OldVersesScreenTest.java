/*
 * Drives the older verse list through Robolectric against the seeded Bible data. Each test opens
 * the screen with the four extras that open builds, then calls waitForLoad to pump the main looper
 * until the list's cursor arrives, and only then reads rows. Rows are inflated straight from the
 * header-wrapped adapter, so position 0 is the chapter title and verse rows start at 1. The tests
 * cover row text and visibility, a colour mark written back to the database, and stepping back
 * from a first chapter into the previous book.
 */
package welvitia.rheims.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import data.BibleDatabase;

/** The older verses screen (welvitia.rheims.bible.VersesActivity) on the seeded Bible. */
@RunWith(RobolectricTestRunner.class)
public class OldVersesScreenTest {

    /**
     * The extra keys Book, Chap, ChapQuant and BookName are the ones the screen reads. setup()
     * runs create, start and resume, so the list and its loader exist when the activity is
     * returned.
     */
    private static VersesActivity open(int book, int chapter, int chapterCount, String bookName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VersesActivity.class);
        intent.putExtra("Book", book);
        intent.putExtra("Chap", chapter);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        return Robolectric.buildActivity(VersesActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the loader has handed the list a cursor. */
    private static CursorAdapter waitForLoad(ListView list) throws InterruptedException {
        // The list carries a title header, so its adapter is a HeaderViewListAdapter and the
        // loader fills the CursorAdapter wrapped inside it. That adapter is fetched once and then
        // polled on every pass.
        CursorAdapter rows = (CursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The load is delivered off the main thread, so a single idle may not be enough. The loop
        // idles the looper and sleeps 10 ms between passes, for at most ten seconds of wall-clock
        // time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (rows.getCursor() != null) {
                return rows;
            }
            Thread.sleep(10);
        }
        // The test fails with a clear message instead of hanging when no cursor ever arrives.
        throw new AssertionError("the loader delivered nothing");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void chapterOpensWithItsVersesAndStudyLines() throws Exception {
        VersesActivity activity = open(1, 1, 50, "Genesis");
        ListView list = activity.findViewById(android.R.id.list);

        // getCount is the cursor's row count and excludes the header, so 5 rows are expected for
        // seeded Genesis 1.
        assertEquals(5, waitForLoad(list).getCount());
        // Position 0 is the chapter title; position 1 is verse 1.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("1", text(row, R.id.ver_numero));
        assertEquals("Sample verse 1 of Genesis 1.", text(row, R.id.ver_texto));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ver_head).getVisibility());
        assertEquals("Sample heading before the first verse", text(row, R.id.ver_head));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ver_com).getVisibility());
        assertEquals("Sample comment on the first verse.", text(row, R.id.ver_com));
        // Unlike the heading and comment lines, the note line is expected to be hidden for this
        // verse.
        assertEquals(View.GONE, row.findViewById(R.id.ver_nota).getVisibility());
    }

    @Test
    public void tappedVerseIsMarkedWithTheColourPickedInTheSheet() throws Exception {
        VersesActivity activity = open(1, 1, 50, "Genesis");
        ListView list = activity.findViewById(android.R.id.list);
        waitForLoad(list);
        // Position 2 is verse 2 because of the header. Its ver_id view holds the database _id that
        // the test later uses to find the same row again.
        View row = list.getAdapter().getView(2, null, list);
        String verseId = text(row, R.id.ver_id);

        // performItemClick goes through the list's item-click listener, which is expected to show
        // the colour sheet as a dialog. ShadowDialog returns the most recently shown dialog.
        list.performItemClick(row, 2, list.getAdapter().getItemId(2));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet);
        sheet.findViewById(R.id.orange).performClick();

        // The stored mark is compared with the resolved colour int, not the resource id, so the
        // expected value is resolved through ContextCompat.
        int orange = ContextCompat.getColor(activity, R.color.xjebusiteRestored);
        Cursor verses = BibleDatabase.getInstance(activity).getVerses(1, 1);
        // mark starts at -1 and stays there if no row matches verseId, which makes the final
        // assertion fail.
        int mark = -1;
        while (verses.moveToNext()) {
            if (verses.getString(verses.getColumnIndexOrThrow("_id")).equals(verseId)) {
                mark = verses.getInt(verses.getColumnIndexOrThrow("mark"));
            }
        }
        verses.close();
        assertEquals(orange, mark);
    }

    @Test
    public void previousFromTheFirstChapterOpensTheLastChapterOfTheBookBefore() throws Exception {
        // Exodus is book 2, and chapter 1 has no chapter before it, so prev has to cross into book
        // 1.
        VersesActivity activity = open(2, 1, 40, "Exodus");
        waitForLoad((ListView) activity.findViewById(android.R.id.list));

        activity.findViewById(R.id.prev).performClick();

        // getNextStartedActivity returns the intent the prev button started. The expected extras
        // describe Genesis chapter 50 of 50, the last chapter of book 1.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VersesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Book", 0));
        assertEquals(50, next.getIntExtra("Chap", 0));
        assertEquals(50, next.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", next.getStringExtra("BookName"));
        // The key is "last" followed by the book name, and it is expected to hold the chapter just
        // opened as a string, "50".
        assertEquals("50", PreferenceManager.getDefaultSharedPreferences(activity).getString("lastGenesis", null));
    }
}
