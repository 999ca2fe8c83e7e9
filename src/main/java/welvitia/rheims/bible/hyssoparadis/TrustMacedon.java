/*
 * Shows the verse rows behind the content URI in CarcasTrumpe's favsUri as a list, and lets the
 * user act on each verse. A CursorLoader with id 112 queries the rows. onLoadFinished hands the
 * cursor to an anonymous VerseListAdapter, whose getView colours each row by its "mark" column and
 * looks up notes and strongs text in database. A long press or a row's menu button opens a context
 * menu handled by onContextItemSelected. Marking an unmarked verse goes through showVerseOptions,
 * which saves the verse in prefs and opens a bottom sheet; qmyrtleOursel then reads those prefs
 * back when one of the sheet's views is clicked. Most actions that change data call
 * restartLoader(112) so the list is queried again.
 */
package welvitia.rheims.bible.hyssoparadis;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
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

import com.facebook.share.model.ShareLinkContent;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.VerseListAdapter;
import dialogs.NoteDialogHelper;

import welvitia.rheims.bible.BaseBibleActivity;
import welvitia.rheims.bible.R;
import welvitia.rheims.bible.SeconSwear;
import welvitia.rheims.bible.HomeActivity;
import welvitia.rheims.bible.sftlaver.CarcasTrumpe;
import welvitia.rheims.bible.NotesActivity;
import welvitia.rheims.bible.VerseShareActivity;
import welvitia.rheims.bible.sftlaver.PraisCarrie;

/**
 * appUtils, database, prefs, analytics and context are not declared in this class, so they come
 * from BaseBibleActivity. The three LoaderCallbacks methods own the adapter's cursor:
 * onCreateLoader builds the query, onLoadFinished installs the result and onLoaderReset detaches
 * it.
 */
public class TrustMacedon extends BaseBibleActivity implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {
    private ViewGroup rootView;
    /**
     * Paired index by index with toViews, so column "texto" binds into the first id, "numero" into
     * the second and "capitulo" into the third. The two arrays must keep the same length and
     * order.
     */
    String[] fromColumns = {"texto", "numero", "capitulo"};
    int[] toViews = {R.id.lkindreBeyon, R.id.wgivingDesola, R.id.umanasCitie}; // The ids of the textviews in listitem
    private TextView headerText;
    private ListView listView;
    /**
     * Set whenever the note dialog is shown, either from the context menu or from the bottom
     * sheet. onDestroy dismisses the shared NoteDialogHelper only when this is true.
     */
    private boolean noteDialogOpened;
    private VerseListAdapter adapter;
    /**
     * Assigned to this in onCreate. It is used as the LoaderManager owner, as the host of the row
     * share dialog, and in the isFinishing check before the bottom sheet is shown.
     */
    private androidx.appcompat.app.AppCompatActivity hostActivity;
    /**
     * Taken from the "Ver" extra, defaulting to 0. Zero means no scrolling; any other value is
     * passed to setSelection after the first layout.
     */
    private int initialVerse;
    /**
     * Background colour of unmarked rows. getView paints unmarked rows with it, and
     * onCreateContextMenu compares a row's background against it to choose the pin item's title.
     */
    private int highlightColor;
    private BottomSheetDialog bottomSheet;
    private int fontSize;
    private RelativeLayout loadingLayout;
    /**
     * Holder of the row most recently built by getView, overwritten on every call. onDestroy drops
     * the reference.
     */
    private VerseListAdapter.ViewHolder lastViewHolder;
    /**
     * Shared between getView and onContextItemSelected, which both reassign it from
     * adapter.getCursor(). onDestroy closes it.
     */
    private Cursor cursor;

    // Called when the loader has delivered its data
    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        // The loading overlay is hidden as soon as the loader answers, even when data is null or
        // closed.
        loadingLayout.setVisibility(View.INVISIBLE);

        if (data != null && !data.isClosed()) {
            // Swapping in the new cursor makes the adapter rebuild its rows. An empty result is
            // still swapped in, so rows that were removed disappear before the message is shown.
            adapter.swapCursor(data);

            if (data.getCount() == 0) {

                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yhatitaGoodma)), "LONG", 0);

            }
        }
    }

    // Called when the loader's data is no longer available
    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        if (adapter != null) {
            // Detaching the cursor first stops the adapter from reading it. The cursor that was in
            // use is then closed so it is not kept after the loader lets go of its data.
            Cursor old = adapter.swapCursor(null);
            if (old != null) {
                old.close();
            }
        }
    }


    /**
     * The bottom sheet's clicks later reach qmyrtleOursel with only the clicked View, so every
     * detail that handler needs is stored in prefs here first. The work is posted with
     * runOnUiThread because it inflates views and creates a dialog.
     */
    public void showVerseOptions(String vId, int position, int prevColor, String vNumber, String vText, String vBookName, int cNumber, int bId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // These keys must match the ones read in qmyrtleOursel. For example, the verse
                // number goes under "wgivingDesolaber" and the list position under
                // "ver_position_color".
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", vId);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", prevColor);
                editor.putInt("ver_capitulo", cNumber);
                editor.putInt("ver_id_libro", bId);
                editor.putString("wgivingDesolaber", vNumber);
                editor.putString("ver_text", vText);
                editor.putString("ver_nombre_libro", vBookName);
                // apply() updates the in-memory preferences at once and writes to disk later, so
                // the reads in qmyrtleOursel see these values even before the write finishes.
                editor.apply();

                int layout;
                // The sheet layout is chosen by API level: fathe_magni on Lollipop (API 21) and
                // later, chanaan_custo below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    layout = R.layout.fathe_magni;
                } else {
                    layout = R.layout.chanaan_custo;
                }
                View view = getLayoutInflater().inflate(layout, null);

                // Kept in the field so that onPause, onDestroy and qmyrtleOursel can dismiss it
                // and set it back to null.
                bottomSheet = new BottomSheetDialog(TrustMacedon.this);
                bottomSheet.setContentView(view);

                // The sheet is shown only while the activity is not finishing, so no dialog is
                // attached to a window that is being torn down.
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        // The menu info comes from the ListView registered in onCreate. targetView is the row view
        // and id is the adapter's row id, which later becomes idVerso.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // info.position counts the header added in onCreate, so the cursor row is one lower. For
        // example, the first verse row has position 1 and maps to cursor row 0.
        final int posicion = info.position;
        cursor = adapter.getCursor();
        cursor.moveToPosition(posicion - 1);
        if (cursor.getCount() != 0 && cursor != null) {
            // The row's text values are read from its ViewHolder views as getView left them, not
            // from the cursor. Only "mark" and "libro" are read from the cursor below.
            LinearLayout vista = (LinearLayout) info.targetView;
            VerseListAdapter.ViewHolder vh = (VerseListAdapter.ViewHolder) vista.getTag();

            final TextView tvNumber = vh.verseNumber;
            final TextView texto = vh.verseText;
            final TextView notes = vh.crossRef;
            final TextView strongs = vh.noteText;
            final TextView tvChapter = vh.chapterNumber;
            final TextView tvLibro = vh.bookName;

            final String idVerso = String.valueOf(info.id);
            final String numero = String.valueOf(tvNumber.getText());
            // getView shows the chapter as "3:", so the colon is stripped back to "3" before the
            // Integer.parseInt calls in the mark and share_as_img branches.
            final String chap = String.valueOf(tvChapter.getText()).replace(":", "");
            final String verso = String.valueOf(texto.getText());
            final String libro = String.valueOf(tvLibro.getText());
            // copy holds the crossRef view's text, which getView fills from database.getNote.
            // strongsText holds the noteText view's text, which getView fills from
            // database.getStrongs.
            final String copy = String.valueOf(notes.getText());
            final String strongsText = String.valueOf(strongs.getText());


            // All three share formats are built before the menu id is known. Each branch uses at
            // most one of them: FB for face, WA for whats, and Other for share and copy.
            final String shareContentFb = appUtils.buildShareText(context, "FB", libro, chap, numero, verso);
            final String shareContentOther = appUtils.buildShareText(context, "Other", libro, chap, numero, verso);
            final String shareContentWa = appUtils.buildShareText(context, "WA", libro, chap, numero, verso);

            final int itemId = item.getItemId();
            if (itemId == R.id.fav) {
                // toggleFavorite's boolean result chooses which of the two messages is shown. The
                // loader is then restarted so the list reflects the change.
                if (database.toggleFavorite(idVerso)) {
                    appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.lfootmServi)), "SHORT", 1);

                } else {
                    appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sgoodWrough)), "SHORT", 1);
                }
                //reload
                androidx.loader.app.LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);

                return true;
            } else if (itemId == R.id.share) {
                // share text
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.pplayingJpxn));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareContentOther);
                sharingIntent.setType("text/plain");

                // Wrapping the intent in a chooser makes the system show a picker every time, with
                // the given title, instead of using a default app.
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.tstujcPharise)));

                return true;

            } else if (itemId == R.id.whats) {
                // Nothing happens when the package is not installed. If the launch still fails,
                // the ActivityNotFoundException is swallowed silently. Either way the item counts
                // as handled and true is returned.
                if (appUtils.isWhatsAppInstalled(context)) {
                    try {
                        if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                        // share text
                        Intent waIntent = new Intent();
                        waIntent.setAction(Intent.ACTION_SEND);
                        // setPackage restricts ACTION_SEND to the package com.whatsapp, so no
                        // chooser appears.
                        waIntent.setPackage("com.whatsapp");
                        waIntent.putExtra(Intent.EXTRA_TEXT, shareContentWa);
                        waIntent.setType("text/plain");

                        startActivity(waIntent);

                    } catch (ActivityNotFoundException ex) {

                    }
                }

                return true;
            } else if (itemId == R.id.face) {
                if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Facebook");
                // The quote carries the formatted verse. The link is a store page for this
                // package, with a referrer built from getPackageName(); it is URL-encoded (%3D,
                // %26) so the whole referrer stays a single query value.
                ShareLinkContent content = new ShareLinkContent.Builder().setQuote(shareContentFb)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();
                new com.facebook.share.widget.ShareDialog(this).show(content);

                return true;
            } else if (itemId == R.id.note) {
                // idVerso is the adapter row id turned into a string, so parseInt gets it back as
                // the verse id passed to the note dialog. The flag lets onDestroy dismiss that
                // dialog later.
                NoteDialogHelper.INSTANCE.show(context, Integer.parseInt(idVerso), 1);
                noteDialogOpened = true;
                return true;

            } else if (itemId == R.id.copy) {

                // getSystemService may return null, and in that case the copy is skipped without
                // any message.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                if (clipboard != null) {
                    ClipData clip =
                            ClipData.newPlainText(getResources().getText(R.string.app_name), shareContentOther);
                    clipboard.setPrimaryClip(clip);
                    appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.oprevaGlass)), "SHORT", 0);
                }

                return true;

            } else if (itemId == R.id.copycom) {

                // The note text is copied only when it is non-empty. An empty note gives no
                // feedback but still returns true.
                if (!copy.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                    if (clipboard != null) {
                        ClipData clip =
                                ClipData.newPlainText(getResources().getText(R.string.app_name), copy);
                        clipboard.setPrimaryClip(clip);
                        appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.oprevaGlass)), "SHORT", 0);

                    }

                }

                return true;
            } else if (itemId == 7777) {

                // 7777 is the id of the item that onCreateContextMenu adds when a row has strongs
                // text. This branch copies that text.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                if (clipboard != null) {
                    ClipData clip =
                            ClipData.newPlainText(getResources().getText(R.string.app_name), strongsText);
                    clipboard.setPrimaryClip(clip);
                    appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.oprevaGlass)), "SHORT", 0);
                }

                return true;

            } else if (itemId == R.id.mark) {
                // get previous color from the background
                final int prevColorIntBg = ((ColorDrawable) vista.getBackground()).getColor();

                // A "mark" value of "0" means the verse is unmarked, the same test getView uses.
                // Unmarked verses open the colour sheet; marked ones are cleared with
                // setMark(idVerso, 0) and faded back to highlightColor over 300 ms.
                String mrk = cursor.getString(cursor.getColumnIndexOrThrow("mark"));

                // get book id by cursor
                int book = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // The chapter number comes from the row's text with its colon already removed, and
                // book comes from the cursor's "libro" column. showVerseOptions needs both to save
                // them for qmyrtleOursel.
                if (mrk.equals("0")) {

                    showVerseOptions(idVerso, posicion, prevColorIntBg, numero, verso, libro, Integer.parseInt(chap), book);

                } else {
                    database.setMark(idVerso, 0);

                    appUtils.animateBackgroundColor(context, vista, prevColorIntBg, highlightColor, 300, 0);
                    appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ifindEzechia)), "SHORT", 3);
                }

                //reload
                androidx.loader.app.LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);

                return true;
            } else if (itemId == R.id.share_as_img) {
                if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Share with img");


                // get book id by cursor
                int book = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // The image-share screen receives the verse text, reference numbers, the chapter
                // count of the book and a background from appUtils. numero and chap are parsed
                // from the row's displayed text.
                Intent shareWithImg = new Intent(context, VerseShareActivity.class);
                shareWithImg.putExtra("ChapQuant", database.getChapterCount(book));
                shareWithImg.putExtra("v_text", verso);
                shareWithImg.putExtra("b_name", libro);
                shareWithImg.putExtra("v_number", Integer.parseInt(numero));
                shareWithImg.putExtra("c_number", Integer.parseInt(chap));
                shareWithImg.putExtra("b_id", book);
                shareWithImg.putExtra("imgBg", appUtils.getImageBackground(context));
                shareWithImg.putExtra("ref", "Verses");
                shareWithImg.putExtra("from", "verse");
                // unique action for each launch
                shareWithImg.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(shareWithImg);
                return true;

            }
        }
        // This is reached when the cursor is empty or the item id matches no branch, and the
        // framework's default handling applies.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tribe_battle);

        // Resets the static SeconSwear.screenMode to 0 for this screen.
        SeconSwear.screenMode = 0;

        // Must be set before the adapter and the listeners below use it.
        hostActivity = this;


        // Status bar color
        appUtils.applyWindowTheme(context, getWindow());
        // The title is replaced by the custom view there_jesus. headerText is found inside that
        // view, so it is only assigned when an action bar exists.
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            View customNav = LayoutInflater.from(this).inflate(R.layout.there_jesus, null);
            headerText = customNav.findViewById(R.id.gequallyWater);
            ab.setCustomView(customNav);
            // set custom title
            ab.setDisplayShowCustomEnabled(true);

        }


        // Logs this screen to analytics under the name "Favorites".
        if (analytics != null) analytics.logScreen(this, "Favorites");

        headerText.setText(getResources().getString(R.string.nputeoAppro));

        // The default size is an integer parsed from a string resource. onResume turns the stored
        // value into a font scale.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.bsmuyPgfoj))); //if no size in prefs, use the default from resources


        // Stored in a static field so that getView can pass it to appUtils.formatText for every
        // row.
        SeconSwear.verseFormat = prefs.getString("pdissemJoining", "DEFAULT");

        // forceLoad starts the query right away. Every later restartLoader uses the same id 112,
        // so onCreateLoader builds the same CursorLoader again.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();


        // The same colour is used for the loading overlay's background, so the overlay and the
        // unmarked rows match.
        highlightColor = (getResources().getColor(R.color.efiveVfdmg));
        rootView = findViewById(android.R.id.content);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras, initialVerse stays 0 and no scrolling happens.
            initialVerse = bundle.getInt("Ver", 0);
        }
        // Single choice mode keeps at most one row checked, which matches the setSelected calls in
        // the click handlers.
        listView = findViewById(R.id.gdweltVarianc);
        // At most one row is checked at a time.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // The overlay is added on top of the whole content view and covers the list until
        // onLoadFinished makes it invisible.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.efiveVfdmg));
        // create ProgressBar and center it in the RelativeLayout
        final ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(params);
        progressBar.setIndeterminate(true);
        // setEmptyView only records the progress bar. The view gets its parent when it is added to
        // loadingLayout below, so while the list has no rows the same spinner is the one inside
        // the overlay.
        listView.setEmptyView(progressBar);
        // 100 by 100 pixels, not dp, centred in the full-size overlay.
        RelativeLayout.LayoutParams centeredParams = new RelativeLayout.LayoutParams(100, 100);
        centeredParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // then add the ProgressBar to the RelativeLayout
        loadingLayout.addView(progressBar, centeredParams);

        rootView.addView(loadingLayout);

        // This header is added with isSelectable false and takes list position 0. That is why list
        // positions are one higher than cursor rows.
        TextView headerName = new TextView(this);
        headerName.setText(getResources().getString(R.string.nputeoAppro));
        headerName.setTextSize(34);
        headerName.setTextColor(getResources().getColor(R.color.fprecioThecu));
        headerName.setPadding(appUtils.dpToPx(context, 15), appUtils.dpToPx(context, 15), 0, appUtils.dpToPx(context, 15));
        headerName.setGravity(Gravity.START);
        // A newly created TextView has no layout params, so the else branch normally runs.
        // ListView headers need AbsListView.LayoutParams.
        AbsListView.LayoutParams headerParams = (AbsListView.LayoutParams) headerName.getLayoutParams();
        if (headerParams != null) {
            headerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            headerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            headerParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }


        headerName.setLayoutParams(headerParams);
        // Add Header
        listView.addHeaderView(headerName, null, false);


        // Created with a null cursor. Rows appear only after onLoadFinished swaps in the loader's
        // cursor.
        adapter = new VerseListAdapter(this, R.layout.israel_disquie, null, fromColumns, toViews, 0, 0) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only the reference is taken here. The "mark" and "libro" reads happen after
                // super.getView, which moves the same cursor to this row before binding it.
                cursor = getCursor();

                View view = super.getView(position, convertView, parent);
                // The adapter stores a ViewHolder as each row's tag. onContextItemSelected and
                // onCreateContextMenu read the same tag later.
                lastViewHolder = (VerseListAdapter.ViewHolder) view.getTag();


                final TextView verso = lastViewHolder.verseText;
                final TextView tvNumber = lastViewHolder.verseNumber;
                final TextView tvChapter = lastViewHolder.chapterNumber;
                final TextView libro = lastViewHolder.bookName;
                final TextView notes = lastViewHolder.crossRef;
                final TextView strongs = lastViewHolder.noteText;
                final ImageView pinVerse = lastViewHolder.menuButton;
                final ImageView fbShare = lastViewHolder.shareButton;

                final String chapter = tvChapter.getText().toString();
                final String number = tvNumber.getText().toString();
                // The bound verse text is first reformatted according to SeconSwear.verseFormat
                // and then rendered as HTML.
                final String vText = appUtils.formatText(verso.getText().toString(), SeconSwear.verseFormat);

                final String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));

                // The chapter is read before the "%s:" format below adds a colon. Rebinding from
                // the cursor on each call keeps this text without the colon.
                int chapterInt = Integer.parseInt(chapter);
                int numberInt = Integer.parseInt(number);

                // get mark
                int markInt = Integer.parseInt(mark);
                // get book id by cursor
                int book = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

                // Two ids are derived from "libro": book is used for the name and the chapter
                // count, and libNum, from getBookNumber, keys the note and strongs lookups.
                int libNum = database.getBookNumber(book);
                final String libroName = database.getBookName(book);
                verso.setText(Html.fromHtml(vText));
                libro.setText(libroName);
                tvChapter.setText(String.format("%s:", chapter));
                // set marked verses to highlight
                if (!mark.equals("0")) {
                    // The marker colour is looked up by name from the integer mark code. When the
                    // "modType" pref is 2, the icons and reference text are also recoloured for
                    // contrast.
                    view.setBackgroundColor(appUtils.getMarkerColor(context, appUtils.getMarkerName(markInt)));
                    if (prefs.getInt("modType", 1) == 2) {
                        fbShare.setColorFilter(context.getResources().getColor(R.color.bdragginThine));

                        pinVerse.setColorFilter(context.getResources().getColor(R.color.msnailYgdb));
                        tvChapter.setTextColor(context.getResources().getColor(R.color.msnailYgdb));
                        tvNumber.setTextColor(context.getResources().getColor(R.color.msnailYgdb));
                        libro.setTextColor(context.getResources().getColor(R.color.msnailYgdb));
                    }

                } else {
                    // Rows are recycled, so an unmarked row resets its background and every
                    // colour, undoing any marked styling left from an earlier use of the view.
                    view.setBackgroundColor(highlightColor);
                    fbShare.setColorFilter(context.getResources().getColor(R.color.lsittethLife));

                    pinVerse.setColorFilter(context.getResources().getColor(R.color.fprecioThecu));

                    tvChapter.setTextColor(context.getResources().getColor(R.color.bdragginThine));
                    tvNumber.setTextColor(context.getResources().getColor(R.color.bdragginThine));
                    libro.setTextColor(context.getResources().getColor(R.color.bdragginThine));
                }

                // Add notes
                if (getResources().getString(R.string.yparablLascivi).equals("1")) {
                    String note = database.getNote(libNum, chapterInt, numberInt);
                    if (note != null) {
                        notes.setVisibility(View.VISIBLE);

                        notes.setText(Html.fromHtml(note));
                    } else {
                        notes.setVisibility(View.GONE);
                        notes.setText("");
                    }
                } else {
                    notes.setVisibility(View.GONE);
                    notes.setText("");
                }
                if (getResources().getString(R.string.rpruniAssem).equals("1")) {

                    String strongsString = database.getStrongs(libNum, chapterInt, numberInt);
                    if (strongsString != null) {
                        strongs.setVisibility(View.VISIBLE);
                        // split takes a regex, so the pipe is escaped. Only the part before the
                        // first pipe is shown; for example "G26|more" shows "G26", and text with
                        // no pipe is shown whole.
                        String justStrongs = strongsString.split("\\|")[0];
                        strongs.setText(justStrongs);

                    } else {
                        strongs.setVisibility(View.GONE);
                        strongs.setText("");
                    }
                } else {
                    strongs.setVisibility(View.GONE);
                    strongs.setText("");
                }

                // Tapping a row opens the verse in its chapter, using the book id, chapter, verse
                // number and chapter count taken from this row.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        appUtils.openChapter(context, libroName, chapterInt, book, numberInt, database.getChapterCount(book), 0);
                    }
                });

                // The menu button opens the same context menu as a long press, so
                // onCreateContextMenu and onContextItemSelected handle it.
                pinVerse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });
                fbShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share text is built from the values captured when this row was
                        // bound, not from the shared cursor, whose position may have moved by the
                        // time of the click.
                        final String shareContentFb = appUtils.buildShareText(context, "FB", libroName, chapter, number, vText);

                        if (analytics != null) analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        ShareLinkContent content = new ShareLinkContent.Builder().setQuote(shareContentFb)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();

                        new com.facebook.share.widget.ShareDialog(hostActivity).show(content);


                    }
                });


                return view;
            }
        };
        listView.setAdapter(adapter);

        // Registering the list enables the long-press context menu on its rows.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is marked selected and the list is queried again with the same loader
                // id.
                view.setSelected(true);

                //reload
                androidx.loader.app.LoaderManager.getInstance(hostActivity).restartLoader(112, null, TrustMacedon.this);

            }
        });
        // setSelection is posted so it runs after the first layout. Its index counts the header,
        // so Ver=3 brings cursor row 2 to the top.
        if (initialVerse != 0) {
            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelection(initialVerse);
                                }
                            }
            );
        }

    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The menu comes from father_covenan. The lines below hide, retitle or add items based on
        // the row's current text and background.
        getMenuInflater().inflate(R.menu.father_covenan, menu);

        final MenuItem fav = menu.findItem(R.id.fav);
        final MenuItem pin = menu.findItem(R.id.mark);
        final MenuItem whatsapp = menu.findItem(R.id.whats);
        final MenuItem notes = menu.findItem(R.id.note);
        final MenuItem copyCommentItem = menu.findItem(R.id.copycom);
        final MenuItem listen = menu.findItem(R.id.listen);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final LinearLayout vista = (LinearLayout) info.targetView;
        VerseListAdapter.ViewHolder vh = (VerseListAdapter.ViewHolder) vista.getTag();
        final TextView notesText = vh.crossRef;
        final TextView strongs = vh.noteText;
        final String idVerso = String.valueOf(info.id);
        final String copy = String.valueOf(notesText.getText());
        final String strongsText = String.valueOf(strongs.getText());

        // The listen item is hidden in every case on this screen.
        listen.setVisible(false);
// if no copy editon
        if (getResources().getString(R.string.yparablLascivi).equals("0")) {
            // When note support is turned off by its resource flag, copying a note is never
            // offered.
            copyCommentItem.setVisible(false);
        }

        // The item is also hidden when the row has no note text, or when its text equals the
        // oprevaGlass string.
        if (copy.equals("") || copy.contentEquals(context.getResources().getText(R.string.oprevaGlass))) copyCommentItem.setVisible(false);
        if (getResources().getString(R.string.rpruniAssem).equals("0")) {
            notes.setVisible(false);
        } else {
            // Strongs text counts only when it is non-empty and differs from the wdeepnesRecompe
            // string. In that case the note item is retitled and item 7777 is added with order 9;
            // onContextItemSelected handles it.
            if (!strongsText.equals("") && !strongsText.contentEquals(context.getResources().getText(R.string.wdeepnesRecompe))) {
                notes.setTitle(getResources().getText(R.string.vkyhegWeapon));
                menu.add(0, 7777, 9,
                        context.getResources().getText(R.string.useekCater));

            }

        }


        // The WhatsApp item is shown only when appUtils reports the app as installed.
        whatsapp.setVisible(appUtils.isWhatsAppInstalled(context));

        if (database.isFavorite(idVerso)) {
            // A verse that is already a favourite gets the alternate title. Otherwise the title
            // from the menu resource stays.
            fav.setTitle(getResources().getText(R.string.hitselWrtu));
        }


        // getView paints unmarked rows with highlightColor, so an equal background means unmarked
        // and any other colour means marked. As in the mark branch, this relies on the background
        // being a ColorDrawable.
        if (((ColorDrawable) vista.getBackground()).getColor() == highlightColor)
            pin.setTitle(getResources().getText(R.string.npriesWorkers));
        else pin.setTitle(getResources().getText(R.string.ksamsoRedeeme));


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers are enabled before inflating the menu. The store and video items are
        // hidden when their sections are disabled, and the favourites item is always hidden on
        // this screen.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.witnes_horns, menu);
        final MenuItem favItem = menu.findItem(R.id.menu_fav);
        final MenuItem store = menu.findItem(R.id.menu_store);
        final MenuItem video = menu.findItem(R.id.menu_video);

        if (!appUtils.isSectionEnabled(context, "str")) store.setVisible(false);
        if (!appUtils.isSectionEnabled(context, "vid")) video.setVisible(false);

        favItem.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        // Teardown order: the adapter lets go of the cursor before the cursor is closed, then the
        // list drops the adapter. Any open note dialog and bottom sheet are dismissed so no dialog
        // outlives the window.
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
        if (noteDialogOpened) {
            NoteDialogHelper.INSTANCE.dismiss();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Branches that only choose a screen set intent, which is started at the end. Branches
        // that act directly, or hand off to super, return early.
        int itemId = item.getItemId();
        Intent intent = null;
        if (itemId == R.id.menu_notes) {
            if (analytics != null) analytics.logEvent(context, "Fav menu", "Click", "Notes");
            intent = new Intent(this, NotesActivity.class);

        } else if (itemId == R.id.menu_high) {

            if (analytics != null) analytics.logEvent(context, "Fav menu", "Click", "Marked");
            intent = new Intent(this, MdotpJohanan.class);

        } else if (itemId == R.id.menu_feedback) {
            if (analytics != null) analytics.logEvent(context, "Fav menu", "Click", "Feedback");

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.bcameChurc)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ocountenLaughed) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");

            intent = Intent.createChooser(emailIntent, getResources().getString(R.string.kincliVintage));

        } else if (itemId == R.id.menu_settings) {
            if (analytics != null) analytics.logEvent(context, "Fav menu", "Click", "Settings");
            intent = new Intent(this, PraisCarrie.class);
        } else if (itemId == R.id.menu_store) {
            if (analytics != null) analytics.logEvent(context, "Fav menu", "Click", "Store");

            appUtils.openSection(context, "str");
            return true;
        } else if (itemId == R.id.menu_video) {
            if (analytics != null) analytics.logEvent(context, "Fav menu", "Click", "Video");

            appUtils.openSection(context, "vid");
            return true;
        } else if (itemId == R.id.menu_ads) {
            if (analytics != null) analytics.logEvent(context, "Fav menu", "Click", "Remove ads");
            // When either of the two string resources is empty, the item is consumed without
            // opening anything.
            if (context.getResources().getString(R.string.ccarryRaimen).equals("")
                    || context.getResources().getString(R.string.jabidethVolume).equals(""))
                return true;
            intent = new Intent(this, DwellinHoppet.class);
        } else if (itemId == R.id.menu_home) {
            if (analytics != null) analytics.logEvent(context, "Fav menu", "Click", "Home");
            intent = new Intent(this, HomeActivity.class);
        } else if (itemId == android.R.id.home) {
            // The up button behaves like back, and super still receives the item.
            this.onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }

        // Only branches that assigned intent reach this line, so it is non-null here.
        this.startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        // Any open sheet is dismissed on pause. qmyrtleOursel does not depend on the sheet,
        // because its data is in prefs.
        super.onPause();
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored size becomes the decimal digits of a scale: a fontSize of 5 gives "1.5" and a
        // scale of 1.5, while 12 gives "1.12".
        String fontSizeString = "1.".concat(fontSize + "");
        appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontSizeString));
        // "ExtraData" is cleared to an empty string every time this screen comes back to the
        // foreground.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ExtraData", "");
        editor.apply();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // Called when a new Loader needs to be created

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // id and args are ignored, so every restart with id 112 builds the same query. A null
        // projection returns all columns, including the "mark" and "libro" columns that getView
        // reads.
        Uri uri = CarcasTrumpe.getInstance().favsUri;

        return new androidx.loader.content.CursorLoader(context, uri, null, null, null, null);
    }

    /**
     * Reached with a clicked view whose id picks the action. The sheet is closed first, then the
     * verse saved by showVerseOptions is read back from prefs; if nothing was saved, the defaults
     * apply, such as verse id "1" and prevColor equal to highlightColor.
     */
    public void qmyrtleOursel(View view) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;

        }

        // get last cached verse
        final String idVerso = prefs.getString("ver_id_color", "1");
        final String numero = prefs.getString("wgivingDesolaber", "1");
        final String verso = prefs.getString("ver_text", "");
        final String libro = prefs.getString("ver_nombre_libro", "");
        int posicion = prefs.getInt("ver_position_color", 0);
        int prevColor = prefs.getInt("ver_prior_color", highlightColor);

        int cNumber = prefs.getInt("ver_capitulo", 0);
        int bId = prefs.getInt("ver_id_libro", 0);

        // posicion is the list position saved from info.position, header included, so it locates
        // the row view that the colour animation below applies to.
        final View vista = appUtils.getViewByPosition(posicion, listView);
        // for share
        final String shareContentOther = appUtils.buildShareText(context, "Other", libro, String.valueOf(cNumber), numero, verso);


        if (view.getId() == R.id.gray) {

            // The colour branches all follow one pattern. When setMark succeeds, the row fades
            // from its previous colour to the marker colour over 300 ms and a message is shown.
            // When it fails, the fade runs from the marker colour back to the previous one.
            if (database.setMark(idVerso, appUtils.getMarkCode("SoftGray"))) {
                appUtils.animateBackgroundColor(context, vista, prevColor, appUtils.getMarkerColor(context, "SoftGray"), 300, 0);

                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.qbetraWithho)), "SHORT", 3);
            } else {
                appUtils.animateBackgroundColor(context, vista, appUtils.getMarkerColor(context, "SoftGray"), prevColor, 300, 0);
            }

        } else if (view.getId() == R.id.blue) {
            if (database.setMark(idVerso, appUtils.getMarkCode("SoftBlue"))) {
                appUtils.animateBackgroundColor(context, vista, prevColor, appUtils.getMarkerColor(context, "SoftBlue"), 300, 0);

                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.qbetraWithho)), "SHORT", 3);

            } else {
                appUtils.animateBackgroundColor(context, vista, appUtils.getMarkerColor(context, "SoftBlue"), prevColor, 300, 0);
            }
        } else if (view.getId() == R.id.pink) {

            if (database.setMark(idVerso, appUtils.getMarkCode("SoftPink"))) {
                appUtils.animateBackgroundColor(context, vista, prevColor, appUtils.getMarkerColor(context, "SoftPink"), 300, 0);

                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.qbetraWithho)), "SHORT", 3);

            } else {
                appUtils.animateBackgroundColor(context, vista, appUtils.getMarkerColor(context, "SoftPink"), prevColor, 300, 0);
            }
        } else if (view.getId() == R.id.skyblue) {
            if (database.setMark(idVerso, appUtils.getMarkCode("SoftSkyblue"))) {
                appUtils.animateBackgroundColor(context, vista, prevColor, appUtils.getMarkerColor(context, "SoftSkyblue"), 300, 0);

                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.qbetraWithho)), "SHORT", 3);

            } else {
                appUtils.animateBackgroundColor(context, vista, appUtils.getMarkerColor(context, "SoftSkyblue"), prevColor, 300, 0);
            }
        } else if (view.getId() == R.id.marineblue) {
            if (database.setMark(idVerso, appUtils.getMarkCode("SoftMarineblue"))) {
                appUtils.animateBackgroundColor(context, vista, prevColor, appUtils.getMarkerColor(context, "SoftMarineblue"), 300, 0);

                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.qbetraWithho)), "SHORT", 3);

            } else {
                appUtils.animateBackgroundColor(context, vista, appUtils.getMarkerColor(context, "SoftMarineblue"), prevColor, 300, 0);
            }
        } else if (view.getId() == R.id.yellow) {
            if (database.setMark(idVerso, appUtils.getMarkCode("SoftYellow"))) {
                appUtils.animateBackgroundColor(context, vista, prevColor, appUtils.getMarkerColor(context, "SoftYellow"), 300, 0);

                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.qbetraWithho)), "SHORT", 3);

            } else {
                appUtils.animateBackgroundColor(context, vista, appUtils.getMarkerColor(context, "SoftYellow"), prevColor, 300, 0);
            }
        } else if (view.getId() == R.id.orange) {
            if (database.setMark(idVerso, appUtils.getMarkCode("SoftOrange"))) {
                appUtils.animateBackgroundColor(context, vista, prevColor, appUtils.getMarkerColor(context, "SoftOrange"), 300, 0);

                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.qbetraWithho)), "SHORT", 3);

            } else {
                appUtils.animateBackgroundColor(context, vista, appUtils.getMarkerColor(context, "SoftOrange"), prevColor, 300, 0);
            }
        } else if (view.getId() == R.id.violet) {

            if (database.setMark(idVerso, appUtils.getMarkCode("SoftViolet"))) {
                appUtils.animateBackgroundColor(context, vista, prevColor, appUtils.getMarkerColor(context, "SoftViolet"), 300, 0);

                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.qbetraWithho)), "SHORT", 3);

            } else {
                appUtils.animateBackgroundColor(context, vista, appUtils.getMarkerColor(context, "SoftViolet"), prevColor, 300, 0);
            }
        } else if (view.getId() == R.id.green) {
            if (database.setMark(idVerso, appUtils.getMarkCode("SoftGreen"))) {
                appUtils.animateBackgroundColor(context, vista, prevColor, appUtils.getMarkerColor(context, "SoftGreen"), 300, 0);

                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.qbetraWithho)), "SHORT", 3);

            } else {
                appUtils.animateBackgroundColor(context, vista, appUtils.getMarkerColor(context, "SoftGreen"), prevColor, 300, 0);
            }
        } else if (view.getId() == R.id.brown) {
            if (database.setMark(idVerso, appUtils.getMarkCode("SoftBrown"))) {
                appUtils.animateBackgroundColor(context, vista, prevColor, appUtils.getMarkerColor(context, "SoftBrown"), 300, 0);

                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.qbetraWithho)), "SHORT", 3);

            } else {
                appUtils.animateBackgroundColor(context, vista, appUtils.getMarkerColor(context, "SoftBrown"), prevColor, 300, 0);
            }
        } else if (view.getId() == R.id.dfootstoJatha) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
            // The same toggle as in the context menu: the boolean result picks the message. The
            // restart at the end of the method refreshes the list.
            if (database.toggleFavorite(idVerso)) {
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.lfootmServi)), "SHORT", 1);

            } else {

                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sgoodWrough)), "SHORT", 1);
            }


        } else if (view.getId() == R.id.qjoathEkfog) {
            if (analytics != null) analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
            // The verse id comes from prefs as a string, so it is parsed back to an int for the
            // note dialog. The flag lets onDestroy dismiss that dialog.
            NoteDialogHelper.INSTANCE.show(context, Integer.parseInt(idVerso), 1);
            noteDialogOpened = true;

        } else if (view.getId() == R.id.ysrhuwRuled) {
            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Copy");

            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

            if (clipboard != null) {
                // Here only the stored verse text is copied. The context menu's copy item copies
                // the formatted share text instead.
                ClipData clip =
                        ClipData.newPlainText(getResources().getText(R.string.app_name), verso);
                clipboard.setPrimaryClip(clip);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.oprevaGlass)), "SHORT", 0);


            }


        } else if (view.getId() == R.id.ulongeBwfjd) {
            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Share");


            // share text
            Intent sharingIntent = new Intent();
            // Same chooser share as in the context menu, but the text is built from the prefs
            // values, with cNumber turned back into a string.
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.pplayingJpxn));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareContentOther);
            sharingIntent.setType("text/plain");

            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.tstujcPharise)));

        } else if (view.getId() == R.id.jembraceOrder) {
            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Share as img");


            // Unlike the context menu version, the chapter and book ids come straight from prefs,
            // and only numero is parsed, with a default of "1".
            Intent shareWithImg = new Intent(context, VerseShareActivity.class);
            shareWithImg.putExtra("ChapQuant", database.getChapterCount(bId));
            shareWithImg.putExtra("v_text", verso);
            shareWithImg.putExtra("b_name", libro);
            shareWithImg.putExtra("v_number", Integer.parseInt(numero));
            shareWithImg.putExtra("c_number", cNumber);
            shareWithImg.putExtra("b_id", bId);
            shareWithImg.putExtra("imgBg", appUtils.getImageBackground(context));
            shareWithImg.putExtra("ref", "Verses");
            shareWithImg.putExtra("from", "verse");
            shareWithImg.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(shareWithImg);

        }
        // Every sheet action ends by marking the clicked view selected and querying the list
        // again, so colour, favourite and note changes show up in the rows.
        view.setSelected(true);
        androidx.loader.app.LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
    }


}
