/*
 * Shows the chapters of one book as a grid of numbered cells and opens the verse screen for the
 * chapter that is tapped. The book id, book name and daily flag come from the launching intent. A
 * cursor loader queries the chapters URI for that book, and the loader callbacks hand the cursor
 * to the adapter and record the chapter count, which is then sent along with each chapter tap. The
 * chapter read last is highlighted while cells are drawn and scrolled to after layout. The options
 * menu opens other screens, toggles night mode and starts share, feedback and store intents.
 * onCreate may also show a rating dialog or install a shortcut, depending on run counters kept in
 * preferences.
 */
package welvitia.rheims.bible.hyssoparadis;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import welvitia.rheims.bible.InterstitialAdManager;
import d8.ChapterAdapter;
import welvitia.rheims.bible.BaseBibleActivity;
import welvitia.rheims.bible.R;
import welvitia.rheims.bible.HomeActivity;
import welvitia.rheims.bible.SeconSwear;
import welvitia.rheims.bible.sftlaver.CarcasTrumpe;
import welvitia.rheims.bible.sftlaver.PraisCarrie;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.ArrayList;

/**
 * Registers itself as the loader callback for loader id 112. Fields filled in onCreate from the
 * intent are read later by the click listener and by onCreateLoader.
 */
public class HesebBecaus extends BaseBibleActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * 1 means day and 2 means night, as stored under "modType". It sets the night menu title and
     * decides which way the toggle goes.
     */
    private int nightMode;
    private ChapterAdapter chapterAdapter;
    /**
     * Stays null until the first load finishes, then holds the number of chapter rows in the
     * cursor.
     */
    private Integer chapterCount;
    /**
     * The single column name and the single view id are passed to the adapter together as a
     * matching pair.
     */
    String[] columnNames = {"capitulo"};
    int[] viewIds = {R.id.semployUnfai};
    private Integer bookId;
    private GridView chapterGrid;
    private TextView titleView;
    private Dialog rateDialog;
    /**
     * Chapter number kept as text. Each cell's label is compared with it, and it is parsed to an
     * int for the initial scroll.
     */
    private String lastChapter;
    /**
     * Overwritten on every getView call, so it only ever holds the holder of the cell drawn most
     * recently.
     */
    private ChapterAdapter.ViewHolder lastBoundHolder;
    private TextView selectedChapterView;
    /**
     * A nonzero value makes this screen finish when a chapter is opened.
     */
    private Integer dailyFlag;
    private String bookName;
    private int fontSize;

    /**
     * Set once the title has been tapped. onStop and onDestroy release the ad manager only when it
     * is true.
     */
    private boolean interstitialRequested;

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (chapterAdapter != null) {
            // swapCursor hands back the previous cursor, and it is closed here because the
            // loader's data is being reset.
            Cursor cursor = chapterAdapter.swapCursor(null);
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            // chapterCount takes the row count of the new cursor. A chapter tapped before this
            // point sends a null count.
            chapterAdapter.swapCursor(cursor);
            chapterCount = cursor.getCount();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hidden_vaniti);
        appUtils.applyWindowTheme(appContext, getWindow());
        SeconSwear.sessionCount = 0;
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (analytics != null) analytics.logScreen(HesebBecaus.this, "Chapters");

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The loader, preferences, title and grid are only set up when extras exist. Without
        // extras the grid gets no adapter and no click listener.
        if (extras != null) {
            bookId = extras.getInt("Book");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            // bookId is assigned just above and is read in onCreateLoader, so it has to be set
            // before this call. forceLoad starts the query at once.
            LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
            lastChapter = appUtils.getLastChapter(appContext, bookName);
            nightMode = prefs.getInt("modType", 1);
            // The fallback font size is parsed from a string resource, so that resource must hold
            // an integer.
            fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.bsmuyPgfoj)));
            int numRun = prefs.getInt("numRun", 0);
            int rateMeCall = prefs.getInt("rateMeCall", 0);
            int shortcut = prefs.getInt("ShorcutInstalled", 0);

            // Example: numRun 4 with rateMeCall 0 builds the rating dialog. numRun 3, or numRun 4
            // with rateMeCall 1, takes the shortcut branch instead. Below 2 runs, neither happens.
            if (numRun >= 2) {
                if (numRun % 2 == 0 && rateMeCall == 0) {
                    rateDialog = appUtils.buildDialog(HesebBecaus.this, "dial");
                } else {
                    int shortcutVersion = appUtils.getShortcutVersion(appContext);
                    // A shortcut is created only when the stored shortcut value differs from the
                    // current version and the helper allows it.
                    if (shortcut != shortcutVersion && appUtils.shouldShowShortcut(appContext))
                        appUtils.createShortcut(appContext);
                }
            }

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                // The custom title view replaces the default title. When there is no action bar,
                // titleView stays null, and the check before setting its click listener relies on
                // that.
                View customView = LayoutInflater.from(this).inflate(R.layout.there_jesus, null);
                titleView = customView.findViewById(R.id.gequallyWater);
                actionBar.setCustomView(customView);
                actionBar.setDisplayShowCustomEnabled(true);
                titleView.setText(bookName);
            }
            chapterGrid = findViewById(R.id.ahpziwGnashin);
            // Single choice mode is what lets setItemChecked mark exactly one cell as checked.
            chapterGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
            // The adapter starts without a cursor, and onLoadFinished fills it. The observer flag
            // has the adapter notified when the cursor's content changes.
            chapterAdapter = new ChapterAdapter(this, R.layout.pleas_light, null, columnNames, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    // The holder comes from the view tag. A cell without a tag is returned
                    // unstyled.
                    lastBoundHolder = (ViewHolder) view.getTag();
                    if (lastBoundHolder != null) {
                        TextView chapterLabel = lastBoundHolder.label;
                        String labelText = chapterLabel.getText().toString();
                        // Highlight the chapter that was read last
                        if (labelText.equals(lastChapter)) {
                            chapterGrid.setItemChecked(position, true);
                            chapterLabel.setBackground(ContextCompat.getDrawable(appContext, R.drawable.create_yours));
                            chapterLabel.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            // Cells are recycled, so a cell that carried the highlight at an
                            // earlier position needs the default background and colour put back
                            // here.
                            chapterLabel.setBackground(ContextCompat.getDrawable(appContext, R.drawable.command_destroy));
                            chapterLabel.setTextColor(getResources().getColor(R.color.bdragginThine));
                        }
                    }
                    return view;

                }
            };

            chapterGrid.setAdapter(chapterAdapter);
            chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedChapterView = view.findViewById(R.id.semployUnfai);
                    // The label text must be all digits, or valueOf throws.
                    Integer chapterId = Integer.valueOf(selectedChapterView.getText().toString());

                    // The tapped cell is styled at once so the choice shows before the next screen
                    // opens.
                    view.setSelected(true);
                    selectedChapterView.setBackgroundResource(R.drawable.patienc_conce);
                    selectedChapterView.setTextColor(getResources().getColor(android.R.color.white));

                    // The chapter is saved under "last" plus the book name. For example, book
                    // "Ruth" and chapter 3 store "3" under "lastRuth".
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterId));
                    editor.apply();


                    Intent intent = new Intent(HesebBecaus.this, welvitia.rheims.bible.ui.VersesActivity.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterId);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);

                    // finish does not stop the startActivity call that follows. It only removes
                    // this screen, so going back from the verses skips it.
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                }

            });

        }

        if (titleView != null) titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag lets onStop and onDestroy release the ad manager only after an ad was
                // requested.
                InterstitialAdManager.INSTANCE.showInterstitial(appContext);
                interstitialRequested = true;
            }
        });

        // lastChapter is set only when extras exist, so chapterGrid is non-null inside this block.
        // Posting defers the scroll until the grid has been laid out.
        if (lastChapter != null) {
            chapterGrid.post(new Runnable() {
                @Override
                public void run() {
                    chapterGrid.setSelection(Integer.parseInt(lastChapter));
                }
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers show separators between the menu groups.
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.priest_assyria, menu);

        MenuItem item = menu.findItem(R.id.menu_night);
        MenuItem menuHome = menu.findItem(R.id.menu_home);
        MenuItem menuStore = menu.findItem(R.id.menu_store);
        MenuItem menuVideo = menu.findItem(R.id.menu_video);

        menuHome.setVisible(true);

        // The store and video items are hidden when the helper reports their sections as off.
        if (!appUtils.isSectionEnabled(appContext, "str")) {
            menuStore.setVisible(false);
        }

        if (!appUtils.isSectionEnabled(appContext, "vid")) {
            menuVideo.setVisible(false);
        }

        // In night mode the night item gets its alternate title.
        if (nightMode == 2) {
            item.setTitle(getResources().getString(R.string.uafterwBetwe));
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaching the cursor and the adapter drops the grid's references to the data when the
        // screen goes away.
        if (chapterAdapter != null) chapterAdapter.swapCursor(null);
        if (chapterGrid != null) chapterGrid.setAdapter(null);
        if (lastBoundHolder != null) lastBoundHolder = null;

        if (interstitialRequested) {
            InterstitialAdManager.INSTANCE.release();
        }

        if (rateDialog != null) {
            // Both dismiss and cancel are called on the rating dialog, if one was built.
            rateDialog.dismiss();
            rateDialog.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Branches that do not return early fall through to the final return true, which marks the
        // item as handled.
        int itemId = item.getItemId();
        if (itemId == R.id.menu_home) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Home");
            Intent homeIntent = new Intent(HesebBecaus.this, HomeActivity.class);
            startActivity(homeIntent);
        } else if (itemId == R.id.menu_fav) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Favorites");
            Intent favIntent = new Intent(HesebBecaus.this, TrustMacedon.class);
            startActivity(favIntent);
        } else if (itemId == R.id.menu_notes) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Notes");
            Intent notesIntent = new Intent(HesebBecaus.this, welvitia.rheims.bible.NotesActivity.class);
            startActivity(notesIntent);
        } else if (itemId == R.id.menu_high) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Marked");
            Intent highIntent = new Intent(HesebBecaus.this, MdotpJohanan.class);
            startActivity(highIntent);
        } else if (itemId == R.id.menu_daily) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Daily");
            Intent dailyIntent = new Intent(HesebBecaus.this, welvitia.rheims.bible.VerseShareActivity.class);
            ArrayList<String> dailyVerse = appUtils.getDailyVerse(appContext);
            // An empty list opens the share screen with no extras. Otherwise the list needs at
            // least eight entries: indices 0 to 5 and 7 are read, and index 6 is not.
            if (dailyVerse.size() > 0) {
                int chapQuant = Integer.parseInt(dailyVerse.get(0));
                String verseTxt = dailyVerse.get(1);
                int bookId = Integer.parseInt(dailyVerse.get(2));
                String bookName = dailyVerse.get(3);
                int verseNbr = Integer.parseInt(dailyVerse.get(4));
                int chapterNbr = Integer.parseInt(dailyVerse.get(5));
                int imgBg = Integer.parseInt(dailyVerse.get(7));
                dailyIntent.putExtra("ChapQuant", chapQuant);
                dailyIntent.putExtra("v_text", verseTxt);
                dailyIntent.putExtra("b_name", bookName);
                dailyIntent.putExtra("v_number", verseNbr);
                dailyIntent.putExtra("c_number", chapterNbr);
                dailyIntent.putExtra("b_id", bookId);
                dailyIntent.putExtra("imgBg", imgBg);
                dailyIntent.putExtra("from", "daily");
            }
            startActivity(dailyIntent);
        } else if (itemId == R.id.menu_random) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Random");
            Intent randomIntent = new Intent(HesebBecaus.this, welvitia.rheims.bible.VerseShareActivity.class);
            startActivity(randomIntent);
        } else if (itemId == R.id.menu_night) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Night");

            // Toggle between day (1) and night (2) mode
            if (nightMode == 2 ||
                    nightMode != 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightMode = 2;
            }

            // The mode is saved before recreate, so the rebuilt screen reads the new value in
            // onCreate.
            prefs.edit().putInt("modType", nightMode).apply();
            recreate();

            return true;
        } else if (itemId == R.id.menu_rateus) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Rate Us");
            appUtils.rateApp(appContext);
            return true;
        } else if (itemId == R.id.menu_more) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "More apps");
            Intent otherappsIntent = new Intent(Intent.ACTION_VIEW);
            otherappsIntent.setData(Uri.parse(getResources().getString(R.string.ymcyizTrophim)));
            startActivity(otherappsIntent);
        } else if (itemId == R.id.menu_feedback) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Feedback");
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.bcameChurc)});
            email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ocountenLaughed) + ": " + getPackageName());
            // The message/rfc822 type limits the chooser to mail apps.
            email.setType("message/rfc822");
            startActivity(Intent.createChooser(email, getResources().getString(R.string.kincliVintage)));
        } else if (itemId == R.id.menu_settings) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Settings");
            Intent settingsIntent = new Intent(HesebBecaus.this, PraisCarrie.class);
            startActivity(settingsIntent);
        } else if (itemId == R.id.menu_ads) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Remove ads");
            // The ads screen is not opened when either of these two resource strings is empty.
            if (appContext.getResources().getString(R.string.ccarryRaimen).equals("") ||
                    appContext.getResources().getString(R.string.jabidethVolume).equals("")) {
                return true;
            }
            Intent adsIntent = new Intent(HesebBecaus.this, DwellinHoppet.class);
            startActivity(adsIntent);
        } else if (itemId == R.id.menu_share) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Share app");
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.hworldShrank));
            // The share text is a resource string, a newline and a space, then the Play Store link
            // built from this package name.
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.yplacesMacedo) + "\n " + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.gcheeretCould)));
        } else if (itemId == R.id.menu_store) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Store");
            appUtils.openSection(appContext, "str");
            return true;
        } else if (itemId == R.id.menu_video) {
            if (analytics != null) analytics.logEvent(appContext, "Chapter menu", "Click", "Video");
            appUtils.openSection(appContext, "vid");
            return true;
        } else if (itemId == android.R.id.home) {
            // The up arrow acts like the back button, and the item is still passed to the
            // superclass.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        // Finishing and restarting with the same intent makes onCreate run again, so the last
        // chapter, mode and font size are read afresh.
        super.onRestart();
        // Relaunch this screen from scratch
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Font scale is built as "1.<fontSize>"
        String text = "1." + String.valueOf(fontSize) + "f";
        float scale = Float.parseFloat(text);
        appUtils.applyFontScale(this, getResources().getConfiguration(), scale);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The ad manager is released only when an interstitial was requested from this screen.
        if (interstitialRequested) {
            InterstitialAdManager.INSTANCE.release();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The book id travels in the sort-order argument. No projection, selection or selection
        // args are sent to the chapters URI.
        Uri chapsUri = CarcasTrumpe.getInstance().chapsUri;
        return new CursorLoader(this, chapsUri, null, null, null, String.valueOf(bookId));
    }

}
