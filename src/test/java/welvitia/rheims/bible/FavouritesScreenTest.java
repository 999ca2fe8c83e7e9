/*
 * Robolectric tests for the favourites screens (TrustMacedon and FavoritesActivity) and the
 * highlights screen (MdotpJohanan), run against the seeded Bible database. Each test first changes
 * the database through toggleFavorite, setMark or saveNote, then builds the activity, so the
 * activity's first query already sees the change. waitForLoad runs the main looper until a loader
 * cursor arrives, and rows unwraps the header-wrapped adapter to read that cursor. pick stands in
 * for a long press on the first row followed by a tap on a menu item. After a menu action, each
 * test passes the previous cursor to waitForLoad so that only a reloaded cursor ends the wait.
 */
package welvitia.rheims.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import data.BibleDatabase;
import welvitia.rheims.bible.hyssoparadis.MdotpJohanan;
import welvitia.rheims.bible.hyssoparadis.TrustMacedon;

/** Favourites (TrustMacedon, FavoritesActivity) and highlighted verses (MdotpJohanan) on the seeded Bible. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesScreenTest {
    /**
     * Taken from BibleDatabase.getInstance on the test application. The tests and the activities
     * therefore use the same database, and a change made here shows in what the screens load.
     */
    private BibleDatabase database;
    /** The _id of the seeded verses Genesis 1:2 and Genesis 1:5. */
    private String GEN_1_2;
    private String GEN_1_5;

    @Before
    public void setUp() {
        database = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The _ids are looked up at run time, so the tests do not depend on how the seeding
        // assigns ids.
        GEN_1_2 = idOfGenesis1(2);
        GEN_1_5 = idOfGenesis1(5);
    }

    /**
     * Walks the verses of book 1, chapter 1, and returns the _id of the row whose numero column
     * equals verse. The finally block closes the cursor even when the method returns from inside
     * the loop. If no row matches, it throws AssertionError, so a change to the seed fails setUp
     * with a clear message.
     */
    private String idOfGenesis1(int verse) {
        Cursor cursor = database.getVerses(1, 1);
        try {
            while (cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndexOrThrow("numero")) == verse) {
                    return cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                }
            }
        } finally {
            cursor.close();
        }
        throw new AssertionError("Genesis 1:" + verse + " is not seeded");
    }

    /**
     * The screens add a title header, so ListView wraps the adapter in a HeaderViewListAdapter.
     * This method unwraps it to reach the CursorAdapter and its cursor. On a list without a
     * header, the cast throws ClassCastException.
     */
    private static CursorAdapter rows(ListView list) {
        return (CursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Runs the main looper until the list's loader has delivered a cursor other than {@code old}. */
    private static CursorAdapter waitForLoad(ListView list, Cursor old) throws InterruptedException {
        // The deadline is 10 seconds of wall-clock time. Each round idles the main looper so that
        // posted loader results are delivered, then sleeps 10 ms so the background query can make
        // progress.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Cursor cursor = rows(list).getCursor();
            // The cursor is compared by identity. Passing null accepts the first load. Passing the
            // cursor from before an action means only the reload that follows the action ends the
            // wait.
            if (cursor != null && cursor != old) {
                return rows(list);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the loader delivered nothing");
    }

    /** The row of the first verse (list position 1, after the title header). */
    private static View firstRow(ListView list) {
        // Passing a null convertView makes the adapter inflate and bind a new row, so each call
        // reflects the current cursor.
        return list.getAdapter().getView(1, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Picks an item of the row's context menu, as a long press and tap on the item would. */
    private static boolean pick(Activity activity, ListView list, View row, int itemId) {
        // Position 1 and the wrapped adapter's id for that position describe the first verse row.
        // HeaderViewListAdapter forwards the id to the CursorAdapter, which takes it from the _id
        // column.
        final ContextMenu.ContextMenuInfo info =
                new AdapterView.AdapterContextMenuInfo(row, 1, list.getAdapter().getItemId(1));
        // The activity finds the target row through the item's getMenuInfo, so RoboMenuItem is
        // subclassed to return the prepared info. The boolean result is the activity's "handled"
        // answer, which the tests assert to be true.
        return activity.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    @Test
    public void favouritesListShowsTheFavouritedVerse() throws Exception {
        // The favourite is set before the activity is built, so the first load already includes
        // it.
        database.toggleFavorite(GEN_1_2);
        TrustMacedon activity = Robolectric.buildActivity(TrustMacedon.class).setup().get();
        ListView list = activity.findViewById(R.id.gdweltVarianc);

        // A count of exactly 1 relies on each test starting with no favourites, which
        // emptyFavouritesSayThereAreNone also assumes.
        assertEquals(1, waitForLoad(list, null).getCount());
        View row = firstRow(list);
        assertEquals("Genesis", text(row, R.id.ver_book));
        // The chapter view shows the chapter number with its colon, here "1:".
        assertEquals("1:", text(row, R.id.umanasCitie));
        assertEquals("2", text(row, R.id.wgivingDesola));
        assertEquals("Sample verse 2 of Genesis 1.", text(row, R.id.lkindreBeyon));
    }

    @Test
    public void favouriteRemovedFromTheRowMenuLeavesTheList() throws Exception {
        database.toggleFavorite(GEN_1_2);
        TrustMacedon activity = Robolectric.buildActivity(TrustMacedon.class).setup().get();
        ListView list = activity.findViewById(R.id.gdweltVarianc);
        // Kept so that the wait after the menu action can tell the reloaded cursor apart from this
        // one.
        Cursor before = waitForLoad(list, null).getCursor();

        // On the favourites screen, the fav item of a favourited verse removes it from the
        // favourites.
        assertTrue(pick(activity, list, firstRow(list), R.id.fav));

        assertFalse(database.isFavorite(GEN_1_2));
        // Waiting for a cursor other than before proves the list reloaded by itself after the
        // removal.
        assertEquals(0, waitForLoad(list, before).getCount());
    }

    @Test
    public void emptyFavouritesSayThereAreNone() throws Exception {
        TrustMacedon activity = Robolectric.buildActivity(TrustMacedon.class).setup().get();

        assertEquals(0, waitForLoad((ListView) activity.findViewById(R.id.gdweltVarianc), null).getCount());
        // An empty first load also shows the yhatitaGoodma string as a toast.
        assertEquals(activity.getString(R.string.yhatitaGoodma), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAFavouriteOpensItsChapterAtTheVerse() throws Exception {
        database.toggleFavorite(GEN_1_2);
        TrustMacedon activity = Robolectric.buildActivity(TrustMacedon.class).setup().get();
        ListView list = activity.findViewById(R.id.gdweltVarianc);
        waitForLoad(list, null);

        // The click goes to the row view itself, not through ListView.performItemClick, so this
        // passes only if the adapter gives the row its own click listener.
        firstRow(list).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(welvitia.rheims.bible.ui.VersesActivity.class.getName(), started.getComponent().getClassName());
        // The defaults of 0 cannot match, so each assertion proves that the extra was put.
        assertEquals(1, started.getIntExtra("Book", 0));
        assertEquals(1, started.getIntExtra("Chap", 0));
        assertEquals(2, started.getIntExtra("Ver", 0));
        assertEquals("Genesis", started.getStringExtra("BookName"));
    }

    /** The colour sheet of the favourites screen stores a marker that the highlights screen paints in that colour. */
    @Test
    public void verseMarkedBlueOnFavouritesIsListedBlueOnHighlights() throws Exception {
        database.toggleFavorite(GEN_1_5);
        TrustMacedon favourites = Robolectric.buildActivity(TrustMacedon.class).setup().get();
        ListView favList = favourites.findViewById(R.id.gdweltVarianc);
        waitForLoad(favList, null);
        View favRow = firstRow(favList);
        // the mark item of an unmarked verse opens the colour sheet; its blue button marks the verse
        assertTrue(pick(favourites, favList, favRow, R.id.mark));
        // A bare View with the blue id is passed to qmyrtleOursel, as a tap on the sheet's blue
        // button would pass its button.
        View blue = new View(favourites);
        blue.setId(R.id.blue);
        favourites.qmyrtleOursel(blue);
        assertTrue(database.isMarked(GEN_1_5));

        // The highlights screen is built only after the mark is stored, so its first load includes
        // verse 1:5.
        MdotpJohanan highlights = Robolectric.buildActivity(MdotpJohanan.class).setup().get();
        ListView list = highlights.findViewById(R.id.gdweltVarianc);
        assertEquals(1, waitForLoad(list, null).getCount());
        View row = firstRow(list);
        assertEquals("Genesis", text(row, R.id.ver_book));
        assertEquals("1:", text(row, R.id.umanasCitie));
        assertEquals("5", text(row, R.id.wgivingDesola));
        // The row's background must be a ColorDrawable whose colour is the mark_blue resource.
        assertEquals(ContextCompat.getColor(highlights, R.color.mark_blue),
                ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void clearingTheMarkFromTheRowMenuLeavesTheHighlights() throws Exception {
        // The mark is stored directly with the code getMarkCode gives for "SoftGreen", so no
        // colour sheet is involved.
        database.setMark(GEN_1_5, AppHelper.INSTANCE.getMarkCode("SoftGreen"));
        MdotpJohanan activity = Robolectric.buildActivity(MdotpJohanan.class).setup().get();
        ListView list = activity.findViewById(R.id.gdweltVarianc);
        Cursor before = waitForLoad(list, null).getCursor();

        // For a verse that is already marked, the mark item clears the mark, whereas for an
        // unmarked verse it opens the sheet.
        assertTrue(pick(activity, list, firstRow(list), R.id.mark));

        assertFalse(database.isMarked(GEN_1_5));
        assertEquals(0, waitForLoad(list, before).getCount());
    }

    /** A highlights row that showed a note and is reused for a verse without one shows no note. */
    @Test
    public void reusedHighlightsRowDropsTheNoteOfItsLastVerse() throws Exception {
        // Both verses are marked, but only 1:2 gets a note, so the two rows differ only in the
        // note.
        database.setMark(GEN_1_2, AppHelper.INSTANCE.getMarkCode("SoftPink"));
        database.setMark(GEN_1_5, AppHelper.INSTANCE.getMarkCode("SoftPink"));
        database.saveNote(GEN_1_2, "Light before the sun");
        MdotpJohanan activity = Robolectric.buildActivity(MdotpJohanan.class).setup().get();
        ListView list = activity.findViewById(R.id.gdweltVarianc);
        waitForLoad(list, null);

        View row = firstRow(list);
        assertEquals("Light before the sun", text(row, R.id.ver_nota));
        // The row of 1:2 is passed back as convertView for position 2 (verse 1:5). Unless binding
        // clears the note view, the recycled row would keep "Light before the sun".
        list.getAdapter().getView(2, row, list);
        assertEquals("", text(row, R.id.ver_nota));
    }

    /** The highlights row menu's favourite item adds the verse to the favourites. */
    @Test
    public void favouriteFromTheHighlightsRowMenuIsStored() throws Exception {
        database.setMark(GEN_1_5, AppHelper.INSTANCE.getMarkCode("SoftPink"));
        MdotpJohanan activity = Robolectric.buildActivity(MdotpJohanan.class).setup().get();
        ListView list = activity.findViewById(R.id.gdweltVarianc);
        waitForLoad(list, null);

        assertTrue(pick(activity, list, firstRow(list), R.id.fav));

        assertTrue(database.isFavorite(GEN_1_5));
        // Adding the favourite also shows the lfootmServi string as a toast.
        assertEquals(activity.getString(R.string.lfootmServi), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readableFavouritesScreenListsTheFavourite() throws Exception {
        database.toggleFavorite(GEN_1_2);
        // This screen uses its own list and row ids, but the same helpers work because its list
        // also has a header in front of a CursorAdapter.
        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.versiculosList);

        assertEquals(1, waitForLoad(list, null).getCount());
        View row = firstRow(list);
        assertEquals("Genesis", text(row, R.id.ver_book));
        assertEquals("1:", text(row, R.id.ver_chap));
        assertEquals("2", text(row, R.id.ver_num));
        assertEquals("Sample verse 2 of Genesis 1.", text(row, R.id.ver_texto));
    }
}
