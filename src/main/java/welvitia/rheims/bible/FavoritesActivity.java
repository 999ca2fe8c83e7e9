/*
 * Lists the user's favorite verses, loaded from a content URI by a CursorLoader, and lets each row
 * be opened, copied, shared, annotated, unfavorited or color-marked. A BookCursorAdapter subclass
 * binds the raw cursor columns, then rewrites them into display text and paints each row's
 * background from its mark value. Context-menu actions and color-picker clicks write to the
 * BibleDatabase opened in onCreate, then restart loader 112 so the list reloads. showColorPicker
 * passes the chosen verse id and list position through SharedPreferences to onColorClick, so it
 * must run before any swatch is clicked. The database is closed in onDestroy.
 */
package welvitia.rheims.bible;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import data.BibleDatabase;
import dialogs.NoteDialogHelper;

public class FavoritesActivity extends BaseBibleActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	private ListView versesList;
	private final AppHelper appHelper = AppHelper.INSTANCE;
	private BookCursorAdapter adapter;
	/**
	 * Paired by index with viewIds: column i of the cursor is bound to view i, so both arrays must
	 * keep the same order and length; book_id is not listed and is filled by hand in getView.
	 */
	String[] columns = { "_id", "texto", "numero", "capitulo", "libro", "mark" };
	int[] viewIds = {R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book,
			R.id.ver_mark};
	/**
	 * Opened in onCreate and closed in onDestroy; row binding, the click handlers and both menu
	 * methods read book names, chapter counts, favorites and marks through it.
	 */
	private BibleDatabase verseStore;
	private NoteDialogHelper noteHandler = NoteDialogHelper.INSTANCE;
	private SharedPreferences prefs;
	private String bibleVersion;
	private AppCompatActivity loaderOwner;
	private int fontSize;
	public Context context;
	private TextView toolbarTitle;
	private RelativeLayout loadingOverlay;
	private TextView verseNumText;
	/**
	 * Holds only the most recent color picker, so onColorClick can dismiss it after a swatch is
	 * chosen.
	 */
	private BottomSheetDialog bottomSheet;
	private int colorMark;
	private int colorWhite;
	/**
	 * These row view fields are overwritten on every getView call, so after binding they point at
	 * whichever row was bound last, not at any particular row.
	 */
	private TextView verseText;
	private TextView bookNumText;
	private TextView verseMark;
	private TextView bookIdText;
	private TextView verseIdText;
	private TextView chapterText;
	/**
	 * Set in getView to the current text sizes in sp; nothing else in this class reads them.
	 */
	private float bookTextSp;
	private float verseTextSp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);
		context = this;
		loaderOwner = this;
		appHelper.applyWindowTheme(this, getWindow());
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			LayoutInflater inflater = LayoutInflater.from(this);
			View customView = inflater.inflate(R.layout.toolbar_custom, null);
			toolbarTitle = customView.findViewById(R.id.toolbar_title);
			actionBar.setCustomView(customView);
			actionBar.setDisplayShowCustomEnabled(true);
		}
		// The logScreen call is skipped if AnalyticsTracker.INSTANCE is null.
		if (analytics != null)
			analytics.logScreen(this, "Favorites");
		toolbarTitle.setText(this.getResources().getString(R.string.favorites));
		// The same preferences store carries the color-picker hand-off between showColorPicker and
		// onColorClick, and is cleared of ExtraData in onResume.
		prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
		bibleVersion = appHelper.getTextFormat(context);
		// A value of 0 leaves the sizes from the row layout in place; getView overrides sizes only
		// when this is above zero.
		fontSize = prefs.getInt("fontSize", 0);
		// Every later restartLoader call uses the same id 112, so it reruns this query and
		// replaces the cursor shown by the adapter.
		LoaderManager.getInstance(this).initLoader(112, null, this);
		colorWhite = this.getResources().getColor(R.color.colorWhite);
		colorMark = this.getResources().getColor(R.color.colorMark);
		verseStore = new BibleDatabase(this);
		verseStore.open();
		versesList = findViewById(R.id.versiculosList);
		// Covers the whole content area with a white layer and spinner until onLoadFinished hides
		// it.
		loadingOverlay = new RelativeLayout(this);
		loadingOverlay.setBackgroundColor(this.getResources().getColor(R.color.colorWhite));
		// Create the progress bar dynamically
		ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar.setIndeterminate(true);
		// The same spinner is the list's empty view and the child of the overlay.
		versesList.setEmptyView(progressBar);
		// A fixed 100 by 100 pixel box centered in the overlay; it is not scaled by screen
		// density.
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(100, 100);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingOverlay.addView(progressBar, progressParams);
		ViewGroup rootView = findViewById(android.R.id.content);
		rootView.addView(loadingOverlay);
		// Create and set up the TextView for the title
		TextView title = new TextView(this);
		title.setText(this.getResources().getString(R.string.favorites));
		title.setTextSize(34);
		title.setTextColor(this.getResources().getColor(R.color.colorPrimary));
		title.setPadding(appHelper.dpToPx(context, 15), appHelper.dpToPx(context, 15), 0,
				appHelper.dpToPx(context, 15));
		title.setGravity(Gravity.START);
		// A freshly made TextView normally has no layout params yet, so the else branch builds
		// AbsListView params, the type a ListView header needs.
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) title.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		title.setLayoutParams(layoutParams);
		// The header is not selectable, but it still counts as position 0, so list positions seen
		// by the listeners and the context menu are one higher than cursor rows.
		versesList.addHeaderView(title, null, false);
		// Starts with no cursor; onLoadFinished supplies one through swapCursor and onLoaderReset
		// removes it.
		adapter = new BookCursorAdapter(this, R.layout.item_verse, null, columns,
				viewIds, 0) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// super binds the raw column values, which are then read back and replaced. For
				// example, ver_book first holds a book number such as 3; it is parsed, turned into
				// a name through verseStore, formatted for bibleVersion, and the raw 3 is copied
				// to book_id so the click handler can still find it.
				View v = super.getView(position, convertView, parent);
				verseIdText = v.findViewById(R.id.ver_id);
				verseText = v.findViewById(R.id.ver_texto);
				verseNumText = v.findViewById(R.id.ver_num);
				verseMark = v.findViewById(R.id.ver_mark);
				chapterText = v.findViewById(R.id.ver_chap);
				bookNumText = v.findViewById(R.id.ver_book);
				bookIdText = v.findViewById(R.id.book_id);
				ImageView menuPopUp = v.findViewById(R.id.ver_menu);
				// Throws NumberFormatException if the book column is not a plain integer.
				int bookNum = Integer.parseInt(bookNumText.getText().toString());
				String book = verseStore.getBookName(bookNum);
				String chapter = chapterText.getText().toString();
				book = appHelper.formatText(book, bibleVersion);
				String verse = appHelper.formatText(verseText.getText().toString(), bibleVersion);
				String mark = String.valueOf(verseMark.getText());
				bookIdText.setText(bookNumText.getText().toString());
				verseText.setText(Html.fromHtml(verse));
				bookNumText.setText(book);
				// Adds a colon, e.g. 5 becomes "5:". The click handler strips it again with
				// extractNumber, and the share text joins it directly to the verse number to form
				// "5:12".
				chapterText.setText(chapter + ":");
				// A mark of "0" paints white, "1" paints colorMark, and any other value is used
				// directly as a color int, which is what onColorClick stores. For example, a mark
				// holding the colorYellow value paints that yellow.
				int marked = Integer.parseInt(mark);
				switch (marked) {
					case 1:
						marked = colorMark;
						break;
				}
				int color = mark.equals("0") ? colorWhite : marked;
				v.setBackgroundColor(color);
				// Converts pixels to sp by dividing by scaledDensity, e.g. 42 px at a scaled
				// density of 3 gives 14 sp.
				verseTextSp = verseText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
				bookTextSp = bookNumText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
				// With fontSize 16, book, chapter and verse number become 18 sp and the verse text
				// 16 sp.
				if (fontSize > 0) {
					bookNumText.setTextSize(fontSize + 2);
					chapterText.setTextSize(fontSize + 2);
					verseNumText.setTextSize(fontSize + 2);
					verseText.setTextSize(fontSize);
				}
				// Looks the views up from the clicked row itself rather than the shared fields, so
				// it opens the chapter of the row that was tapped, using the raw book number from
				// book_id and the chapter count from verseStore.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TextView versiculo = v.findViewById(R.id.ver_num);
						TextView book = v.findViewById(R.id.ver_book);
						TextView chapter = v.findViewById(R.id.ver_chap);
						TextView bookNum = v.findViewById(R.id.book_id);
						String bookName = book.getText().toString();
						String chapter_num = appHelper.extractNumber(chapter.getText().toString());
						int chapterNumber = Integer.parseInt(chapter_num);
						int bookNumber = Integer.parseInt(bookNum.getText().toString());
						int verseNumber = Integer.parseInt(versiculo.getText().toString());
						appHelper.openChapter(context, bookName, chapterNumber, bookNumber, verseNumber,
								verseStore.getChapterCount(bookNumber), 0);
					}
				});
				// The menu icon opens the context menu registered on the list for this row.
				menuPopUp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openContextMenu(v);
					}
				});
				return v;
			}
		};
		versesList.setAdapter(adapter);
		registerForContextMenu(versesList);
		// Marks the row selected and reloads the list.
		versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
			                        long id) {
				RelativeLayout verseHolder = view.findViewById(R.id.ver_holder);
				TextView verseIdView = verseHolder.findViewById(R.id.ver_id);
				view.setSelected(true);
				LoaderManager.getInstance(loaderOwner).restartLoader(112, null, FavoritesActivity.this);
			}
		});
	}

	/**
	 * Builds the verse menu for one row: listen is always hidden, whats shows only when the helper
	 * reports the app installed, the favorite title switches to its remove form when the verse is
	 * already a favorite, and the mark title follows the row color.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_verse, menu);
		MenuItem fav_it = menu.findItem(R.id.fav);
		MenuItem mark_it = menu.findItem(R.id.mark);
		MenuItem whats_it = menu.findItem(R.id.whats);
		MenuItem listen_it = menu.findItem(R.id.listen);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		RelativeLayout itemView = (RelativeLayout) info.targetView;
		TextView verseIdView = itemView.findViewById(R.id.ver_id);
		String verseId = String.valueOf(verseIdView.getText());
		listen_it.setVisible(false);
		if (appHelper.isWhatsAppInstalled(context))
			whats_it.setVisible(true);
		else
			whats_it.setVisible(false);
		if (verseStore.isFavorite(verseId))
			fav_it.setTitle(getResources().getText(R.string.fav_del));
		// Relies on getView having set a plain color background; a white row offers marking, any
		// other color offers removing the mark.
		int color = ((ColorDrawable) itemView.getBackground()).getColor();
		// si es blanco es p marcar de otro colorMark es borrar marcado
		mark_it.setTitle(color == colorWhite ? getResources().getText(R.string.mark) :
				getResources().getText(R.string.mark_del));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// targetView is the row the menu was opened on, so every value below comes from that row's
		// bound views.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int listPosition = info.position;
		RelativeLayout itemView = (RelativeLayout) info.targetView;
		TextView verseIdView = itemView.findViewById(R.id.ver_id);
		TextView verseNumView = itemView.findViewById(R.id.ver_num);
		TextView versiculoTxt = itemView.findViewById(R.id.ver_texto);
		TextView chapterView = itemView.findViewById(R.id.ver_chap);
		TextView bookView = itemView.findViewById(R.id.ver_book);
		TextView verseMarked = itemView.findViewById(R.id.ver_mark);
		String verseId = String.valueOf(verseIdView.getText());
		String versiculoNum = String.valueOf(verseNumView.getText());
		String capitulo = String.valueOf(chapterView.getText());
		String cita = String.valueOf(versiculoTxt.getText());
		String libroName = String.valueOf(bookView.getText());
		String marked = String.valueOf(verseMarked.getText());
		// Built for every action but used only by copy, share and whats: a cross sign, book name,
		// chapter with its colon and the verse number run together, the quoted verse, the app
		// title and a store link built from this package name.
		String summary = "\u271D " + libroName + " " + capitulo + versiculoNum + "\n\n" + "\"" + cita
				+ "\"" + "\n\n" + this.getResources().getString(R.string.title) + "\n\n" +
				"https://play.google" +
				".com/store/apps/details?id=" + getPackageName();
		switch (item.getItemId()) {
			case R.id.copy:
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context
						.CLIPBOARD_SERVICE);
				// When the clipboard service is missing, nothing is copied and no message is
				// shown, yet the item still counts as handled.
				if (clipboard != null) {
					clipboard.setText(summary);
					String copied = String.valueOf(getResources().getText(R.string.copy_ok));
					appHelper.showMessage(context, findViewById(android.R.id.content), copied,
							"SHORT");
				}
				return true;
			case R.id.share:
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
				sendIntent.putExtra(Intent.EXTRA_TEXT, summary);
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, this.getResources()
						.getString(R.string.share)));
				return true;
			case R.id.whats:
				Intent whatsappIntent = new Intent();
				whatsappIntent.setAction(Intent.ACTION_SEND);
				// Restricted to one package, so no chooser appears; the menu shows this item only
				// when the helper reports that app installed.
				whatsappIntent.setPackage("com.whatsapp");
				whatsappIntent.putExtra(Intent.EXTRA_TEXT, summary);
				whatsappIntent.setType("text/plain");
				startActivity(whatsappIntent);
				return true;
			case R.id.note:
				// The verse id must parse as an integer.
				noteHandler.show(context, Integer.parseInt(verseId), 1);
				return true;
			case R.id.fav:
				String fav = String.valueOf(getResources().getText(R.string.fav_ok));
				String favDel = String.valueOf(getResources().getText(R.string.fav_ok_del));
				// toggleFavorite returning true means the verse became a favorite; after a removal
				// the reload drops the row from this list.
				String message = verseStore.toggleFavorite(verseId) ? fav : favDel;
				appHelper.showMessage(context, findViewById(android.R.id.content), message, "SHORT");
				LoaderManager.getInstance(loaderOwner).restartLoader(112, null, FavoritesActivity.this);
				return true;
			case R.id.mark:
				// A marked verse is cleared to 0 and faded to white at once; an unmarked one opens
				// the picker instead. The reload below runs right away either way, before any
				// color has been picked.
				int color = ((ColorDrawable) itemView.getBackground()).getColor();
				boolean isUnmarked = marked.equals("0");
				String delMark = String.valueOf(getResources().getText(R.string.mark_ok_del));
				if (!isUnmarked) {
					// ya esta marcado lo quito
					verseStore.setMark(verseId, 0);
					appHelper.animateBackgroundColor(context, itemView, color, colorWhite, 300, 0);
					appHelper.showMessage(context, findViewById(android.R.id.content), delMark,
							"SHORT");
				} else {
					showColorPicker(verseId, listPosition);
				}
				LoaderManager.getInstance(loaderOwner).restartLoader(112, null, FavoritesActivity.this);
				return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the ExtraData entry each time the screen comes back to the front.
		prefs.edit().putString("ExtraData", "").apply();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the database opened in onCreate.
		verseStore.close();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle data) {
		// Takes favsUri from the CarcasTrumpe singleton and passes no projection, selection or
		// sort order, so the provider's default columns must include every name in columns.
		Uri uri = welvitia.rheims.bible.sftlaver.CarcasTrumpe.getInstance().favsUri;
		return new CursorLoader(this, uri, null, null, null,
				null);
	}

	@Override
	public void onBackPressed() {
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		super.onBackPressed();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Hides the overlay, then shows the rows; an empty result also shows a long message.
		loadingOverlay.setVisibility(RelativeLayout.INVISIBLE);
		adapter.swapCursor(cursor);
		if (cursor.getCount() == 0) {
			appHelper.showMessage(context, findViewById(android.R.id.content),
					String.valueOf(getResources().getText(R.string.favorites_empty)),
					"LONG");
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor when the loader's data becomes invalid.
		adapter.swapCursor(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity and then falls through to default, so super is still called.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Takes the clicked swatch view and reads the verse id and list position saved by
	 * showColorPicker, defaulting to "1" and 0 if none were saved. For each color, setMark
	 * returning true fades the row from white to the color and shows a message; false fades it
	 * from the color back to white.
	 */
	public void onColorClick(View v) {
		String verseId = prefs.getString("ver_id_color", "1");
		int listPosition = prefs.getInt("ver_position_color", 0);
		// Finds the row view for the saved position in versesList so the fade plays on that row.
		View itemView = appHelper.getViewByPosition(listPosition, versesList);
		int colorGray = getResources().getColor(R.color.mark_gray);
		int colorBlue = getResources().getColor(R.color.mark_blue);
		int colorGreen = getResources().getColor(R.color.mark_green);
		int colorSky = getResources().getColor(R.color.mark_skyblue);
		int colorMarine = getResources().getColor(R.color.mark_marineblue);
		int colorPink = getResources().getColor(R.color.mark_pink);
		int colorYellow = getResources().getColor(R.color.mark_yellow);
		int colorOrange = getResources().getColor(R.color.mark_orange);
		int colorViolet = getResources().getColor(R.color.mark_violet);
		int colorBrown = getResources().getColor(R.color.mark_brown);
		switch (v.getId()) {
			case R.id.yellow:
				if (verseStore.setMark(verseId, colorYellow)) {
					appHelper.animateBackgroundColor(context, itemView, colorWhite, colorYellow, 300, 0);
					appHelper.showMessage(context, findViewById(android.R.id.content),
							String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
				} else
					appHelper.animateBackgroundColor(context, itemView, colorYellow, colorWhite, 300, 0);
				break;
			case R.id.blue:
				if (verseStore.setMark(verseId, colorBlue)) {
					appHelper.animateBackgroundColor(context, itemView, colorWhite, colorBlue, 300, 0);
					appHelper.showMessage(context, findViewById(android.R.id.content),
							String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
				} else
					appHelper.animateBackgroundColor(context, itemView, colorBlue, colorWhite, 300, 0);
				break;
			case R.id.marineblue:
				if (verseStore.setMark(verseId, colorMarine)) {
					appHelper.animateBackgroundColor(context, itemView, colorWhite, colorMarine, 300, 0);
					appHelper.showMessage(context, findViewById(android.R.id.content),
							String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
				} else
					appHelper.animateBackgroundColor(context, itemView, colorMarine, colorWhite, 300, 0);
				break;
			case R.id.pink:
				if (verseStore.setMark(verseId, colorPink)) {
					appHelper.animateBackgroundColor(context, itemView, colorWhite, colorPink, 300, 0);
					appHelper.showMessage(context, findViewById(android.R.id.content),
							String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
				} else
					appHelper.animateBackgroundColor(context, itemView, colorPink, colorWhite, 300, 0);

				break;
			case R.id.green:
				if (verseStore.setMark(verseId, colorGreen)) {
					appHelper.animateBackgroundColor(context, itemView, colorWhite, colorGreen, 300, 0);
					appHelper.showMessage(context, findViewById(android.R.id.content),
							String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
				} else
					appHelper.animateBackgroundColor(context, itemView, colorGreen, colorWhite, 300, 0);
				break;
			case R.id.skyblue:
				if (verseStore.setMark(verseId, colorSky)) {
					appHelper.animateBackgroundColor(context, itemView, colorWhite, colorSky, 300, 0);
					appHelper.showMessage(context, findViewById(android.R.id.content),
							String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
				} else
					appHelper.animateBackgroundColor(context, itemView, colorSky, colorWhite, 300, 0);
				break;
			case R.id.brown:
				if (verseStore.setMark(verseId, colorBrown)) {
					appHelper.animateBackgroundColor(context, itemView, colorWhite, colorBrown, 300, 0);
					appHelper.showMessage(context, findViewById(android.R.id.content),
							String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
				} else
					appHelper.animateBackgroundColor(context, itemView, colorBrown, colorWhite, 300, 0);
				break;
			case R.id.gray:
				if (verseStore.setMark(verseId, colorGray)) {
					appHelper.animateBackgroundColor(context, itemView, colorWhite, colorGray, 300, 0);
					appHelper.showMessage(context, findViewById(android.R.id.content),
							String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
				} else
					appHelper.animateBackgroundColor(context, itemView, colorGray, colorWhite, 300, 0);
				break;
			case R.id.orange:
				if (verseStore.setMark(verseId, colorOrange)) {
					appHelper.animateBackgroundColor(context, itemView, colorWhite, colorOrange, 300, 0);
					appHelper.showMessage(context, findViewById(android.R.id.content),
							String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
				} else
					appHelper.animateBackgroundColor(context, itemView, colorOrange, colorWhite, 300, 0);
				break;
			case R.id.violet:
				if (verseStore.setMark(verseId, colorViolet)) {
					appHelper.animateBackgroundColor(context, itemView, colorWhite, colorViolet, 300, 0);
					appHelper.showMessage(context, findViewById(android.R.id.content),
							String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
				} else
					appHelper.animateBackgroundColor(context, itemView, colorViolet, colorWhite, 300, 0);
				break;
		}
		v.setSelected(true);
		// Reloads the list so the stored mark is bound again, then closes the picker if one is
		// open.
		LoaderManager.getInstance(loaderOwner).restartLoader(112, null, FavoritesActivity.this);
		if (bottomSheet != null)
			bottomSheet.dismiss();
	}

	/**
	 * Saves the verse id and position before showing the sheet, since onColorClick reads them back
	 * from preferences rather than from this call; a new dialog replaces bottomSheet on each call.
	 */
	public void showColorPicker(String verseId, int listPosition) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ver_id_color", verseId);
		editor.putInt("ver_position_color", listPosition);
		editor.apply();
		View view = getLayoutInflater().inflate(R.layout.bottom_sheet_colors, null);
		bottomSheet = new BottomSheetDialog(FavoritesActivity.this);
		bottomSheet.setContentView(view);
		bottomSheet.show();
	}
}
