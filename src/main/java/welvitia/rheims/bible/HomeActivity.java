/*
 * Shows a list of books in a grid with three tabs (all, old and new books), filled by a
 * CursorLoader whose URI the chosen tab decides. selectTab sets loaderUri and scrolls toward the
 * last-read book, and each tab click then restarts loader 112 so that onCreateLoader queries the
 * new URI and onLoadFinished swaps the cursor into the adapter. onCreate reads saved state from
 * preferences, counts launches, schedules the daily verse once, and wires up the tabs, swipes and
 * item clicks. onResume sends a pending ExtraData value on to another screen, Back opens an exit
 * dialog, and the options menu opens the other screens.
 */
package welvitia.rheims.bible;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import pub.devrel.easypermissions.EasyPermissions;
import welvitia.rheims.bible.hyssoparadis.HesebBecaus;
import welvitia.rheims.bible.hyssoparadis.MdotpJohanan;
import welvitia.rheims.bible.hyssoparadis.TrustMacedon;
import welvitia.rheims.bible.sftlaver.CarcasTrumpe;
import welvitia.rheims.bible.sftlaver.PraisCarrie;

public class HomeActivity extends BaseBibleActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Same object as activity; both are set at the start of onCreate, and the anonymous listeners
     * and helpers read them afterwards, so nothing that uses them may run earlier.
     */
    private Context context;
    /**
     * Parsed from R.string.last_nt_book in onCreate and used as the split point between old and
     * new book numbers. It is static, so it keeps the last parsed value across instances.
     */
    public static int lastNtBook;
    private final AppHelper helper = AppHelper.INSTANCE;
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * Paired by index with viewIds: the _id column fills the number view and the nombre column
     * fills the name view. Both arrays must keep the same length and order.
     */
    private final String[] columnNames = new String[]{"_id", "nombre"};
    private final int[] viewIds = new int[]{
            R.id.rclothesPsalteries, R.id.libro_name};
    /**
     * Replaced by "nulo" when the launch intent has an absent or empty Ref extra, so the later
     * equals calls never see null.
     */
    private String referrer = "nulo";
    /**
     * Read from the exits preference, with R.string.exit_inter as the default. A value of 0 or
     * less makes the exit dialog close the app directly.
     */
    int exitCount;
    /**
     * Holds 1 or 2, matching AppCompatDelegate.MODE_NIGHT_NO and MODE_NIGHT_YES, and is stored
     * under modType.
     */
    int nightMode;
    int alarmSet;
    /**
     * Launch counter kept under numRun. It is raised only for fresh launches that come from the
     * splash or intro screen.
     */
    int runCount;
    private boolean purchased;
    private BookCursorAdapter adapter;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Set by selectTab to one of the three CarcasTrumpe book URIs. onCreateLoader queries it, and
     * pageArrow compares it by reference against those same fields.
     */
    private Uri loaderUri;
    private AppCompatActivity activity;
    private InterstitialAdManager adHolder;
    private Runnable loadAdRunnable;
    /**
     * Target screen read from ExtraData in onCreate and used up by onResume.
     */
    private String extraData;
    private GridView booksList;
    private TextView allBooksTab;
    private TextView newBooksTab;
    private TextView oldBooksTab;
    private TextView selectedBookNumber;
    private TextView selectedBookName;
    private TextView toolbarTitle;
    /**
     * Book number of the last opened book, read once in onCreate. Item clicks save a new number to
     * preferences but leave this field unchanged.
     */
    int lastBook;

    private static class WeakHandler extends Handler {
        public WeakHandler(HomeActivity activity) {
            WeakReference<HomeActivity> mActivity = new WeakReference<>(activity);
        }
    }

    /**
     * Highlights one tab (selected border and yellow text, with the other two set to plain white),
     * points loaderUri at that tab's URI and schedules a scroll to the last-read book. It does not
     * reload the list: callers init or restart loader 112 afterwards so that onCreateLoader sees
     * the new URI. An unknown type matches no case, so loaderUri keeps its earlier value, which is
     * null on the first call.
     */
    public void selectTab(@NonNull String type) {
        switch (type) {
            case "allBooks":
                this.allBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                this.newBooksTab.setBackgroundResource(0);
                this.oldBooksTab.setBackgroundResource(0);
                this.allBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
                this.newBooksTab.setTextColor(Color.WHITE);
                this.oldBooksTab.setTextColor(Color.WHITE);
                this.loaderUri = CarcasTrumpe.getInstance().booksUri;
                this.scrollToPosition(booksList, lastBook);
                break;
            case "oldBooks":
                this.oldBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                this.newBooksTab.setBackgroundResource(0);
                this.allBooksTab.setBackgroundResource(0);
                this.allBooksTab.setTextColor(Color.WHITE);
                this.newBooksTab.setTextColor(Color.WHITE);
                this.oldBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
                this.loaderUri = CarcasTrumpe.getInstance().booksOldUri;
                // Old books are numbered 1 to lastNtBook, so lastBook is also its position in this
                // tab. A later book falls back to the top.
                if (lastBook <= lastNtBook) {
                    this.scrollToPosition(booksList, lastBook);
                } else {
                    this.scrollToPosition(booksList, 0);
                }
                break;
            case "newBooks":
                this.newBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                this.allBooksTab.setBackgroundResource(0);
                this.oldBooksTab.setBackgroundResource(0);
                this.allBooksTab.setTextColor(Color.WHITE);
                this.newBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
                this.oldBooksTab.setTextColor(Color.WHITE);
                this.loaderUri = CarcasTrumpe.getInstance().booksNewUri;
                // New books start after lastNtBook, so the position is shifted. With lastNtBook 46
                // and lastBook 50 the target is 4, which selects row 3, the fourth new book. Equal
                // values give 0, so nothing is selected.
                if (lastBook >= HomeActivity.lastNtBook) {
                    this.scrollToPosition(booksList, lastBook - HomeActivity.lastNtBook);
                } else {
                    this.scrollToPosition(booksList, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves to the neighbouring tab by clicking it, so the tab's listener saves the tab, selects
     * it and restarts the loader. "next" cycles all, old, new, all, and "prev" runs the other way.
     * Any other argument, or a loaderUri that matches none of the three, does nothing.
     */
    public void pageArrow(final String where) {
        if (where.equals("prev")) {
            if (this.loaderUri == CarcasTrumpe.getInstance().booksUri) {
                this.newBooksTab.performClick();
            } else if (this.loaderUri == CarcasTrumpe.getInstance().booksOldUri) {
                this.allBooksTab.performClick();
            } else if (this.loaderUri == CarcasTrumpe.getInstance().booksNewUri) {
                this.oldBooksTab.performClick();
            }
        } else if (where.equals("next")) {
            if (this.loaderUri == CarcasTrumpe.getInstance().booksUri) {
                this.oldBooksTab.performClick();
            } else if (this.loaderUri == CarcasTrumpe.getInstance().booksOldUri) {
                this.newBooksTab.performClick();
            } else if (this.loaderUri == CarcasTrumpe.getInstance().booksNewUri) {
                this.allBooksTab.performClick();
            }
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // A cursor that is already closed is not handed to the adapter, which keeps the one it
        // has. This relies on adapter having been assigned in onCreate.
        if (!data.isClosed()) {
            this.adapter.swapCursor(data);
        }
    }

    /**
     * Treats position as a 1-based book number. After 200 ms it selects and checks row position -
     * 1, then smooth-scrolls over 120 ms so that row position - 3 sits at the top. For position 10
     * that selects row 9 and brings row 7 to the top, leaving two rows above the selection.
     * Position 0 selects nothing and only scrolls.
     */
    public void scrollToPosition(final GridView view, final int position) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (position > 0) {
                    view.setSelection(position - 1);
                    view.setItemChecked(position - 1, true);
                }

                view.smoothScrollToPositionFromTop(position - 3, 0, 120);
            }
        }, 200L);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly: it shows a cancelable, untitled dialog, and its
        // yes, more and no buttons decide what happens next.
        final Dialog dialog = new Dialog(this, R.style.popupRationaleStyle);
        // The feature has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        final LinearLayout rootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.country_while, null);
        Button yesBtn = rootView.findViewById(R.id.yes);
        Button moreBtn = rootView.findViewById(R.id.more);
        Button noBtn = rootView.findViewById(R.id.no);
        dialog.setContentView(rootView);
        dialog.show();

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The exit interstitial path needs all four conditions: exits remaining above 0,
                // the device online, nothing purchased, and more than one recorded app run. That
                // path does not call finishAffinity here. Every other path marks the app as not
                // running and closes all of its activities in this task.
                if (exitCount > 0 && helper.isOnline(context) && !purchased) {
                    SeconSwear appState = (SeconSwear) getApplication();
                    final int appRuns = appState.getRunCount();

                    if (appRuns > 1) {
                        helper.showExitInterstitial(exitCount, context);
                    } else {
                        helper.setRunning(getApplicationContext(), false);
                        finishAffinity();
                    }
                } else {
                    helper.setRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            }
        });

        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (analytics != null) {
                    analytics.logEvent(context, "Exit menu", "Button", "More");
                }

                // Opens R.string.exit_url for viewing and then closes the app the same way as the
                // yes button.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(getString(R.string.exit_url)));
                startActivity(intent);
                helper.setRunning(getApplicationContext(), false);
                finishAffinity();
            }
        });

        // Only closes the dialog, so the activity stays open.
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Order matters here. The tab views and lastNtBook must be ready before selectTab. selectTab
     * must set loaderUri before initLoader so that onCreateLoader has a URI. The adapter and
     * listeners are attached after that.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fulness_ravenous);
        context = this;
        activity = this;
        helper.applyWindowTheme(this, this.getWindow());
        allBooksTab = findViewById(R.id.allBooks);
        oldBooksTab = findViewById(R.id.oldBooks);
        newBooksTab = findViewById(R.id.newBooks);
        // Must run before selectTab, which uses lastNtBook to place the old and new tab scrolls.
        lastNtBook = Integer.parseInt(context.getString(R.string.last_nt_book));
        LinearLayout topMenu = findViewById(R.id.topMenu);
        // A last_nt_book below 30 hides the tab row, but swipes on the grid can still change tabs
        // through pageArrow.
        if (lastNtBook < 30) {
            topMenu.setVisibility(View.GONE);
        }
        // The default preference store holds the settings, the permission flags and the app state.
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The reading state below (book, tab, runs, alarm, theme, exits, purchase, ExtraData)
        // comes from prefs. verTime and the permission flags use sharedPref instead.
        prefs = helper.getPrefs(context);
        int fontSize = prefs.getInt("fontSize", 0);
        lastBook = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "allBooks");
        runCount = prefs.getInt("numRun", 0);
        alarmSet = prefs.getInt("isAlarm", 0);
        nightMode = prefs.getInt("modType", 1);
        String verseTime = sharedPref.getString("verTime", helper.getDefaultTime());
        exitCount = prefs.getInt("exits", Integer.parseInt(getString(R.string.exit_inter)));
        purchased = prefs.getBoolean("isPurchased", false);
        extraData = prefs.getString("ExtraData", "");

        // The three permission results are copied into sharedPref as booleans on every onCreate.
        // Below API 23 the overlay flag is recorded as false.
        final boolean locationPermGiven = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        final boolean readStatePermGiven = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        boolean overlayPermGiven = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            overlayPermGiven = Settings.canDrawOverlays(context);
        sharedPref.edit().putBoolean("pref_perm_location", locationPermGiven).apply();
        sharedPref.edit().putBoolean("pref_perm_state", readStatePermGiven).apply();
        sharedPref.edit().putBoolean("pref_perm_overlay", overlayPermGiven).apply();
        // readAgain is false, so the defaults from R.xml.pref fill in missing values only the
        // first time and never overwrite saved settings.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        prefsEditor = prefs.edit();
        // Applies the saved theme. The menu's night item changes it later and recreates the
        // activity.
        AppCompatDelegate.setDefaultNightMode(nightMode);
        Bundle extras = this.getIntent().getExtras();

        if (extras != null && !extras.isEmpty()) {
            // getString returns null when Ref is absent; the next check turns that into "nulo".
            this.referrer = extras.getString("Ref");
        }

        if (this.referrer == null || this.referrer.isEmpty()) {
            this.referrer = "nulo";
        }

        if (analytics != null) {
            analytics.logScreen(this, "Home");
        }

        // Only launches coming from the splash or intro screen count as a run. Rotations (a saved
        // state) and returns from other screens do not.
        if (savedInstanceState == null && (this.referrer.equals("Splash") || this.referrer.equals("IntroActivity"))) {
            helper.trackLaunch(context, analytics, "tool");
            runCount++;
            prefs.edit().putInt("numRun", runCount).apply();

            // The notification is scheduled once: "isAlarm" is set to 1 afterwards. verseTime must
            // be "H:M". The parts go back through int, so "08:05" is passed as "8:5".
            if (alarmSet == 0 && getResources().getString(R.string.notification).equals("1")) {
                String[] timeArray = verseTime.split(":");
                // A verTime without ':' has no index 1 and throws here, and a part that is not a
                // number throws NumberFormatException.
                int minutes = Integer.parseInt(timeArray[1]);
                int hour = Integer.parseInt(timeArray[0]);
                helper.scheduleDailyVerse(1, hour + ":" + minutes, context, "day", "WalkestDaughters", 1, "verTime");
                prefs.edit().putInt("isAlarm", 1).apply();
            }


            // The promo runs only on these run numbers, from 3 up to 38, and only when online with
            // analytics available. Run 4, for example, or any run above 38 shows nothing.
            if ((runCount == 3 || runCount == 5 || runCount == 7 || runCount == 9 || runCount == 12 || runCount == 15 || runCount == 18 || runCount == 22 || runCount == 27 || runCount == 33 || runCount == 38) && helper.isOnline(context) && referrer != null && analytics != null) {
                helper.showPromo(analytics, context, this);
            }
        }

        // Replaces the default title with an inflated custom view. Its TextView shows
        // R.string.title and gets a click listener further down.
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            View titleView = LayoutInflater.from(this).inflate(
                    R.layout.assembly_garments, null);
            this.toolbarTitle = titleView.findViewById(R.id.toolbar_title);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(titleView);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0);
            this.toolbarTitle.setText(getResources().getString(R.string.title));
        }

        this.booksList = findViewById(R.id.librosList);
        this.booksList.setTextFilterEnabled(true);
        // Restores the saved tab, which sets loaderUri for the initLoader call right after it.
        this.selectTab(lastTab);
        // initLoader reuses loader 112 if it already exists, as after a configuration change;
        // otherwise it calls onCreateLoader.
        LoaderManager.getInstance(activity).initLoader(112, null, this);
        // Built with no cursor, since onLoadFinished supplies one. The override lets the base
        // class bind the row and then rewrites the shown name through helper.formatText using the
        // current text format.
        this.adapter = new BookCursorAdapter(this, R.layout.distinction_prayers, null, this.columnNames, this.viewIds, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                convertView = super.getView(position, convertView, parent);
                TextView numberTv = convertView.findViewById(R.id.rclothesPsalteries);
                TextView nameTv = convertView.findViewById(R.id.libro_name);
                nameTv.setText(helper.formatText(nameTv.getText().toString(), helper.getTextFormat(context)));
                return convertView;
            }
        };
        booksList.setAdapter(this.adapter);

        // Each tab click animates the grid, saves the tab as lastTab, updates the highlight and
        // loaderUri, and then restarts loader 112 so the rows come from the new URI. restartLoader
        // is needed because a loader with that id already exists, and initLoader would keep its
        // old query.
        this.allBooksTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.animateView(booksList, 1000);
                prefsEditor.putString("lastTab", "allBooks").apply();
                selectTab("allBooks");
                LoaderManager.getInstance(activity).restartLoader(112, null, HomeActivity.this);
            }
        });

        this.oldBooksTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.animateView(booksList, 1000);
                prefsEditor.putString("lastTab", "oldBooks").apply();
                selectTab("oldBooks");
                LoaderManager.getInstance(activity).restartLoader(112, null, HomeActivity.this);
            }
        });

        this.newBooksTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.animateView(booksList, 1000);
                prefsEditor.putString("lastTab", "newBooks").apply();
                selectTab("newBooks");
                LoaderManager.getInstance(activity).restartLoader(112, null, HomeActivity.this);
            }
        });


        this.booksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView Clicked item value
                selectedBookNumber = view.findViewById(R.id.rclothesPsalteries);
                // The book number shown in the row is the value passed on. A number view whose
                // text is not an integer throws NumberFormatException here.
                int book = Integer.parseInt(selectedBookNumber.getText().toString());
                selectedBookName = view.findViewById(R.id.libro_name);
                String bookName = selectedBookName.getText().toString();
                // Saved so that the next onCreate scrolls back to this book.
                prefsEditor.putInt("lastBook", book);
                prefsEditor.apply();

                view.setSelected(true);

                Intent intent = new Intent(HomeActivity.this, HesebBecaus.class);
                intent.putExtra("Book", book);
                intent.putExtra("BookName", bookName);
                startActivity(intent);
            }
        });

        // With no analytics the title click does nothing at all, because the promo call sits
        // inside the same check.
        this.toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (analytics != null) {
                    analytics.logEvent(context, "Home title", "Click", "Play");
                    helper.showPromo(analytics, context, HomeActivity.this);
                }
            }
        });
        // Swiping right goes to the previous tab and swiping left to the next one, following the
        // cycle in pageArrow.
        this.booksList.setOnTouchListener(new helpers.SwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                pageArrow("prev");
            }

            @Override
            public void onSwipeLeft() {
                pageArrow("next");
            }
        });

        // Calls helper.loadAd seven seconds after creation and keeps the result in adHolder, which
        // onDestroy releases.
        this.loadAdRunnable = new Runnable() {
            @Override
            public void run() {
                adHolder = helper.loadAd(context);
            }
        };
        handler.postDelayed(loadAdRunnable, 7000);
    }

    /**
     * Hides the store and video items when helper.isSectionEnabled reports their section as off.
     * While nightMode is 2, the night item's title reads R.string.menu_day.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.benjamin_pottage, menu);
        MenuItem night = menu.findItem(R.id.menu_night);
        MenuItem high = menu.findItem(R.id.notes);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);
        if (!helper.isSectionEnabled(context, "str"))
            store.setVisible(false);
        if (!helper.isSectionEnabled(context, "vid"))
            video.setVisible(false);

        if (nightMode == 2)
            night.setTitle(getResources().getString(R.string.menu_day));

        return true;
    }

    /**
     * Releases adHolder if an ad was loaded, cancels a pending ad load, and writes an empty
     * ExtraData to the BiblePreferences store opened in multi-process mode.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        helper.setActive(false, this);
        extraData = null;

        if (adHolder != null)
            adHolder.release();

        handler.removeCallbacks(loadAdRunnable);
        SharedPreferences prefs = getApplicationContext()
                .getSharedPreferences("BiblePreferences", MODE_MULTI_PROCESS);
        prefs.edit().putString("ExtraData", "").apply();
    }

    /**
     * Cases that set intent break out to the shared startActivity at the end; cases that act on
     * their own return early. Every path, including unknown items, returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        Intent sendIntent;
        switch (item.getItemId()) {
            case R.id.menu_notes:
                intent = new Intent(this, NotesActivity.class);
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Notes");
                }
                break;
            case R.id.menu_night:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Night");
                }
                // Switches 2 to 1 and 1 to 2; any other stored value resets to 1. The new mode is
                // saved under modType, and recreate rebuilds the screen in that theme.
                if (nightMode == 2) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    nightMode = 1;
                } else {
                    if (nightMode == 1) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        nightMode = 2;
                    } else {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        nightMode = 1;
                    }
                }

                prefs.edit().putInt("modType", nightMode).apply();
                this.recreate();
                return true;
            case R.id.menu_fav:
                intent = new Intent(this, TrustMacedon.class);
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Favorites");
                }
                break;
            case R.id.menu_store:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Store");
                }
                helper.openSection(context, "str");
                return true;
            case R.id.menu_settings:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Settings");
                }
                intent = new Intent(this, PraisCarrie.class);
                break;
            case R.id.menu_share:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Share app");
                }

                sendIntent = new Intent();
                sendIntent.setAction("android.intent.action.SEND");
                sendIntent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.share_app_title));
                // The shared text is share_app_body, then a newline and a space, then the store
                // listing link built from this package name.
                String url = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                sendIntent.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.share_app_body) + "\n " + url);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.menu_share)));
                return true;
            case R.id.menu_video:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Video");
                }

                helper.openSection(context, "vid");
                return true;
            case R.id.menu_ads:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Remove ads");
                }
                // Unless both a product id and a merchant id are set, the purchase screen is not
                // opened and the item does nothing.
                if (getResources().getString(R.string.product_id).equals("") || getResources().getString(R.string.merchant_id).equals("")) {
                    return true;
                }
                intent = new Intent(this, welvitia.rheims.bible.hyssoparadis.DwellinHoppet.class);
                break;
            case R.id.menu_rateus:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Rate Us");
                }

                helper.rateApp(context);

                return true;
            case R.id.menu_feedback:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Feedback");
                }

                sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.putExtra("android.intent.extra.EMAIL", new String[]{getResources().getString(R.string.email)});
                sendIntent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.feedback_title) + ": " + this.getPackageName());
                // The rfc822 type asks for mail clients. The subject ends with this package name,
                // and the recipient comes from R.string.email.
                sendIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(sendIntent, this.getResources().getString(R.string.feedback_client)));
                return true;
            case R.id.menu_high:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Marked");
                }
                intent = new Intent(this, MdotpJohanan.class);
                break;
            case R.id.menu_more:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "More apps");
                }
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(getResources().getString(R.string.exit_url)));
                break;
            default:
                return true;
        }

        startActivity(intent);
        return true;
    }

    /**
     * Cancels the pending ad load. onResume does not post it again, so a pause within the first
     * seven seconds leaves this instance with no ad loaded.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(loadAdRunnable);
    }

    /**
     * Opens the screen named by extraData once. Notes, Daily, Random, Favorites and Settings each
     * map to an activity started with FLAG_ACTIVITY_NEW_TASK. Any other non-empty value builds no
     * intent, stays in place, and is checked again on the next resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        // finish only schedules the close; the rest of onResume still runs.
        if (helper.shouldFinish(this)) {
            this.finish();
        }

        if (extraData != null && !extraData.equals("")) {
            Intent newIntent = null;
            switch (extraData) {
                case "Notes":
                    newIntent = new Intent(context, NotesActivity.class);
                    break;
                case "Daily": {
                    newIntent = new Intent(context, VerseShareActivity.class);
                    // A non-empty list must hold at least eight entries, with indexes 0, 2, 4, 5,
                    // 6 and 7 holding integers. An empty list opens VerseShareActivity with no
                    // verse extras.
                    ArrayList<String> dailyVars = helper.getDailyVerse(context);
                    if (dailyVars.size() > 0) {
                        int chapQuant = Integer.parseInt(dailyVars.get(0));
                        String vText = dailyVars.get(1);
                        int bId = Integer.parseInt(dailyVars.get(2));
                        String bName = dailyVars.get(3);
                        int vNumber = Integer.parseInt(dailyVars.get(4));
                        int curChapter = Integer.parseInt(dailyVars.get(5));
                        int backgroundImg = Integer.parseInt(dailyVars.get(6));
                        int imgBg = Integer.parseInt(dailyVars.get(7));
                        newIntent.putExtra("ChapQuant", chapQuant);
                        newIntent.putExtra("v_text", vText);
                        newIntent.putExtra("b_name", bName);
                        newIntent.putExtra("v_number", vNumber);
                        newIntent.putExtra("c_number", curChapter);
                        newIntent.putExtra("b_id", bId);
                        newIntent.putExtra("imgBg", imgBg);
                        newIntent.putExtra("from", "daily");
                    }
                    break;
                }
                // Random opens the same screen as Daily but passes no verse extras.
                case "Random":
                    newIntent = new Intent(context, VerseShareActivity.class);
                    break;
                case "Favorites":
                    newIntent = new Intent(context, TrustMacedon.class);
                    break;
                case "Settings":
                    newIntent = new Intent(context, PraisCarrie.class);
                    break;
            }
            if (newIntent != null) {
                // Cleared only after an intent was built, both in the field and in prefs, so the
                // target screen opens once.
                extraData = null;
                prefs.edit().putString("ExtraData", "").apply();
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(newIntent);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Same check as in onResume, so a start that helper.shouldFinish rejects also closes the
        // screen.
        if (helper.shouldFinish(this)) {
            this.finish();
        }
    }

    /**
     * The id is ignored: the query always targets the current loaderUri with no projection,
     * selection or sort order, so the provider returns full rows in its default order.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return new CursorLoader(activity, this.loaderUri, null, null, null, null);
    }

    /**
     * Removes the cursor from the adapter when the loader is reset, so the grid stops reading a
     * cursor the loader is about to close.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        this.adapter.swapCursor(null);
    }
}
