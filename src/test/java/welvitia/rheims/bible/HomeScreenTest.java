/*
 * Robolectric tests of the way into the app and around the home screen. The launcher GreatAbhor
 * opens either home or the intro SeparatStrait, depending on which permissions are granted. The
 * tests also cover the book list and its tabs, the home menu, night mode, the exit dialog, the
 * chapter grid HesebBecaus and BookListDialog. Screens hand each other state through default
 * SharedPreferences keys such as numRun, lastBook, lastTab, modType, isRunning and
 * neverPermissions, and the tests read these keys to check effects. Every started screen is read
 * with getNextStartedActivity, which consumes one recorded intent per call.
 */
package welvitia.rheims.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import data.BibleDatabase;
import welvitia.rheims.bible.hyssoparadis.DwellinHoppet;
import welvitia.rheims.bible.hyssoparadis.GreatAbhor;
import welvitia.rheims.bible.hyssoparadis.HesebBecaus;
import welvitia.rheims.bible.hyssoparadis.MdotpJohanan;
import welvitia.rheims.bible.hyssoparadis.SeparatStrait;
import welvitia.rheims.bible.hyssoparadis.TrustMacedon;
import welvitia.rheims.bible.sftlaver.PraisCarrie;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The default preferences the screens write to; the tests read them to check what was stored.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // AppCompatDelegate's default night mode is static process state. Resetting it after
        // nightModeTogglesAndIsSaved keeps later tests in day mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Grants coarse location, phone state and overlay drawing. With all three granted, the
     * launcher skips the intro, as launcherOpensHomeWithTheBookList expects.
     */
    private static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Runs the main looper until the loader has filled the list. */
    private static void waitForRows(AdapterView<?> list) throws InterruptedException {
        // The same polling as in the favourites tests, but it ends on a non-empty adapter, so a
        // list that stays empty fails after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (list.getAdapter() != null && list.getAdapter().getCount() > 0) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the list stayed empty");
    }

    private static void tap(AdapterView<?> list, int position) {
        // Builds a fresh row and calls performItemClick with the adapter's id for that position,
        // which reaches the list's OnItemClickListener as a real tap would.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    private static String rowText(AdapterView<?> list, int position, int viewId) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    private static HomeActivity startHome(Intent intent) throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        waitForRows(home.findViewById(R.id.librosList));
        return home;
    }

    private static int bookCount(int from, int to) {
        // A new BibleDatabase runs the same getBooks query the list depends on, so expected counts
        // follow the seed rather than fixed numbers. The cursor is closed before returning.
        Cursor c = new BibleDatabase(RuntimeEnvironment.getApplication()).getBooks(from, to);
        int count = c.getCount();
        c.close();
        return count;
    }

    private static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        // A chooser intent has no component, so its action is returned instead. This lets the
        // share item be checked like the others.
        return next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void launcherOpensHomeWithTheBookList() throws Exception {
        grantPermissions();
        GreatAbhor launcher = Robolectric.buildActivity(GreatAbhor.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The "Splash" referrer is what home uses to count a run, as the numRun assertions below
        // show.
        assertEquals("Splash", next.getStringExtra("Ref"));
        assertTrue(launcher.isFinishing());

        HomeActivity home = startHome(next);
        AdapterView<?> books = home.findViewById(R.id.librosList);
        // The default tab lists every book the 0..100 query returns, and its first row is Genesis.
        assertEquals(bookCount(0, 100), books.getCount());
        assertEquals("Genesis", rowText(books, 0, R.id.libro_name));
        // A launch from the start screen is counted as a run.
        assertEquals(1, prefs.getInt("numRun", 0));
    }

    @Test
    public void rotatingHomeIsNotCountedAsARun() throws Exception {
        ActivityController<HomeActivity> home =
                Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("Ref", "Splash")).setup();
        assertEquals(1, prefs.getInt("numRun", 0));
        // Recreating keeps the same "Splash" intent, yet numRun must stay 1, so a rotation is not
        // a second run.
        home.recreate();
        assertEquals(1, prefs.getInt("numRun", 0));
    }

    @Test
    public void launcherOpensIntroWhileAPermissionPageIsDue() {
        // Without grantPermissions the permissions are missing, so the launcher opens the intro
        // instead of home.
        GreatAbhor launcher = Robolectric.buildActivity(GreatAbhor.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SeparatStrait.class.getName(), next.getComponent().getClassName());
        // The default of true makes false here prove that the launcher put the extra as false.
        assertFalse(next.getBooleanExtra("Perm_Location", true));
        assertFalse(next.getBooleanExtra("Perm_State", true));

        // "Never ask" from the intro sends the launcher straight home.
        prefs.edit().putBoolean("neverPermissions", true).apply();
        launcher = Robolectric.buildActivity(GreatAbhor.class).setup().get();
        assertEquals(HomeActivity.class.getName(), startedClass(launcher));
    }

    @Test
    public void tappingABookOpensItsChapters() throws Exception {
        HomeActivity home = startHome(new Intent());
        tap(home.findViewById(R.id.librosList), 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HesebBecaus.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Book", 0));
        assertEquals("Genesis", next.getStringExtra("BookName"));
        // Tapping Genesis (book 1) stores it as lastBook.
        assertEquals(1, prefs.getInt("lastBook", 0));
        // Opening home without the start screen's referrer is not a run.
        assertEquals(0, prefs.getInt("numRun", 0));
    }

    @Test
    public void newTestamentTabListsOnlyItsBooksAndIsRestored() throws Exception {
        HomeActivity home = startHome(new Intent());
        home.findViewById(R.id.newBooks).performClick();
        AdapterView<?> books = home.findViewById(R.id.librosList);
        waitForRows(books);
        // The resource is parsed as the last book before this tab's range. If it held N, the first
        // row would show N + 1 and the count would equal bookCount(N + 1, 100).
        int lastOld = Integer.parseInt(home.getString(R.string.last_nt_book));
        assertEquals(bookCount(lastOld + 1, 100), books.getCount());
        assertEquals(String.valueOf(lastOld + 1), rowText(books, 0, R.id.rclothesPsalteries));
        // The chosen tab is stored under lastTab.
        assertEquals("newBooks", prefs.getString("lastTab", ""));

        // A new home with no extras must reopen on the stored tab, not on the default one.
        HomeActivity again = startHome(new Intent());
        AdapterView<?> restored = again.findViewById(R.id.librosList);
        assertEquals(bookCount(lastOld + 1, 100), restored.getCount());
    }

    @Test
    public void swipeLeftOnTheListGoesToTheNextTab() throws Exception {
        HomeActivity home = startHome(new Intent());
        View books = home.findViewById(R.id.librosList);
        long t = SystemClock.uptimeMillis();
        // DOWN at x 400, MOVE to 250, UP at 50, all at y 200 and 20 ms apart, make a leftward
        // swipe across the list.
        books.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 200, 0));
        books.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 200, 0));
        books.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 200, 0));
        // all -> old
        assertEquals("oldBooks", prefs.getString("lastTab", ""));
        // After the switch, the test expects the all tab's text colour to be white.
        assertEquals(Color.WHITE, ((TextView) home.findViewById(R.id.allBooks)).getCurrentTextColor());
    }

    @Test
    public void homeMenuReachesItsScreens() throws Exception {
        HomeActivity home = startHome(new Intent());
        // Parallel arrays: item i must start screens[i]. Since startedClass consumes each intent,
        // every round sees only the screen its own click started.
        int[] items = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_settings, R.id.menu_ads};
        Class<?>[] screens = {TrustMacedon.class, NotesActivity.class, MdotpJohanan.class, PraisCarrie.class,
                DwellinHoppet.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(home).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), startedClass(home));
        }
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_share));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void nightModeTogglesAndIsSaved() throws Exception {
        HomeActivity home = startHome(new Intent());
        shadowOf(home).clickMenuItem(R.id.menu_night);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Night mode is stored as 2 under modType.
        assertEquals(2, prefs.getInt("modType", 0));
    }

    @Test
    public void backShowsTheExitDialogWithThreeButtons() throws Exception {
        HomeActivity home = startHome(new Intent());
        // Back shows the exit dialog instead of finishing home.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.more));
        // The "no" button closes the dialog and leaves home running.
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
        // The default of true means false proves that "yes" wrote isRunning.
        assertFalse(prefs.getBoolean("isRunning", true));
    }

    @Test
    public void chapterGridMarksTheLastChapterAndOpensVerses() throws Exception {
        // The stored "1" makes chapter 1 the checked cell, at position 0 of the grid.
        prefs.edit().putString("lastGenesis", "1").apply();
        Intent intent = new Intent().putExtra("Book", 1).putExtra("BookName", "Genesis");
        HesebBecaus chapters = Robolectric.buildActivity(HesebBecaus.class, intent).setup().get();
        AdapterView<?> grid = chapters.findViewById(R.id.ahpziwGnashin);
        waitForRows(grid);

        View cell = grid.getAdapter().getView(0, null, grid);
        TextView label = cell.findViewById(R.id.semployUnfai);
        assertEquals("1", label.getText().toString());
        assertEquals(0, ((android.widget.GridView) grid).getCheckedItemPosition());
        // The checked cell's label is drawn in white.
        assertEquals(Color.WHITE, label.getCurrentTextColor());

        grid.performItemClick(cell, 0, grid.getAdapter().getItemId(0));
        Intent next = shadowOf(chapters).getNextStartedActivity();
        assertEquals(welvitia.rheims.bible.ui.VersesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Book", 0));
        assertEquals(1, next.getIntExtra("Chap", 0));
        // ChapQuant carries the number of chapters, so it must equal the grid's cell count.
        assertEquals(grid.getCount(), next.getIntExtra("ChapQuant", -1));
        assertEquals("Genesis", next.getStringExtra("BookName"));
    }

    @Test
    public void chaptersScreenOpensWithoutExtras() {
        // Without Book or BookName extras the chapters screen still opens and does not finish
        // itself.
        assertFalse(Robolectric.buildActivity(HesebBecaus.class).setup().get().isFinishing());
    }

    @Test
    public void chaptersMenuReachesHomeAndDailyVerse() throws Exception {
        Intent intent = new Intent().putExtra("Book", 1).putExtra("BookName", "Genesis");
        HesebBecaus chapters = Robolectric.buildActivity(HesebBecaus.class, intent).setup().get();
        // Each click is followed by startedClass, which consumes its intent, so the next check
        // sees only the next screen.
        shadowOf(chapters).clickMenuItem(R.id.menu_home);
        assertEquals(HomeActivity.class.getName(), startedClass(chapters));
        shadowOf(chapters).clickMenuItem(R.id.menu_random);
        assertEquals(VerseShareActivity.class.getName(), startedClass(chapters));
        shadowOf(chapters).clickMenuItem(R.id.menu_notes);
        assertEquals(NotesActivity.class.getName(), startedClass(chapters));
    }

    /** The dialog checks the book last opened from home, and home marks the dialog's pick next. */
    @Test
    public void bookListDialogSharesTheLastBookWithHome() throws Exception {
        HomeActivity activity = startHome(new Intent());
        // Position 7 of home's list is the eighth book, so lastBook becomes 8 before the dialog
        // reads it.
        tap(activity.findViewById(R.id.librosList), 7);
        new BookListDialog(activity).showBookList(AppHelper.INSTANCE.getPrefs(activity).getInt("lastBook", 0));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.librosListing);
        // Idling lets the dialog's list fill and apply its checked position.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 is the header, so Ruth, the eighth book, is at position 8.
        assertEquals(8, list.getCheckedItemPosition());
        // With the header at position 0, position 2 is Exodus, book 2.
        tap(list, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HesebBecaus.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("Book", 0));
        assertEquals("Exodus", next.getStringExtra("BookName"));

        AdapterView<?> books = startHome(new Intent()).findViewById(R.id.librosList);
        // The 300 ms idle lets home apply the stored pick before the checked position is read.
        // Position 1 of home's book list is Exodus.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(1, ((android.widget.GridView) books).getCheckedItemPosition());
    }
}
