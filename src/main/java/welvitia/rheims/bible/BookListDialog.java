/*
 * Builds and shows a cancelable, untitled dialog that lists the books read from data.BibleDatabase
 * under a non-selectable title header. Each row shows the book id and its formatted name. The
 * previously selected book is checked and its icon tinted dark gray, and the other rows are tinted
 * with the primary color. The books cursor outlives the database handle: it stays with the adapter
 * until the dismiss listener closes it.
 */
package welvitia.rheims.bible;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Dialog listing the books from the BibleDatabase; picking one saves it as lastBook and opens
 * HesebBecaus.
 */
public class BookListDialog {
  /**
   * Held in a field so the adapter's getView and the posted selection can still reach the list
   * after showBookList returns.
   */
  private ListView listView;
  private TextView selectedBookIdView;
  private TextView selectedBookNameView;
  private SharedPreferences prefs;
  private final AppHelper appHelper = AppHelper.INSTANCE;
  private Context context;

  public BookListDialog(Context context) {
    this.context = context;
  }

  /**
   * selectedBookId is both matched against each row's id to mark the current book and passed to
   * setSelection as the list position to scroll to.
   */
  public void showBookList(final int selectedBookId) {
    data.BibleDatabase verseStore = new data.BibleDatabase(this.context);

    // Open database
    verseStore.open();

    // Get books
    final Cursor bookCursor = verseStore.getBooks(0, 100);

    // Kept in a field because the click listener writes lastBook through it later.
    prefs = appHelper.getPrefs(this.context);

    final Dialog dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCancelable(true);
    // Closing the cursor here covers every way out of the dialog, including a row tap, since that
    // path also calls dismiss.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        bookCursor.close();
      }
    });

    RelativeLayout content = (RelativeLayout) LayoutInflater.from(context)
                              .inflate(R.layout.changed_companions, null);

    // Minimum height in pixels is 4000 divided by the text scale density, so at a scaledDensity of
    // 2.0 it is 2000 px.
    content.setMinimumHeight((int)(4000 / context.getResources().getDisplayMetrics().scaledDensity));
    dialog.setContentView(content);

    // The _id column fills rclothesPsalteries and nombre fills libro_name; getView and the click
    // listener read the id back from that text view.
    String[] from = new String[]{"_id", "nombre"};
    int[] to = new int[]{R.id.rclothesPsalteries, R.id.libro_name};

    final TextView textView = new TextView(context);
    textView.setText(context.getResources().getString(R.string.book_list));
    textView.setTextSize((float)32.0);
    textView.setTextColor(context.getResources().getColor((R.color.colorPrimary)));
    textView.setGravity(Gravity.START);
    textView.setBackgroundResource(R.drawable.border_bottom);
    textView.setPadding(appHelper.dpToPx(context, (float)15.0), appHelper.dpToPx(context, (float)15.0),
        0,
        appHelper.dpToPx(context, (float)15.0));

    //before adding header, the adapter must be null.
    AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) textView.getLayoutParams();
    // Whichever branch runs, the header ends up with AbsListView params that fill the list width
    // and wrap its height.
    if (layoutParams != null)
    {
      layoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
      layoutParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
    }
    else
    {
      layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    textView.setLayoutParams(layoutParams);

    listView = content.findViewById(R.id.librosListing);
    // Passing false makes the header non-selectable; it also takes list position 0, shifting every
    // book row down by one.
    listView.addHeaderView(textView, null, false);
    listView.setDivider(null);

    // Built with a null cursor; the real cursor is supplied by swapCursor once the adapter and
    // click listener are in place.
    final SimpleCursorAdapter librosAdapter = new BookCursorAdapter(
        context,
        R.layout.distinction_prayers,
        null,
        from,
        to,
        0
    ) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);

        final TextView libroId = view.findViewById(R.id.rclothesPsalteries);
        final TextView libroName = view.findViewById(R.id.libro_name);
        ImageView img = view.findViewById(R.id.book);
        // Parses the id text that binding has just written, so a non-numeric _id would throw
        // NumberFormatException here.
        int rowBookId = Integer.parseInt(libroId.getText().toString());

        libroName.setText(appHelper.formatText(libroName.getText().toString(),
            appHelper.getTextFormat(context)));

        // If book was the one previously selected
        if (rowBookId == selectedBookId) {
          // getView positions count book rows only, while the list also counts the header, so the
          // book at adapter position 4 is checked at list position 5.
          listView.setItemChecked(position + 1, true);
          img.setColorFilter(context.getResources().getColor(R.color.colorDarkGray));
        } else {
          // Both branches set the tint, so a recycled row view never keeps the dark gray of the
          // selected book.
          img.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
        }

        return view;
      }
    };

    listView.setAdapter(librosAdapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView parent, View view, int position, long id) {
        selectedBookIdView = view.findViewById(R.id.rclothesPsalteries);
        // The id and name are taken from the tapped row's views rather than from the cursor.
        int selectedBookId = Integer.parseInt(selectedBookIdView.getText().toString());
        selectedBookNameView = view.findViewById(R.id.libro_name);
        String selectedBookName = selectedBookNameView.getText().toString();
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("lastBook", selectedBookId);
        editor.apply();

        view.setSelected(true);
        // Dismissing also fires the dismiss listener, which closes the cursor before the activity
        // starts.
        dialog.dismiss();

        Intent scriptureActivity = new Intent(context, welvitia.rheims.bible.hyssoparadis.HesebBecaus.class);

        // NEW_TASK lets startActivity work when context is not an Activity. CLEAR_TOP removes
        // activities above an existing HesebBecaus in the task.
        scriptureActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        scriptureActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        scriptureActivity.putExtra("Book", selectedBookId);
        scriptureActivity.putExtra("BookName", selectedBookName);

        context.startActivity(scriptureActivity);
      }
    });

    librosAdapter.swapCursor(bookCursor);

    verseStore.close();

    // Posted so setSelection runs after the list has laid out the swapped-in rows; the book id is
    // used directly as the list position, where position 0 is the header.
    listView.post(new Runnable() {
      @Override
      public void run() {
        listView.setSelection(selectedBookId);
      }
    });

    dialog.show();
  }
}
