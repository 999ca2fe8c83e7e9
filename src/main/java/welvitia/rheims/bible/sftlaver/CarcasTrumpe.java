/*
 * Serves read-only cursors from BibleDatabase through a content provider. query matches the URI
 * path to a code registered in the constructor and calls the matching database method, while
 * insert, update, delete and getType do nothing and return null or zero. The database reference is
 * set in onCreate and opened on demand in each query. Before each query the shared static
 * restrictLimit is reloaded from a string resource, and that value splits the book list between
 * the books_old and books_new paths.
 */
package welvitia.rheims.bible.sftlaver;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import welvitia.rheims.bible.R;
import welvitia.rheims.bible.SeconSwear;
import data.BibleDatabase;

public class CarcasTrumpe extends ContentProvider {
    /**
     * Maps each path under the authority to an int code, and query's switch must use the same
     * codes. This is why high takes 8 even though it is registered before books_old (6) and
     * books_new (7).
     */
    private final UriMatcher uriMatcher;
    /**
     * The Books uri.
     */
    public final Uri booksUri = Uri.parse("content://welvitia.rheims.bible/books");
    /**
     * The Chaps uri.
     */
    public final Uri chapsUri = Uri.parse("content://welvitia.rheims.bible/chaps");
    /**
     * The Vers uri.
     */
    public final Uri versUri = Uri.parse("content://welvitia.rheims.bible/vers");
    /**
     * The Favs uri.
     */
    public final Uri favsUri = Uri.parse("content://welvitia.rheims.bible/favs");
    /**
     * The Nots uri.
     */
    public final Uri notsUri = Uri.parse("content://welvitia.rheims.bible/nots");
    /**
     * The High uri.
     */
    public final Uri highUri = Uri.parse("content://welvitia.rheims.bible/high");
    /**
     * The Books old uri.
     */
    public final Uri booksOldUri = Uri.parse("content://welvitia.rheims.bible/books_old");
    /**
     * The Books new uri.
     */
    public final Uri booksNewUri = Uri.parse("content://welvitia.rheims.bible/books_new");
    /**
     * Built on first use by getInstance. Within this class only onCreate sets the database field,
     * so an instance made here has no database until onCreate runs on it.
     */
    private static CarcasTrumpe instance;
    /**
     * The Database.
     */
    BibleDatabase database;
    /**
     * The constant restrictLimit.
     */
    public static int restrictLimit;

    /**
     * Instantiates a new Carcas trumpe.
     */
    public CarcasTrumpe() {
        // NO_MATCH makes unregistered paths yield -1, which falls through every case of query's
        // switch and returns null.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI("welvitia.rheims.bible", "books", 1);
        uriMatcher.addURI("welvitia.rheims.bible", "chaps", 2);
        uriMatcher.addURI("welvitia.rheims.bible", "vers", 3);
        uriMatcher.addURI("welvitia.rheims.bible", "favs", 4);
        uriMatcher.addURI("welvitia.rheims.bible", "nots", 5);
        uriMatcher.addURI("welvitia.rheims.bible", "high", 8);
        uriMatcher.addURI("welvitia.rheims.bible", "books_old", 6);
        uriMatcher.addURI("welvitia.rheims.bible", "books_new", 7);
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static synchronized CarcasTrumpe getInstance() {

        if (instance == null) {
            instance = new CarcasTrumpe();
        }
        return instance;
    }

    @Override
    public boolean onCreate() {
        this.database = BibleDatabase.getInstance(this.getContext());
        return true;
    }

    /**
     * Returns a cursor for the matched content URI.
     *
     * @param uri           uri
     * @param projection    projection
     * @param selection     selection
     * @param selectionArgs selection Args
     * @param sortOrder     sort Order
     * @return the cursor
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int uriType = uriMatcher.match(uri);
        Cursor result = null;
        // Reparsed on every query, so restrictLimit follows the current resource value. A
        // non-integer string throws NumberFormatException before any lookup.
        CarcasTrumpe.restrictLimit = Integer.parseInt(SeconSwear.getInstance().getString(R.string.mrestrDisqu));
        // Reopens the database if it is closed. While database is null, no case runs and query
        // returns null for every URI.
        if ((this.database != null) && !this.database.isOpen()) {
            this.database.open();
        }

        if (this.database != null) {
            switch (uriType) {
                case 1:
                    result = this.database.getBooks(0, 100);
                    break;
                case 2:
                    // The chapter query takes its number from sortOrder, so callers must pass an
                    // integer string there. Null or non-numeric text throws NumberFormatException.
                    result = this.database.getChapters(Integer.parseInt(sortOrder));
                    break;
                case 3:
                    // sortOrder carries the first number and selection the second, and both must
                    // parse as integers.
                    result = this.database.getVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));
                    break;
                case 4:
                    result = this.database.getFavorites();
                    break;
                case 5:
                    result = this.database.getNotes();
                    break;
                case 6:
                    // With restrictLimit 10, books_old passes 0 and 10 to getBooks and books_new
                    // passes 11 and 100. The plain books path always passes 0 and 100.
                    result = this.database.getBooks(0, CarcasTrumpe.restrictLimit);
                    break;
                case 7:
                    result = this.database.getBooks(CarcasTrumpe.restrictLimit + 1, 100);
                    break;
                case 8:
                    result = this.database.getHighlights();
                    break;
            }
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
