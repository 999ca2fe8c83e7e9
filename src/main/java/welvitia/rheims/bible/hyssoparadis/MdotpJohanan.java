/*
 * Shows a list of verses loaded from a content URI, and lets the user act on each verse from a
 * per-row menu. The activity is its own loader callback. onCreate starts loader 112 on contentUri,
 * and onLoadFinished hands the resulting cursor to a VerseListAdapter subclass. Its getView
 * restyles each row from the cursor's mark, bis and libro columns and from database lookups.
 * Context-menu actions read the row's displayed text through its ViewHolder. Actions that change
 * stored data, and plain row clicks, restart loader 112 so the rows are queried and drawn again. A
 * progress overlay covers the content until the first load finishes.
 */
package welvitia.rheims.bible.hyssoparadis;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;

import adapters.VerseListAdapter;

import welvitia.rheims.bible.R;
import welvitia.rheims.bible.SeconSwear;
import welvitia.rheims.bible.HomeActivity;
import welvitia.rheims.bible.NotesActivity;
import welvitia.rheims.bible.VerseShareActivity;
import welvitia.rheims.bible.sftlaver.PraisCarrie;

import dialogs.NoteDialogHelper;

/**
 * Fields such as context, prefs, database, appUtils and analytics are not declared here, so they
 * come from the superclass. The same loader id, 112, is used for every init and restart in this
 * class.
 */
public class MdotpJohanan extends welvitia.rheims.bible.BaseBibleActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private ListView listView;
    /**
     * Read from prefs in onCreate and turned into a font scale in onResume.
     */
    private int fontSize;
    private TextView headerText;
    /**
     * Taken from the "Ver" extra; zero means no initial scroll. It is a list position, so it
     * counts the header row.
     */
    private int initialPosition;
    /**
     * Shared by getView and onContextItemSelected; both reassign it from the adapter before use.
     * onDestroy closes whatever it last held.
     */
    private Cursor cursor;
    private ViewGroup rootView;
    /**
     * Set to this in onCreate so that listeners can reach LoaderManager without a qualified this.
     */
    private androidx.appcompat.app.AppCompatActivity loaderOwner;
    /**
     * Background for rows whose mark is "0". onCreateContextMenu compares a row's background with
     * it to choose the mark item's title.
     */
    private int highlightColor;

    private VerseListAdapter adapter;
    /**
     * Looked up once, when the activity object is constructed. The loader queries it and the
     * unmark action notifies it.
     */
    private final Uri contentUri = welvitia.rheims.bible.sftlaver.CarcasTrumpe.getInstance().highUri;
    /**
     * Parallel to viewIds: the column at index i is bound to the view id at index i, so both
     * arrays must keep the same length and order.
     */
    String[] columnNames = {"texto", "numero", "capitulo"};
    int[] viewIds = new int[]{R.id.lkindreBeyon, R.id.wgivingDesola, R.id.umanasCitie};
    /**
     * Overlay with a centred spinner, added over the content in onCreate and hidden by
     * onLoadFinished.
     */
    private RelativeLayout progressContainer;
    /**
     * Holder of the row most recently bound by getView; it is only cleared in onDestroy.
     */
    private VerseListAdapter.ViewHolder lastViewHolder;

    /**
     * Set once the note dialog is shown, so onDestroy dismisses the dialog only if this activity
     * opened it.
     */
    private boolean noteDialogOpened;


    /**
     * Hides the overlay on every finish, even with a null result. The cursor is swapped in only
     * when it is non-null and still open. A zero-row result still replaces the adapter data and
     * also shows a long message.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        progressContainer.setVisibility(View.INVISIBLE);

        if (cursor != null) {
            if (!cursor.isClosed()) {
                adapter.swapCursor(cursor);
                if (cursor.getCount() == 0) {
                    appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.dmahanaiCarving)), "LONG", 0);
                }
            }
        }
    }

    /**
     * Detaches the adapter from its data and closes the cursor it held, so rows no longer read
     * from a cursor the loader is discarding.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            Cursor old = adapter.swapCursor(null);
            if (old != null) {
                old.close();
            }
        }
    }

    /**
     * Back button pressed
     */
    @Override
    public void onBackPressed() {
        // Also reached from the action bar's up button through onOptionsItemSelected.
        super.onBackPressed();
    }

    /**
     * Context menu option selected
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The share-text variant used by the generic share and copy actions.
        String typeShare = "Other";
        String adapterId;

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The list has a header at position 0, so list positions run one ahead of cursor rows. For
        // example, position 3 maps to cursor row 2.
        int itemIndex = info.position;
        cursor = adapter.getCursor();
        // The cursor has to sit on the clicked row, because the share-as-image branch later reads
        // the libro column from it.
        cursor.moveToPosition(itemIndex - 1);

        if (cursor.getCount() != 0 && cursor != null) {

            // The row's values are taken from its displayed TextViews, not from the cursor, so
            // they carry the formatting getView applied.
            final LinearLayout root = (LinearLayout) info.targetView;
            final VerseListAdapter.ViewHolder holder = (VerseListAdapter.ViewHolder) root.getTag();

            TextView verseNumberTextView = holder.verseNumber;
            TextView verseTextTextView = holder.verseText;
            TextView crossReferenceTextView = holder.crossRef;
            TextView noteTextView = holder.noteText;
            TextView chapterNumberTextView = holder.chapterNumber;
            TextView bookNameTextView = holder.bookName;
            // The list's id for the clicked row is the key for the favorite, note and mark
            // operations.
            adapterId = String.valueOf(info.id);
            String verseNumber = String.valueOf(verseNumberTextView.getText());
            // getView shows the chapter as a label such as "12:", so the colon is stripped to get
            // back "12".
            String chapterNumber = String.valueOf(chapterNumberTextView.getText()).replace(":", "");
            String verseText = String.valueOf(verseTextTextView.getText());
            String bookName = String.valueOf(bookNameTextView.getText());
            String crossReference = String.valueOf(crossReferenceTextView.getText());
            String verseNoteText = String.valueOf(noteTextView.getText());

            // All three share-text variants are built before the item is known, even though each
            // branch uses at most one of them.
            String facebookText = appUtils.buildShareText(context, "FB", bookName, chapterNumber, verseNumber, verseText);

            String otherText = appUtils.buildShareText(context, typeShare, bookName, chapterNumber, verseNumber, verseText);
            String whatsappText = appUtils.buildShareText(context, "WA", bookName, chapterNumber, verseNumber, verseText);

            int itemId = item.getItemId();
            if (itemId == R.id.fav) {
                // toggleFavorite returns the new state, which picks the message. Restarting the
                // loader then redraws the rows.
                boolean isFavorite = database.toggleFavorite(adapterId);
                if (isFavorite) {
                    appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.lfootmServi)), "SHORT", 1);
                } else {
                    appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sgoodWrough)), "SHORT", 1);
                }
                // Must run after the database write so the new query sees the change.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            }
            if (itemId == R.id.share) {
                // Plain-text send through a system chooser, so the user picks the target app.
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.pplayingJpxn));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, otherText);
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.tstujcPharise)));
                return true;
            }
            if (itemId == R.id.whats) {
                // Checked again here because item visibility was decided only when the menu was
                // built. When the app is missing, or the send fails with
                // ActivityNotFoundException, nothing happens and the item still counts as handled.
                if (appUtils.isWhatsAppInstalled(context)) {
                    try {
                        if (analytics != null) {
                            analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                        }

                        Intent sendWhatsapp = new Intent();
                        sendWhatsapp.setAction(Intent.ACTION_SEND);
                        sendWhatsapp.setPackage("com.whatsapp");
                        sendWhatsapp.putExtra(Intent.EXTRA_TEXT, whatsappText);
                        sendWhatsapp.setType("text/plain");
                        startActivity(sendWhatsapp);

                    } catch (ActivityNotFoundException e) {
                    }
                }
                return true;
            }
            if (itemId == R.id.face) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Facebook");
                }
                // The quote is the verse text; the attached link is a store listing built from
                // this app's package name, used as both id and referrer term.
                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                        .setQuote(facebookText)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() +
                                "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();
                new com.facebook.share.widget.ShareDialog(this).show(shareLinkContent);
                return true;
            }
            if (itemId == R.id.note) {
                // The row id is parsed back to an int for the dialog. The flag lets onDestroy
                // dismiss the dialog.
                NoteDialogHelper.INSTANCE.show(context, Integer.parseInt(adapterId), 3);
                noteDialogOpened = true;
                return true;
            }
            if (itemId == R.id.copy) {
                // Copy to clipboard
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), otherText);
                    clipboardManager.setPrimaryClip(clipData);
                    appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.oprevaGlass)), "SHORT", 0);

                }
                return true;
            }
            if (itemId == R.id.copycom) {
                // Copy cross reference to clipboard
                if (!crossReference.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), crossReference);
                        clipboard.setPrimaryClip(clipData);
                        appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.oprevaGlass)), "SHORT", 0);

                    }
                }
                return true;
            }
            // 7777 is the id of the item that onCreateContextMenu adds only when the row shows a
            // note.
            if (itemId == 7777) {
                // Copy note
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), verseNoteText);
                    clipboard.setPrimaryClip(clipData);

                    appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.oprevaGlass)), "SHORT", 0);
                }
                return true;
            }
            if (itemId == R.id.mark) {
                // Remove highlight
                database.setMark(adapterId, 0);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ifindEzechia)), "SHORT", 0);

                // Observers of contentUri are notified, and this list's own loader is also
                // restarted so it requeries immediately.
                context.getContentResolver().notifyChange(contentUri, null);
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            }
            if (itemId == R.id.share_as_img) {
                // Share as image
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Share with img");
                }

                // The book id comes from the cursor because the row's views show only the book
                // name.
                int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                int chapterCount = database.getChapterCount(bookId);

                // Parsed from the displayed text; the chapter already had its colon stripped, so
                // "12:" becomes 12.
                int verseNumberInt = Integer.parseInt(verseNumber);
                int chapterNumberInt = Integer.parseInt(chapterNumber);
                Intent intent = new Intent(context, VerseShareActivity.class);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("v_text", verseText);
                intent.putExtra("b_name", bookName);
                intent.putExtra("v_number", verseNumberInt);
                intent.putExtra("c_number", chapterNumberInt);
                intent.putExtra("b_id", bookId);
                intent.putExtra("imgBg", appUtils.getImageBackground(context));
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                // A current-time action string gives each launch a distinct action.
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);
                return true;
            }
        }


        // Reached when the cursor is empty or no item id matched.
        return super.onContextItemSelected(item);
    }

    /**
     * Activity created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.neighbo_milet);

        loaderOwner = this;

        appUtils.applyWindowTheme(context, getWindow());

        // The action bar's title is replaced by an inflated custom view, and headerText points
        // into it. headerText is assigned only when an action bar exists.
        androidx.appcompat.app.ActionBar bar = getSupportActionBar();

        // Action bar
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayShowTitleEnabled(false);

            // TextView on ActionBar
            LayoutInflater inflater = LayoutInflater.from(this);
            // Title
            View customNav = inflater.inflate(R.layout.there_jesus, null);
            headerText = customNav.findViewById(R.id.gequallyWater);
            bar.setCustomView(customNav);
            bar.setDisplayShowCustomEnabled(true);
        }

        // Shared static state, reset to 0 each time this screen is created.
        SeconSwear.pageIndex = 0;

        if (analytics != null) {
            analytics.logScreen(this, "Highlighted");
        }
        // The same string serves as the action-bar title and as the list's header text.
        headerText.setText(getResources().getString(R.string.hhigherThamar));

        // Font size
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.bsmuyPgfoj)));

        // Stored statically; getView passes it to formatText for every row.
        SeconSwear.translation = prefs.getString("pdissemJoining", "DEFAULT");

        // Start the loader
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        // Theme details
        highlightColor = getResources().getColor(R.color.efiveVfdmg);
        // android.R.id.content is the root that holds the layout, so views added to it sit over
        // the list.
        rootView = findViewById(android.R.id.content);

        // Bundle
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt yields 0 when the key is absent, which leaves the list unscrolled.
            initialPosition = extras.getInt("Ver");
        }

        // ListView
        listView = findViewById(R.id.gdweltVarianc);
        // Single-choice mode lets the clicked row keep its selected state.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // Content view
        progressContainer = new RelativeLayout(this);

        // Uses the same colour resource as highlightColor, so the overlay matches unmarked rows.
        progressContainer.setBackgroundColor(getResources().getColor(R.color.efiveVfdmg));

        // "Loading" progress bar
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);

        ViewGroup.LayoutParams pbLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(pbLP);
        progressBar.setIndeterminate(true);
        // The spinner is also the list's empty view, so it shows whenever the list has no rows.
        listView.setEmptyView(progressBar);

        // 100 by 100 is given in pixels, not dp, and the spinner is centred in the overlay.
        RelativeLayout.LayoutParams innerLP = new RelativeLayout.LayoutParams(100, 100);
        innerLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressContainer.addView(progressBar, innerLP);

        rootView.addView(progressContainer);

        // Header title
        TextView headerTextTV = new TextView(this);
        headerTextTV.setText(getResources().getString(R.string.hhigherThamar));
        // Text size 34 is in sp, the unit setTextSize(float) uses.
        headerTextTV.setTextSize(34);
        headerTextTV.setTextColor(getResources().getColor(R.color.fprecioThecu));
        headerTextTV.setPadding(appUtils.dpToPx(context, 15), appUtils.dpToPx(context, 15), 0, appUtils.dpToPx(context, 15));
        headerTextTV.setGravity(Gravity.START);

        // A TextView created in code has no layout params yet, so this is null and the else branch
        // runs. A list header needs AbsListView.LayoutParams.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerTextTV.getLayoutParams();
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        }
        headerTextTV.setLayoutParams(lp);
        // A non-selectable header, which is why cursor rows sit one below list positions.
        listView.addHeaderView(headerTextTV, null, false);

        // Created without a cursor; rows appear once onLoadFinished swaps one in.
        adapter = new VerseListAdapter(this, R.layout.israel_disquie, null, columnNames, viewIds, 2, 1) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                // super.getView binds texto, numero and capitulo into the holder's views. The code
                // below then reads and rewrites them.
                View view = super.getView(position, convertView, parent);
                lastViewHolder = (VerseListAdapter.ViewHolder) view.getTag();

                // The extra columns below are read from this cursor, relying on it still being on
                // the row super.getView just bound.
                cursor = getCursor();

                TextView verseText = lastViewHolder.verseText;
                TextView verseNumber = lastViewHolder.verseNumber;
                TextView chapterText = lastViewHolder.chapterNumber;
                TextView bookNameText = lastViewHolder.bookName;
                TextView crossRef = lastViewHolder.crossRef;
                TextView noteText = lastViewHolder.noteText;
                ImageView menuButton = lastViewHolder.menuButton;
                ImageView shareButton = lastViewHolder.shareButton;


                String chapterNumber = chapterText.getText().toString();
                String verseNumberLocal = verseNumber.getText().toString();
                // The bound verse text is reformatted with the translation read in onCreate and
                // then shown as HTML.
                String verseTextLocal = appUtils.formatText(verseText.getText().toString(), SeconSwear.translation);

                String bookName;
                final String verseMark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                final String verseBis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));

                // The chapter and verse are parsed from the freshly bound numeric columns, before
                // the chapter gets its colon label.
                final int chapter = Integer.parseInt(chapterNumber);
                final int verse = Integer.parseInt(verseNumberLocal);
                int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // Two ids are in play. bookNumber keys the cross-reference and note lookups, while
                // bookId keys the book name and opening the chapter.
                final int bookNumber = database.getBookNumber(bookId);
                bookName = database.getBookName(bookId);

                // Chapter 12 becomes the label "12:", which onContextItemSelected strips back off.
                String chapterLabel = String.format("%s:", chapterNumber);
                verseText.setText(Html.fromHtml(verseTextLocal));
                bookNameText.setText(bookName);
                chapterText.setText(chapterLabel);

                // Any mark other than "0" paints the marker's colour. With modType 2, the icons
                // and labels switch to contrasting colours as well.
                if (!verseMark.equals("0")) {
                    view.setBackgroundColor(appUtils.getMarkerColor(context, appUtils.getMarkerName(Integer.parseInt(verseMark))));

                    if (prefs.getInt("modType", 1) == 2) {
                        Resources res = context.getResources();
                        shareButton.setColorFilter(res.getColor(R.color.bdragginThine));
                        menuButton.setColorFilter(res.getColor(R.color.msnailYgdb));
                        chapterText.setTextColor(context.getResources().getColor(R.color.msnailYgdb));
                        verseNumber.setTextColor(context.getResources().getColor(R.color.msnailYgdb));
                        bookNameText.setTextColor(context.getResources().getColor(R.color.msnailYgdb));
                    }

                } else {
                    // Unmarked rows get highlightColor and the default icon and label colours.
                    view.setBackgroundColor(highlightColor);

                    Resources res = context.getResources();
                    shareButton.setColorFilter(res.getColor(R.color.lsittethLife));
                    menuButton.setColorFilter(res.getColor(R.color.fprecioThecu));
                    chapterText.setTextColor(context.getResources().getColor(R.color.bdragginThine));
                    verseNumber.setTextColor(context.getResources().getColor(R.color.bdragginThine));
                    bookNameText.setTextColor(context.getResources().getColor(R.color.bdragginThine));
                }

                // A bis value of "1" italicises the verse; any other value resets it to normal,
                // which matters for recycled views.
                int verseBisTypeface = verseBis.equals("1") ? Typeface.ITALIC : Typeface.NORMAL;
                verseText.setTypeface(null, verseBisTypeface);

                // Cross reference and notes
                String noteMode = getResources().getString(R.string.yparablLascivi);
                // A resource flag of "1" turns on cross references. When it is off or a verse has
                // none, the view is hidden and emptied so a recycled row shows nothing stale.
                if (noteMode.equals("1")) {
                    final String reference = database.getCrossReference(bookNumber, chapter, verse);
                    if (reference != null) {
                        crossRef.setVisibility(View.VISIBLE);
                        crossRef.setText(Html.fromHtml(reference));
                    } else {
                        crossRef.setVisibility(View.GONE);
                        crossRef.setText("");
                    }
                } else {
                    crossRef.setVisibility(View.GONE);
                    crossRef.setText("");
                }

                noteMode = getResources().getString(R.string.rpruniAssem);
                if (noteMode.equals("1")) {
                    // Notes are stored with "|" separators, and only the part before the first one
                    // is shown. For example, "a|b|c" shows "a"; with no "|" the whole note shows.
                    final String note = database.getNote(bookNumber, chapter, verse);
                    if (note != null) {
                        noteText.setVisibility(View.VISIBLE);
                        String[] noteParts = note.split("\\|");
                        noteText.setText(noteParts[0]); // text before the first "|"
                    } else {
                        noteText.setVisibility(View.GONE);
                        noteText.setText("");
                    }
                } else {
                    noteText.setVisibility(View.GONE);
                    noteText.setText("");
                }

                // Tapping a row opens its chapter at that verse. The chapter count is looked up at
                // tap time.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        appUtils.openChapter(context, bookName, chapter, bookId, verse, database.getChapterCount(bookId), 0);
                    }
                });

                // Context menu
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });

                // Share
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String facebookText = appUtils.buildShareText(context, "FB", bookName, chapterNumber, verseNumberLocal, verseTextLocal);

                        if (analytics != null) {
                            analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        }
                        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                                .setQuote(facebookText)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() +
                                        "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        new com.facebook.share.widget.ShareDialog(MdotpJohanan.this).show(shareLinkContent);
                    }
                });

                return view;
            }
        };
        // registerForContextMenu below must follow, so long-presses on rows build the menu in
        // onCreateContextMenu.
        listView.setAdapter(adapter);

        // Register the ListView for Context menu
        registerForContextMenu(listView);

        // Clicking a row reloads the list
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, MdotpJohanan.this);
            }
        });


        if (initialPosition != 0) {
            // Posted so the selection applies after the list has been laid out.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(initialPosition);
                }
            });
        }

    }

    /**
     * Create context menu
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is inflated fresh for each long-press, then adjusted to the pressed row.
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.father_covenan, menu);

        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem highlightItem = menu.findItem(R.id.mark);
        MenuItem whatsappItem = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem copyCommentItem = menu.findItem(R.id.copycom);
        MenuItem listenVerseItem = menu.findItem(R.id.listen);

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final LinearLayout root = (LinearLayout) info.targetView;
        // Row state is read from the holder's views, which getView filled for this row.
        final VerseListAdapter.ViewHolder holder = (VerseListAdapter.ViewHolder) root.getTag();

        TextView crossReferenceTextView = holder.crossRef;
        TextView noteTextView = holder.noteText;

        String adapterId = String.valueOf(info.id);
        String referenceText = String.valueOf(crossReferenceTextView.getText());
        String noteText = String.valueOf(noteTextView.getText());

        // The listen item is always hidden here.
        listenVerseItem.setVisible(false);

        String noteMode = getResources().getString(R.string.yparablLascivi);
        // Copying a cross reference is offered only when the feature flag is on and the row shows
        // a reference that differs from the copied-message string.
        if (noteMode.equals("0")) {
            copyCommentItem.setVisible(false);
        } else {
            if (referenceText.equals("")
                    || referenceText.contentEquals(context.getResources().getText(R.string.oprevaGlass))) {
                copyCommentItem.setVisible(false);
            }
        }

        noteMode = getResources().getString(R.string.rpruniAssem);
        if (noteMode.equals("0")) {
            noteItem.setVisible(false);
        } else {
            // A row with no note, or with this placeholder string, keeps the default note item.
            // Otherwise the note item is retitled, and a copy item with id 7777 and order 9 is
            // added.
            if (noteText.equals("") || noteText.contentEquals(context.getResources().getText(R.string.wdeepnesRecompe))) {

            } else {
                noteItem.setTitle(getResources().getText(R.string.vkyhegWeapon));
                menu.add(0, 7777, 9, context.getResources().getText(R.string.useekCater));
            }
        }

        // The send item is hidden unless the app is installed, and onContextItemSelected checks
        // this again.
        whatsappItem.setVisible(appUtils.isWhatsAppInstalled(context));

        // The favorite title changes only when the row is already a favorite.
        boolean isFavorite = database.isFavorite(adapterId);

        if (isFavorite) {
            favItem.setTitle(getResources().getText(R.string.hitselWrtu));
        }

        // getView always calls setBackgroundColor, so the background is a ColorDrawable. A row
        // still in highlightColor is unmarked, and that picks the mark item's title.
        ColorDrawable viewColor = (ColorDrawable) root.getBackground();
        if (viewColor.getColor() == highlightColor) {
            highlightItem.setTitle(getResources().getText(R.string.npriesWorkers));
        } else {
            highlightItem.setTitle(getResources().getText(R.string.ksamsoRedeeme));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers must be enabled on the menu before it is inflated.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.witnes_horns, menu);
        MenuItem highlightsItem = menu.findItem(R.id.menu_high);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        // These keys match the ones passed to openSection when the items are selected.
        boolean isStoreEnabled = appUtils.isSectionEnabled(context, "str");
        // A section reported as off hides its item.
        if (!isStoreEnabled) {
            storeItem.setVisible(false);
        }

        boolean isVideoEnabled = appUtils.isSectionEnabled(context, "vid");
        if (!isVideoEnabled) {
            videoItem.setVisible(false);
        }

        // The highlights item is always hidden here.
        highlightsItem.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {

        // Rows are detached from their data before the cursor is closed, and the adapter is
        // removed from the list afterwards.
        super.onDestroy();

        if (adapter != null) {
            adapter.swapCursor(null);
        }

        if (cursor != null) {
            cursor.close();
        }

        if (listView != null) {
            listView.setAdapter(null);
        }

        if (lastViewHolder != null) {
            lastViewHolder = null;
        }

        // The dialog is dismissed only if this activity opened it.
        if (noteDialogOpened) {
            NoteDialogHelper.INSTANCE.dismiss();
        }
    }

    /**
     * Menu option selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        // Most branches set intent and fall through to the single startActivity at the end.
        // Branches that act directly return early.
        int itemId = item.getItemId();
        if (itemId == R.id.menu_home) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Home");
            }
            intent = new Intent(this, HomeActivity.class);
        } else if (itemId == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Notes");
            }
            intent = new Intent(this, NotesActivity.class);
        } else if (itemId == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Favorites");
            }
            intent = new Intent(this, TrustMacedon.class);
        } else if (itemId == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Remove ads");
            }
            String key1 = context.getResources().getString(R.string.ccarryRaimen);
            String key2 = context.getResources().getString(R.string.jabidethVolume);
            // If either key resource is empty, the item is consumed without opening anything.
            if (key1.equals("") || key2.equals("")) {
                return true;
            }

            intent = new Intent(this, DwellinHoppet.class);
        } else if (itemId == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Store");
            }
            appUtils.openSection(context, "str");
            return true;
        } else if (itemId == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Video");
            }
            appUtils.openSection(context, "vid");
            return true;

        } else if (itemId == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Feedback");
            }
            // The message/rfc822 type limits the chooser to mail apps. The subject adds the
            // package name to a fixed prefix.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{getResources().getString(R.string.bcameChurc)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.ocountenLaughed) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            intent = Intent.createChooser(emailIntent, getResources().getString(R.string.kincliVintage));

        } else if (itemId == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Settings");
            }
            intent = new Intent(this, PraisCarrie.class);
        } else if (itemId == android.R.id.home) {
            // The up button behaves like back, and the item is still passed to the superclass.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onResume() {
        super.onResume();


        // fontSize is appended after "1.", so 5 gives "1.5f", which parses to 1.5. A value of 12
        // gives 1.12, so two-digit sizes do not scale in step with one-digit ones.
        String fontSizeString = "1." + fontSize + "f";
        appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontSizeString));

        // Clear the stored extra data
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();


    }

    /**
     * Called by the Android system when a new Loader needs to be created.
     *
     * @param id   The ID whose loader is to be created.
     * @param args Any arguments supplied by the caller.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The id and args are ignored, so every id gets the same query. Nulls mean all columns, no
        // selection and the provider's default order.
        return new CursorLoader(
                context,
                contentUri,
                null,
                null,
                null,
                null);
    }

}
