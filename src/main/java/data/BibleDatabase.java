/*
 * Puts the app's SQLite database behind the query and update methods the screens call. A static
 * Helper opens the database for every instance and is replaced only when the context changes. On
 * first open it creates the schema by running the statements of the seed asset, then stores the
 * book count in preferences. Reads go through queryString, which returns the first column of the
 * first row as text, and the typed helpers parse that. Writes change one verse row at a time,
 * keyed by its _id, through setVerse or saveNote.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The Bible database: books, verses (with the user's marks, favourites and notes) and the study
 * lines (headings, comments, cross references, strongs). Created from assets/bible.sql.
 * All instances share one SQLiteOpenHelper; close() only releases this instance's handle.
 */
public class BibleDatabase {
    /** Database file name. */
    public static final String DATABASE_NAME = "bible.db";
    /** Schema version. */
    public static final int DATABASE_VERSION = 1;
    /** Asset holding the schema and the seed. */
    public static final String SEED_ASSET = "bible.sql";

    /**
     * One column list for every verse query, so cursors from getVerses, searchVerses,
     * getFavorites, getNotes and getHighlights have the same columns in the same order and can
     * feed the same adapters.
     */
    private static final String VERSE_COLUMNS = "_id, numero, texto, capitulo, libro, mark, bis, notas, date";

    /**
     * Shared by all instances; helper(Context) replaces it when it is called with a different
     * context.
     */
    private static Helper helper;
    private static BibleDatabase instance;

    private final Context context;
    /**
     * Null until open() and again after close(). db() reopens it on demand, so a query made after
     * close() still works.
     */
    private SQLiteDatabase db;

    /**
     * Instantiates a new Bible database handle; call open() before use.
     *
     * @param context the context
     */
    public BibleDatabase(Context context) {
        this.context = appContext(context);
    }

    private static Context appContext(Context context) {
        // Holds the application context rather than the given one when there is one, so a handle
        // does not keep an activity alive.
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The shared, opened instance.
     *
     * @param context the context
     * @return the instance
     */
    public static synchronized BibleDatabase getInstance(Context context) {
        // Compared by reference, so only a different application context makes a new instance. The
        // same context always gets the existing instance, reopened if close() cleared its handle.
        if (instance == null || instance.context != appContext(context)) {
            instance = new BibleDatabase(context);
        }
        if (!instance.isOpen()) {
            instance.open();
        }
        return instance;
    }

    private static synchronized Helper helper(Context context) {
        // One helper per application; a new application (as in each test) gets its own.
        if (helper == null || helper.context != context) {
            helper = new Helper(context);
        }
        return helper;
    }

    /**
     * Opens the database, creating and seeding it the first time.
     *
     * @return this
     */
    public BibleDatabase open() {
        // The first call runs Helper.onCreate (or onUpgrade), so the first open() reads the whole
        // seed script. SQLiteOpenHelper returns its cached connection to later callers, so every
        // handle shares one connection.
        db = helper(context).getWritableDatabase();
        return this;
    }

    /** Releases this handle. The shared connection stays open for the other handles. */
    public void close() {
        db = null;
    }

    /**
     * Is open boolean.
     *
     * @return true when this handle can be queried
     */
    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    private SQLiteDatabase db() {
        // Every query goes through here, so a closed handle reopens itself instead of failing with
        // a NullPointerException.
        if (!isOpen()) {
            open();
        }
        return db;
    }

    // ---- books ----

    /**
     * Books with _id from..to (inclusive), columns _id, nombre, numero, capitulos.
     */
    public Cursor getBooks(int from, int to) {
        // Both bounds are inclusive: getBooks(3, 5) returns the books with _id 3, 4 and 5, and
        // from greater than to returns an empty cursor.
        return db().rawQuery("SELECT _id, nombre, numero, capitulos FROM books WHERE _id >= ? AND _id <= ? ORDER BY _id",
                new String[]{String.valueOf(from), String.valueOf(to)});
    }

    /**
     * Chapters of a book, one row each: _id (first verse id of the chapter), capitulo, libro.
     */
    public Cursor getChapters(int book) {
        // Grouping by capitulo gives one row per chapter. MIN(_id) provides the _id column a
        // CursorAdapter requires, and it is unique per row because each verse _id belongs to one
        // chapter.
        return db().rawQuery("SELECT MIN(_id) AS _id, capitulo, libro FROM verses WHERE libro = ? GROUP BY capitulo ORDER BY capitulo",
                new String[]{String.valueOf(book)});
    }

    /** Verses of a chapter in order. */
    public Cursor getVerses(int book, int chapter) {
        return db().rawQuery("SELECT " + VERSE_COLUMNS + " FROM verses WHERE libro = ? AND capitulo = ? ORDER BY numero",
                new String[]{String.valueOf(book), String.valueOf(chapter)});
    }

    /** Verses of a chapter whose text contains the given words. */
    public Cursor searchVerses(int book, int chapter, String text) {
        // The text is wrapped in % and matched as one substring, so "in the" matches only those
        // words in that order, and an empty text matches every verse of the chapter.
        return db().rawQuery("SELECT " + VERSE_COLUMNS + " FROM verses WHERE libro = ? AND capitulo = ? AND texto LIKE ? ORDER BY numero",
                new String[]{String.valueOf(book), String.valueOf(chapter), "%" + text + "%"});
    }

    /** Favourite verses. */
    public Cursor getFavorites() {
        return db().rawQuery("SELECT " + VERSE_COLUMNS + " FROM verses WHERE fav = 1 ORDER BY libro, capitulo, numero", null);
    }

    /** Verses that carry a user note, newest first. */
    public Cursor getNotes() {
        // An empty string counts as no note, like the null saveNote stores for a blank note. Rows
        // with the same date fall back to _id order.
        return db().rawQuery("SELECT " + VERSE_COLUMNS + " FROM verses WHERE notas IS NOT NULL AND notas <> '' ORDER BY date DESC, _id", null);
    }

    /** Highlighted (marked) verses. */
    public Cursor getHighlights() {
        // mark holds 1 or an ARGB colour, and colours with a high alpha byte are negative ints, so
        // the test is <> 0 rather than > 0.
        return db().rawQuery("SELECT " + VERSE_COLUMNS + " FROM verses WHERE mark <> 0 ORDER BY libro, capitulo, numero", null);
    }

    /** The first column of the query's first row, or null when there is none. */
    private String queryString(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            // Reads the first column as a string whatever its SQL type, so numeric columns come
            // back as text for the callers to parse. An SQL NULL in that column also gives null.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            // Closed in finally so the cursor is released even when moveToFirst or getString
            // throws.
            c.close();
        }
    }

    private String bookString(String column, int book) {
        return queryString("SELECT " + column + " FROM books WHERE _id = ?", String.valueOf(book));
    }

    private int bookInt(String column, int book) {
        String value = bookString(column, book);
        // A book with no row reads as 0; a value that is not a number throws
        // NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }

    /** Name of the book with this _id. */
    public String getBookName(int book) {
        return bookString("nombre", book);
    }

    /** Book number (key of the study lines) of the book with this _id. */
    public int getBookNumber(int book) {
        return bookInt("numero", book);
    }

    /** Number of chapters of the book with this _id. */
    public int getChapterCount(int book) {
        return bookInt("capitulos", book);
    }

    // ---- study lines ----

    private String studyLine(String kind, int book, int chapter, int verse) {
        // One study table holds every kind of line, told apart by kind. When several rows share
        // the same key, only the first row the query returns is used.
        return queryString("SELECT texto FROM study WHERE kind = ? AND libro = ? AND capitulo = ? AND numero = ?",
                kind, String.valueOf(book), String.valueOf(chapter), String.valueOf(verse));
    }

    /** Heading above a verse, or null. */
    public String getHeader(int book, int chapter, int verse) {
        return studyLine("heading", book, chapter, verse);
    }

    /** Comment on a verse, or null. */
    public String getComment(int book, int chapter, int verse) {
        return studyLine("comment", book, chapter, verse);
    }

    /** The user's note on a verse (what getVerseNote reads), by book number; null when there is none. */
    public String getNote(int book, int chapter, int verse) {
        // The join finds the verse by b.numero, the book number, while getVerseNote finds it by
        // the verses _id. A book number or verse with no row gives null.
        return queryString("SELECT v.notas FROM verses v JOIN books b ON b._id = v.libro WHERE b.numero = ? AND v.capitulo = ? AND v.numero = ?",
                String.valueOf(book), String.valueOf(chapter), String.valueOf(verse));
    }

    /** Cross references of a verse, or null. */
    public String getCrossReference(int book, int chapter, int verse) {
        return studyLine("xref", book, chapter, verse);
    }

    /** Strong's numbers of a verse (parts separated by '|'), or null. */
    public String getStrongs(int book, int chapter, int verse) {
        return studyLine("strongs", book, chapter, verse);
    }

    // ---- random verse ----

    /**
     * A random verse: 0 verse number, 1 book id, 2 chapter, 3 book name, 4 text. Empty if none.
     */
    public ArrayList<String> getRandomVerse() {
        ArrayList<String> result = new ArrayList<>();
        // ORDER BY RANDOM() draws a value for every joined row before taking one, so each call
        // reads the whole verses table.
        Cursor c = db().rawQuery("SELECT v.numero, v.libro, v.capitulo, b.nombre, v.texto FROM verses v JOIN books b ON b._id = v.libro ORDER BY RANDOM() LIMIT 1", null);
        try {
            if (c.moveToFirst()) {
                // Five columns in the order of the SELECT, all read as strings. A verse with no
                // matching book row is left out by the join.
                for (int i = 0; i < 5; i++) {
                    result.add(c.getString(i));
                }
            }
        } finally {
            c.close();
        }
        return result;
    }

    // ---- favourites and marks ----

    private int verseInt(String column, String id) {
        String value = queryString("SELECT " + column + " FROM verses WHERE _id = ?", id);
        // An unknown _id reads as 0, so isFavorite and isMarked are both false for it.
        return value == null ? 0 : Integer.parseInt(value);
    }

    private void setVerse(String id, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Updates by _id only; an unknown id changes no row and raises no error.
        db().update("verses", values, "_id = ?", new String[]{id});
    }

    /** True when the verse with this _id is a favourite. */
    public boolean isFavorite(String id) {
        return verseInt("fav", id) == 1;
    }

    /** Adds or removes the favourite; true when it was added. */
    public boolean toggleFavorite(String id) {
        // Example: fav 0 means add is true, so 1 is written and true returned; the next call reads
        // 1, writes 0 and returns false.
        boolean add = !isFavorite(id);
        setVerse(id, "fav", add ? 1 : 0);
        return add;
    }

    /** Same as toggleFavorite. */
    public boolean toggleFavorite(int id) {
        return toggleFavorite(String.valueOf(id));
    }

    /** True when the verse carries a mark (any value but 0). */
    public boolean isMarked(String id) {
        return verseInt("mark", id) != 0;
    }

    /**
     * Marks a verse: 0 unmarks, 1 the default colour, else the ARGB colour. Choosing the colour the
     * verse already has unmarks it. True when the verse is marked afterwards.
     */
    public boolean setMark(String id, int mark) {
        // Example: with mark 1, setMark(id, 1) writes 0 and returns false; with mark 1,
        // setMark(id, c) for another colour c writes c and returns true. setMark(id, 0) always
        // writes 0 and returns false.
        int value = verseInt("mark", id) == mark ? 0 : mark;
        setVerse(id, "mark", value);
        return value != 0;
    }

    // ---- user notes ----

    /** The user's note on the verse with this _id, or null. */
    public String getVerseNote(String id) {
        return queryString("SELECT notas FROM verses WHERE _id = ?", id);
    }

    /** Same as getVerseNote. */
    public String getVerseNote(int id) {
        return getVerseNote(String.valueOf(id));
    }

    /** Saves the user's note on a verse with today's date; an empty note removes it. True when stored. */
    public boolean saveNote(String id, String note) {
        ContentValues values = new ContentValues();
        // Text of only whitespace counts as empty and clears both notas and date, so getNotes no
        // longer lists the verse.
        if (note == null || note.trim().isEmpty()) {
            values.putNull("notas");
            values.putNull("date");
        } else {
            values.put("notas", note);
            // Year-first digits in Locale.US make the stored text sort in time order for getNotes'
            // ORDER BY date DESC. The time is the device's local time.
            values.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        }
        // update returns the number of matched rows, so an unknown _id gives false, while clearing
        // a verse that had no note still gives true because its row exists.
        return db().update("verses", values, "_id = ?", new String[]{id}) > 0;
    }

    /** Same as saveNote. */
    public boolean saveNote(int id, String note) {
        return saveNote(String.valueOf(id), note);
    }

    /** Removes the user's note on a verse. */
    public boolean deleteNote(String id) {
        // Goes through saveNote's null branch, so date is cleared along with the note.
        return saveNote(id, null);
    }

    // ---- creation ----

    private static class Helper extends SQLiteOpenHelper {
        /**
         * Compared in helper(Context), and used by onCreate to open the seed asset and to write
         * the preference.
         */
        private final Context context;

        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            try {
                // SQLiteOpenHelper calls onCreate inside a transaction, so a failure partway
                // through the script rolls back every statement already run and the next open()
                // starts again.
                runScript(database, context.getAssets().open(SEED_ASSET));
                // The verses screens cross from book to book up to "bookTotal".
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putInt("bookTotal", (int) DatabaseUtils.queryNumEntries(database, "books")).apply();
            } catch (IOException e) {
                // Rethrown unchecked because onCreate cannot declare IOException; it ends the
                // open() call that triggered creation.
                throw new IllegalStateException("Cannot read assets/" + SEED_ASSET, e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // The user's marks, favourites and notes live in the verses table, so dropping it
            // loses them along with the seed.
            for (String table : new String[]{"books", "verses", "study"}) {
                database.execSQL("DROP TABLE IF EXISTS " + table);
            }
            onCreate(database);
        }

        /** Runs the statements of the script, each ending with ';' at the end of a line. */
        static void runScript(SQLiteDatabase database, InputStream in) throws IOException {
            // Decoding as UTF-8 keeps non-ASCII names and text intact whatever the platform's
            // default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            StringBuilder statement = new StringBuilder();
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    String trimmed = line.trim();
                    // Blank lines and lines that start with -- are skipped whole; a -- later in a
                    // line is kept and passed to SQLite.
                    if (trimmed.isEmpty() || trimmed.startsWith("--")) {
                        continue;
                    }
                    // The untrimmed line is appended with its newline, so a statement spread over
                    // several lines keeps its layout.
                    statement.append(line).append('\n');
                    // A statement runs once a line ends with ';': a three-line INSERT ending in
                    // ");" runs after its third line is read. Text left after the last ';' is
                    // never executed.
                    if (trimmed.endsWith(";")) {
                        database.execSQL(statement.toString());
                        statement.setLength(0);
                    }
                }
            } finally {
                // Closing the reader also closes the asset stream beneath it.
                reader.close();
            }
        }
    }
}
