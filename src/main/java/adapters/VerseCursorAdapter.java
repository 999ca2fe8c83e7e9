/*
 * Builds the rows of a chapter's verse list from a cursor and keeps each row's views in a
 * VerseViewHolder set as the row's tag, so binding code can reach them without searching the
 * layout again. SimpleCursorAdapter still binds the mapped columns. newView only adds the holder,
 * once for each newly inflated row, and recycled rows keep theirs.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import welvitia.rheims.bible.R;

/**
 * Cursor adapter for the verse rows of a chapter. The first two bound views are the verse number
 * and the verse text; each row carries a VerseViewHolder tag with the row's views.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    /**
     * Filled once per inflated row. A field whose id the layout lacks stays null, because
     * findViewById returns null for an id it cannot find.
     */
    public static class VerseViewHolder {
        public TextView numberView;
        public TextView verseView;
        public TextView commentView;
        public TextView noteView;
        public TextView headingView;
        public ImageView menuButton;
        public ImageView shareButton;
    }

    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        VerseViewHolder holder = new VerseViewHolder();
        holder.numberView = view.findViewById(mTo[0]);
        holder.verseView = view.findViewById(mTo[1]);
        holder.commentView = view.findViewById(R.id.ver_com);
        holder.noteView = view.findViewById(R.id.ver_nota);
        holder.headingView = view.findViewById(R.id.ver_head);
        holder.menuButton = view.findViewById(R.id.ver_menu);
        holder.shareButton = view.findViewById(R.id.share_fb);
        view.setTag(holder);
        return view;
    }
}
