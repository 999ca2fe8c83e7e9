/*
 * Tests the seeded database in two ways: through CarcasTrumpe's content URIs, using resolver and
 * CursorLoader queries, and through BibleDatabase's own methods. Writes made through the database
 * are checked again through the URI queries. For verses, the provider takes the book from
 * sortOrder and the chapter from selection, and it returns null for an unknown path. column reads
 * one string column from each cursor into a list and closes the cursor.
 */
package welvitia.rheims.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import data.BibleDatabase;
import welvitia.rheims.bible.sftlaver.CarcasTrumpe;

/** The seeded Bible database and CarcasTrumpe's URIs. */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {
    private Context context;
    private ContentResolver resolver;
    private CarcasTrumpe uris;
    private BibleDatabase database;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        uris = CarcasTrumpe.getInstance();
        database = BibleDatabase.getInstance(context);
    }

    /**
     * A null cursor fails the test and getColumnIndexOrThrow fails it on a missing column; the
     * finally block closes the cursor in both cases.
     */
    private static List<String> column(Cursor cursor, String name) {
        assertNotNull(cursor);
        List<String> values = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
            }
        } finally {
            cursor.close();
        }
        return values;
    }

    /** Loaders ask the provider for books, chapters (book in sortOrder) and verses (chapter in selection). */
    @Test
    public void loaderQueriesReadTheSeededBible() {
        List<String> books = column(new CursorLoader(context, uris.booksUri, null, null, null, null).loadInBackground(), "nombre");
        // 73 books in total, which matches the 46 old plus 27 new counted in the split test.
        assertEquals(73, books.size());
        assertEquals("Genesis", books.get(0));
        assertEquals("Revelation", books.get(72));

        // sortOrder "1" selects Genesis, whose 50 chapters come back as the strings "1" to "50".
        List<String> chapters = column(new CursorLoader(context, uris.chapsUri, null, null, null, "1").loadInBackground(), "capitulo");
        assertEquals(50, chapters.size());
        assertEquals("50", chapters.get(49));

        // Selection "1" is the chapter and sortOrder "1" is the book; the seed holds five verses
        // for Genesis 1, and index 1 is verse 2.
        Cursor verses = new CursorLoader(context, uris.versUri, null, "1", null, "1").loadInBackground();
        List<String> texts = column(verses, "texto");
        assertEquals(5, texts.size());
        assertEquals("Sample verse 2 of Genesis 1.", texts.get(1));
        // Book 50 chapter 3 is John 3 in this seed, the fourth book after the 46 old ones.
        assertEquals("Sample verse 1 of John 3.",
                column(resolver.query(uris.versUri, null, "3", null, "50"), "texto").get(0));

        // An unknown path gives a null cursor rather than an empty one.
        assertNull(resolver.query(Uri.parse("content://welvitia.rheims.bible/psalms"), null, null, null, null));
    }

    /** books_old and books_new split the canon at the string resource: 46 + 27 books. */
    @Test
    public void oldAndNewTestamentSplitAtTheLastOldBook() {
        int lastOld = Integer.parseInt(context.getString(R.string.mrestrDisqu));
        // The two resources must hold the same number, and the old-testament list must end at that
        // id.
        assertEquals(lastOld, Integer.parseInt(context.getString(R.string.last_nt_book)));

        List<String> oldIds = column(resolver.query(uris.booksOldUri, null, null, null, null), "_id");
        List<String> newNames = column(resolver.query(uris.booksNewUri, null, null, null, null), "nombre");
        assertEquals(46, oldIds.size());
        assertEquals(String.valueOf(lastOld), oldIds.get(oldIds.size() - 1));
        assertEquals(27, newNames.size());
        assertEquals("Matthew", newNames.get(0));
    }

    /** toggleFavorite adds (true) then removes (false), and the favs URI follows. */
    @Test
    public void toggleFavoriteAddsThenRemoves() {
        // toggleFavorite returns the verse's new state: true when it was added, false when it was
        // removed.
        String id = column(database.getVerses(21, 23), "_id").get(2);
        assertTrue(database.toggleFavorite(id));
        assertTrue(database.isFavorite(id));
        // The favs URI lists exactly this verse's _id, so favourites are keyed by verse _id.
        assertEquals(List.of(id), column(resolver.query(uris.favsUri, null, null, null, null), "_id"));

        assertFalse(database.toggleFavorite(id));
        assertFalse(database.isFavorite(id));
        assertTrue(column(resolver.query(uris.favsUri, null, null, null, null), "_id").isEmpty());
    }

    /** A colour marks, another colour replaces it, the same colour again or 0 unmarks. */
    @Test
    public void markRules() {
        String id = column(database.getVerses(1, 1), "_id").get(0);
        // Any non-zero value marks a verse; 1 is set first only so the test can show that a
        // different colour replaces it.
        int blue = 0xFF90CAF9;
        assertTrue(database.setMark(id, 1));
        assertTrue(database.isMarked(id));
        assertTrue(database.setMark(id, blue));
        // The colour is stored as a signed int, so 0xFF90CAF9 reads back as "-7288071".
        assertEquals(List.of(String.valueOf(blue)), column(resolver.query(uris.highUri, null, null, null, null), "mark"));

        // The same colour again returns false and unmarks, so setMark's result is the marked state
        // after the call.
        assertFalse(database.setMark(id, blue));
        assertFalse(database.isMarked(id));
        assertTrue(database.setMark(id, blue));
        // 0 unmarks whatever colour is currently set.
        assertFalse(database.setMark(id, 0));
        assertTrue(column(resolver.query(uris.highUri, null, null, null, null), "_id").isEmpty());
    }

    /** A saved note lists under nots; an empty note removes it. */
    @Test
    public void savedNoteIsListedUntilCleared() {
        String id = column(database.getVerses(47, 5), "_id").get(0);
        assertTrue(database.saveNote(id, "My note"));
        assertEquals(List.of("My note"), column(resolver.query(uris.notsUri, null, null, null, null), "notas"));
        // Saving an empty note still returns true, but the verse drops out of the notes list.
        assertTrue(database.saveNote(id, ""));
        assertTrue(column(resolver.query(uris.notsUri, null, null, null, null), "_id").isEmpty());
    }

    /** The study lines of Genesis 1, the user's note by book number, and the random verse's column order. */
    @Test
    public void studyLinesAndRandomVerse() {
        // The study-line getters take the number that getBookNumber returns, not the raw book id.
        int book = database.getBookNumber(1);
        assertNotNull(database.getHeader(book, 1, 1));
        assertNotNull(database.getComment(book, 1, 3));
        // There is no note for verse 2 yet; saving one on id index 1 of Genesis 1 makes it appear
        // here, which confirms that index 1 is verse 2.
        assertNull(database.getNote(book, 1, 2));
        database.saveNote(column(database.getVerses(1, 1), "_id").get(1), "My note");
        assertEquals("My note", database.getNote(book, 1, 2));
        // Genesis 2 has no comment in the seed, and the getter returns null rather than an empty
        // string.
        assertNull(database.getComment(book, 2, 1));

        ArrayList<String> random = database.getRandomVerse();
        int bookId = Integer.parseInt(random.get(1));
        assertEquals(database.getBookName(bookId), random.get(3));
        // Seeded texts end with the book name and chapter, as in "Sample verse 1 of John 3.",
        // which also checks that slot 3 is the book name and slot 2 is the chapter.
        assertTrue(random.get(4).endsWith(random.get(3) + " " + random.get(2) + "."));
    }
}
