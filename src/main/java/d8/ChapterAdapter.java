/*
 * Supplies the cells of a chapter grid from a cursor. Each cell's label view is kept in a
 * ViewHolder tag set when the cell is first created, so later binding reuses it.
 */
package d8;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Cursor adapter for the chapter grid. Each cell carries a ViewHolder tag whose label is the view
 * of the first bound column (the chapter number).
 */
public class ChapterAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {
        public TextView label;
    }

    public ChapterAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        // Only the first entry of to is read, so a to array of any length from one up works; an
        // empty one throws.
        holder.label = view.findViewById(mTo[0]);
        view.setTag(holder);
        return view;
    }
}
