/*
 * Shows every verse that has a note as a list fed by a cursor loader, and lets the user act on one
 * row at a time. The cursor goes to the adapter, whose getView turns the raw column text into
 * display text: book id into book name, chapter into "n:", and the mark into a background colour.
 * Menu actions read the verse's values back from the row views, not from the cursor. They write
 * changes through verseStore and then restart loader 112 so the list reloads. Picking a colour
 * takes two steps: showColorSheet saves the target row in preferences, and onColorSelected reads
 * it back. verseStore is opened in onCreate and closed in onDestroy, and every row and menu method
 * depends on it being open.
 */
package welvitia.rheims.bible;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import data.BibleDatabase;
import dialogs.NoteDialogHelper;
import welvitia.rheims.bible.sftlaver.CarcasTrumpe;

/**
 * Lists the verses that carry notes, loaded through loader 112 from CarcasTrumpe. Each row offers
 * open, note, copy, share, favourite and colour-mark actions through a context menu.
 */
public class NotesActivity extends BaseBibleActivity implements LoaderManager.LoaderCallbacks<Cursor>, NoteDialogHelper.OnNoteChangedListener {
    /**
     * Set to this activity in onCreate; it is the context for the helper calls and for the row
     * click listeners inside the adapter.
     */
    public Context context;
    /**
     * The verse database used for book names, chapter counts, favourites and marks; it must stay
     * open from onCreate to onDestroy.
     */
    private BibleDatabase verseStore;
    private SharedPreferences prefs;
    private ListView notesList;
    private RelativeLayout loadingLayout;
    /**
     * These are reassigned on every getView call, so they point at the most recently bound row,
     * not at the row the user acts on. Click and menu handlers look their views up again from the
     * view they receive.
     */
    private TextView verseIdView, verseTextView, verseNumView, markView, chapterView, bookView, bookIdView, titleView, bisView;
    private String bibleVersion;
    /**
     * whiteColor is both the unmarked row background and the value the context menu compares a
     * row's background against to decide between mark and unmark. markColor replaces a stored mark
     * of 1.
     */
    int whiteColor, markColor;
    /**
     * Text size preference in sp; 0, the default when unset, keeps the layout's own sizes.
     */
    int fontSize;
    private BookCursorAdapter adapter;
    /**
     * Sizes in sp measured from the current row in getView, px divided by scaledDensity; 42 px at
     * a scaledDensity of 3 gives 14 sp.
     */
    float verseTextScale, bookTextScale;
    private BottomSheetDialog colorSheet;
    /**
     * Built with this activity, which implements OnNoteChangedListener; onNoteChanged reloads the
     * list after a note is saved or deleted.
     */
    private NoteDialogHelper noteDialog = new NoteDialogHelper(this);
    /**
     * Kept as a field so anonymous listeners can pass the activity to LoaderManager.getInstance.
     */
    private AppCompatActivity loaderOwner;
    private final AppHelper helper = AppHelper.INSTANCE;

    /**
     * Cursor columns and row view ids are given to the adapter together, one view per column in
     * the same order, nine each; a column added to one array needs its view in the other at the
     * same index.
     */
    String[] columns = new String[]{"_id", "texto", "numero", "capitulo", "libro", "mark", "bis", "notas", "date"};
    int[] viewIds = new int[]{R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book, R.id.ver_mark, R.id.ver_bis, R.id.ver_nota, R.id.note_date};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabitha_handmaid);
        context = this;
        loaderOwner = this;
        helper.applyWindowTheme(this, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            @SuppressLint("InflateParams") View customView = LayoutInflater.from(this).inflate(R.layout.assembly_garments, null);
            titleView = customView.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        if (analytics != null) {
            analytics.logScreen(this, "Notes");
        }
        // titleView is only set when an action bar exists, so this line needs the action bar to be
        // present.
        titleView.setText(getResources().getString(R.string.notes));
        prefs = helper.getPreferences(context);
        bibleVersion = helper.getTextFormat(context);
        fontSize = prefs.getInt("fontSize", 0);
        // Starts loader 112; the result arrives in onLoadFinished, which fills the adapter and
        // hides the loading overlay built below.
        LoaderManager.getInstance(this).initLoader(112, null, this);
        whiteColor = getResources().getColor(R.color.colorWhite);
        markColor = getResources().getColor(R.color.colorMark);
        verseStore = new BibleDatabase(this);
        verseStore.open();
        notesList = findViewById(R.id.versiculosList);
        // A white overlay with a centred 100 by 100 px progress bar covers the content until the
        // first load finishes. The same ProgressBar is also the list's empty view.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progress.setIndeterminate(true);
        notesList.setEmptyView(progress);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progress, params);
        ViewGroup contentView = findViewById(android.R.id.content);
        contentView.addView(loadingLayout);
        TextView headerView = new TextView(this);
        headerView.setText(getResources().getString(R.string.notes));
        headerView.setTextSize(34);
        headerView.setTextColor(getResources().getColor(R.color.colorPrimary));
        headerView.setPadding(helper.dpToPx(context, 15), helper.dpToPx(context, 15), 0, helper.dpToPx(context, 15));
        headerView.setGravity(Gravity.START);
        // A freshly built TextView has no layout params, so the else branch supplies AbsListView
        // ones, the type a ListView row needs.
        ViewGroup.LayoutParams headerParams = headerView.getLayoutParams();
        AbsListView.LayoutParams listParams;
        if (headerParams != null) {
            listParams = (AbsListView.LayoutParams) headerParams;
            listParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            listParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            listParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        headerView.setLayoutParams(listParams);
        // Added as a non-selectable header, so list positions run one ahead of cursor rows.
        notesList.addHeaderView(headerView, null, false);
        adapter = new BookCursorAdapter(this, R.layout.manner_astonished, null, columns, viewIds, 0) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // super.getView binds the cursor's raw column text into the row first; the lines
                // below read that text and replace it with display text.
                View view = super.getView(position, convertView, parent);
                verseIdView = view.findViewById(R.id.ver_id);
                verseTextView = view.findViewById(R.id.ver_texto);
                verseNumView = view.findViewById(R.id.ver_num);
                markView = view.findViewById(R.id.ver_mark);
                chapterView = view.findViewById(R.id.ver_chap);
                bookView = view.findViewById(R.id.ver_book);
                bookIdView = view.findViewById(R.id.book_id);
                ImageView btn_menu = view.findViewById(R.id.ver_menu);
                bisView = view.findViewById(R.id.ver_bis);
                // ver_book holds the numeric book id from the libro column at this point and must
                // parse as an int.
                int bookID = Integer.parseInt(bookView.getText().toString());
                String bookName = verseStore.getBookName(bookID);
                String chapter = chapterView.getText().toString();
                String bookTitle = helper.formatText(bookName, bibleVersion);
                String verseHtml = helper.formatText(verseTextView.getText().toString(), bibleVersion);
                String bis = String.valueOf(bisView.getText());
                String mark = String.valueOf(markView.getText());
                // The id is copied into book_id before ver_book is overwritten with the book name,
                // because the row click needs the numeric id afterwards.
                bookIdView.setText(bookView.getText().toString());
                verseTextView.setText(Html.fromHtml(verseHtml));
                bookView.setText(bookTitle);
                // A ":" is appended to the chapter so the share text reads as, say, "Book 3:16".
                // The click handler has to strip it again.
                chapterView.setText(chapter + ":");
                // A stored mark of 1 stands for the default mark colour, 0 for no mark
                int markValue = Integer.parseInt(mark);
                int markBackground = markValue == 1 ? markColor : markValue;
                view.setBackgroundColor(mark.equals("0") ? whiteColor : markBackground);
                // Both typefaces are set explicitly because a recycled row may still carry the
                // other one.
                if (bis.equals("1")) {
                    verseTextView.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseTextView.setTypeface(null, Typeface.NORMAL);
                }

                verseTextScale = verseTextView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                bookTextScale = bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                // With fontSize 16, book, chapter and verse number get 18 sp and the verse text 16
                // sp; at 0 the layout sizes stay.
                if (fontSize > 0) {
                    bookView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    verseNumView.setTextSize(fontSize + 2);
                    verseTextView.setTextSize(fontSize);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Views are looked up from the clicked row, not taken from the shared
                        // fields, which may belong to another row.
                        TextView verseNumView = view.findViewById(R.id.ver_num);
                        TextView bookView = view.findViewById(R.id.ver_book);
                        TextView chapterView = view.findViewById(R.id.ver_chap);
                        TextView bookIdView = view.findViewById(R.id.book_id);
                        String book = bookView.getText().toString();
                        // The chapter text carries the ":" added in getView, so it goes through
                        // extractNumber before parseInt.
                        int chap = Integer.parseInt(helper.extractNumber(chapterView.getText().toString()));
                        int bookID = Integer.parseInt(bookIdView.getText().toString());
                        int versNum = Integer.parseInt(verseNumView.getText().toString());
                        // Opens the chapter at this verse; verseStore supplies that book's chapter
                        // count.
                        helper.openChapter(context, book, chap, bookID, versNum, verseStore.getChapterCount(bookID), 0);
                    }
                });

                btn_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the same context menu as a long press, with the list registered
                        // for context menus at the end of onCreate.
                        NotesActivity.this.openContextMenu(view);
                    }
                });
                return view;
            }
        };
        notesList.setAdapter(adapter);
        registerForContextMenu(notesList);
        notesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a row marks it selected and reloads the list through loader 112.
                RelativeLayout holder = view.findViewById(R.id.ver_holder);
                TextView verseIdView = holder.findViewById(R.id.ver_id);
                view.setSelected(true);
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, NotesActivity.this);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.beautiful_therefore, menu);
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem listen = menu.findItem(R.id.listen);
        // The cast assumes the menu was raised from the registered ListView, so menuInfo is an
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout layout = (RelativeLayout) info.targetView;
        TextView verseIdView = layout.findViewById(R.id.ver_id);
        String verseID = String.valueOf(verseIdView.getText());
        // The listen action is always hidden here. The app share action is shown only when
        // helper.isWhatsAppInstalled reports it installed.
        listen.setVisible(false);
        if (helper.isWhatsAppInstalled(context)) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }
        // The favourite item keeps its inflated title unless the verse is already a favourite, in
        // which case it offers removal.
        if (verseStore.isFavorite(verseID)) {
            fav.setTitle(getResources().getText(R.string.fav_del));
        }
        // The mark title is chosen from the row's current background, which getView sets as a
        // plain colour, so the cast to ColorDrawable depends on that. A white row offers marking;
        // any other colour offers unmarking.
        ColorDrawable cellColor = (ColorDrawable) layout.getBackground();
        int currentColor = cellColor.getColor();
        if (currentColor == whiteColor) {
            mark.setTitle(getResources().getText(R.string.mark));
        } else {
            mark.setTitle(getResources().getText(R.string.mark_del));
        }

    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // This position counts the header. It is saved for the colour sheet so getViewByPosition
        // can find the row again.
        int listPosition = info.position;
        RelativeLayout layout = (RelativeLayout) info.targetView;
        // ver_id holds the verse's row id, not the verse number.
        TextView verseIdView = layout.findViewById(R.id.ver_id);
        TextView verseNumView = layout.findViewById(R.id.ver_num);
        TextView textView = layout.findViewById(R.id.ver_texto);
        TextView chapView = layout.findViewById(R.id.ver_chap);
        TextView bookView = layout.findViewById(R.id.ver_book);
        TextView markView = layout.findViewById(R.id.ver_mark);
        // All values come from the row's display text, after getView has formatted it: book name,
        // "chapter:" and verse number.
        String verseID = String.valueOf(verseIdView.getText());
        String versNum = String.valueOf(verseNumView.getText());
        String versChap = String.valueOf(chapView.getText());
        String verseText = String.valueOf(textView.getText());
        String bookName = String.valueOf(bookView.getText());
        String mark = String.valueOf(markView.getText());
        String cross = "✝";
        String quoteAndLink = "\n\n\"" + verseText + "\"" + "\n\n" + getResources().getString(R.string.title) + "\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
        // Example: book "Book", chapter "3:" and verse "16" give "✝ Book 3:16". After that come
        // the quoted verse, the app title and a store link built from getPackageName().
        String shareText = cross + " " + bookName + " " + versChap + versNum + quoteAndLink;
        switch (item.getItemId()) {
            case R.id.note:
                int verseId = Integer.parseInt(verseID);
                // Opens the note editor for this verse id; a save or delete comes back through
                // onNoteChanged.
                noteDialog.show(context, verseId, 1);
                return true;
            case R.id.copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // If the clipboard service is not available, nothing is copied and no message
                // shows.
                if (clipboard != null) {
                    clipboard.setText(shareText);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
            case R.id.share:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
                return true;
            case R.id.whats:
                Intent whatsappIntent = new Intent();
                whatsappIntent.setAction(Intent.ACTION_SEND);
                // Sends the text straight to the package named below with no chooser; the menu
                // shows this item only when that app is installed.
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                whatsappIntent.setType("text/plain");
                startActivity(whatsappIntent);
                return true;
            case R.id.fav:
                // toggleFavorite's result picks the message: true shows fav_ok, false shows
                // fav_ok_del. The list then reloads in both cases.
                if (verseStore.toggleFavorite(verseID)) {
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            case R.id.mark:
                ColorDrawable cellColor = (ColorDrawable) layout.getBackground();
                int currentColor = cellColor.getColor();
                // Decides from the stored mark, not the background. With "0", the colour sheet
                // opens and the mark is written later by onColorSelected. Otherwise the mark is
                // cleared to 0 at once and the row fades to white over 300 ms.
                if (mark.equals("0")) {
                    showColorSheet(verseID, listPosition);
                } else {
                    verseStore.setMark(String.valueOf(verseID), 0);
                    helper.animateBackgroundColor(context, layout, currentColor, whiteColor, 300, 0);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                // Runs for both branches, including when the colour sheet has only just opened.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * onColorSelected receives only the tapped view, so the target verse id and list position
     * (header included) are saved in preferences for it to read back. apply updates the in-memory
     * values at once, before the user can tap a colour.
     */
    public void showColorSheet(String verseID, int listPosition) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver_id_color", verseID);
        editor.putInt("ver_position_color", listPosition);
        editor.apply();
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.branches_desolate, null);
        colorSheet = new BottomSheetDialog(this);
        colorSheet.setContentView(view);
        colorSheet.show();
    }

    public void onColorSelected(View view) {
        // If nothing was saved, the defaults are verse id "1" and position 0.
        String verseID = prefs.getString("ver_id_color", "1");
        int listPosition = prefs.getInt("ver_position_color", 0);
        // The position counts the header, matching what showColorSheet saved from the context
        // menu.
        View rowView = helper.getViewByPosition(listPosition, notesList);
        int colorGray = getResources().getColor(R.color.hforwardBurdens);
        int colorBlue = getResources().getColor(R.color.dbabylonBrought);
        int colorGreen = getResources().getColor(R.color.rbroughtHousehold);
        int colorSky = getResources().getColor(R.color.ioblationsCleanse);
        int colorMarine = getResources().getColor(R.color.eeleazarPain);
        int colorPink = getResources().getColor(R.color.mnationsShall);
        int colorYellow = getResources().getColor(R.color.dforeskinsTemple);
        int colorOrange = getResources().getColor(R.color.xjebusiteRestored);
        int colorViolet = getResources().getColor(R.color.coverseersThem);
        int colorBrown = getResources().getColor(R.color.lstrictlyJerusalem);
        // Each colour view id maps to one colour resource. If setMark returns true, the row fades
        // from white to that colour over 300 ms and a confirmation shows; otherwise it fades from
        // the colour back to white. An id matching no case writes nothing.
        int id = view.getId();
        switch (id) {
            case R.id.gray:
                if (verseStore.setMark(verseID, colorGray)) {
                    helper.animateBackgroundColor(context, rowView, whiteColor, colorGray, 300, 0);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackgroundColor(context, rowView, colorGray, whiteColor, 300, 0);
                }
                break;
            case R.id.blue:
                if (verseStore.setMark(verseID, colorBlue)) {
                    helper.animateBackgroundColor(context, rowView, whiteColor, colorBlue, 300, 0);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackgroundColor(context, rowView, colorBlue, whiteColor, 300, 0);
                }
                break;
            case R.id.green:
                if (verseStore.setMark(verseID, colorGreen)) {
                    helper.animateBackgroundColor(context, rowView, whiteColor, colorGreen, 300, 0);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackgroundColor(context, rowView, colorGreen, whiteColor, 300, 0);
                }
                break;
            case R.id.orange:
                if (verseStore.setMark(verseID, colorOrange)) {
                    helper.animateBackgroundColor(context, rowView, whiteColor, colorOrange, 300, 0);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackgroundColor(context, rowView, colorOrange, whiteColor, 300, 0);
                }
                break;
            case R.id.yellow:
                if (verseStore.setMark(verseID, colorYellow)) {
                    helper.animateBackgroundColor(context, rowView, whiteColor, colorYellow, 300, 0);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackgroundColor(context, rowView, colorYellow, whiteColor, 300, 0);
                }
                break;
            case R.id.pink:
                if (verseStore.setMark(verseID, colorPink)) {
                    helper.animateBackgroundColor(context, rowView, whiteColor, colorPink, 300, 0);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackgroundColor(context, rowView, colorPink, whiteColor, 300, 0);
                }
                break;
            case R.id.brown:
                if (verseStore.setMark(verseID, colorBrown)) {
                    helper.animateBackgroundColor(context, rowView, whiteColor, colorBrown, 300, 0);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackgroundColor(context, rowView, colorBrown, whiteColor, 300, 0);
                }
                break;
            case R.id.marineblue:
                if (verseStore.setMark(verseID, colorMarine)) {
                    helper.animateBackgroundColor(context, rowView, whiteColor, colorMarine, 300, 0);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackgroundColor(context, rowView, colorMarine, whiteColor, 300, 0);
                }
                break;
            case R.id.skyblue:
                if (verseStore.setMark(verseID, colorSky)) {
                    helper.animateBackgroundColor(context, rowView, whiteColor, colorSky, 300, 0);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackgroundColor(context, rowView, colorSky, whiteColor, 300, 0);
                }
                break;
            case R.id.violet:
                if (verseStore.setMark(verseID, colorViolet)) {
                    helper.animateBackgroundColor(context, rowView, whiteColor, colorViolet, 300, 0);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackgroundColor(context, rowView, colorViolet, whiteColor, 300, 0);
                }
                break;
        }
        view.setSelected(true);
        // Whatever was tapped, the list reloads so getView redraws backgrounds from the stored
        // marks, and the sheet closes if it exists.
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
        if (colorSheet != null) {
            colorSheet.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the slide-out animation before the default back handling finishes the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up in the action bar finishes the activity; the item still goes on to super.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the ExtraData preference each time this screen comes to the front.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate; no row or menu code may use verseStore after
        // this.
        verseStore.close();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // The overlay is hidden on every finished load, empty or not. With a CursorLoader,
        // swapCursor is used because the loader owns and closes the old cursor.
        loadingLayout.setVisibility(View.INVISIBLE);
        adapter.swapCursor(cursor);
        // With no notes, the list stays empty and a long message says so.
        if (cursor.getCount() == 0) {
            helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.notes_empty)), "LONG");
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the notes URI with no projection, selection or sort order. The id and args are
        // ignored, so each restart of loader 112 repeats the same query.
        Uri uri = CarcasTrumpe.getInstance().notsUri;
        return new CursorLoader(this, uri, null, null, null, null);
    }

    @Override
    public void onNoteChanged(int verseId, boolean saved) {
        // A saved or deleted note changes which verses this list shows.
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the adapter's cursor before the loader closes it, so rows never read from a closed
        // cursor.
        adapter.swapCursor(null);
    }
}
