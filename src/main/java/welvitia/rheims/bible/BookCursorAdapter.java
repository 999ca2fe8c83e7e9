/*
 * Cursor adapter for book rows that leaves all column-to-view binding to SimpleCursorAdapter,
 * using the from and to arrays given to its constructor; BookListDialog subclasses it to tint and
 * check the current book's row.
 */
package welvitia.rheims.bible;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;

public class BookCursorAdapter extends SimpleCursorAdapter implements Filterable
{
  public BookCursorAdapter(Context context, int layout, Cursor c, String[] from,
                           int[] to, int flags)
  {
    super(context, layout, c, from, to, flags);
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor)
  {
    super.bindView(view, context, cursor);

    final RelativeLayout item = (RelativeLayout) view;

  }
}
