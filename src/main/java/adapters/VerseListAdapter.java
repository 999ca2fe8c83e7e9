/*
 * Builds the rows of lists whose verses come from many books, and keeps each row's views in a
 * ViewHolder set as the row's tag. SimpleCursorAdapter binds the columns given in from to the
 * views given in to. newView runs only for rows that are not recycled, so each holder is made once
 * and then travels with its row. Later binding reaches the extra views through the tag without
 * searching the layout again.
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
 * Cursor adapter for verse lists that span books (favourites, highlighted verses). The bound
 * views are, in order, the verse text, the verse number and the chapter number; each row carries
 * a ViewHolder tag: crossRef is the comment line and noteText the note line.
 */
public class VerseListAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {
        public TextView verseText;
        public TextView verseNumber;
        public TextView chapterNumber;
        public TextView bookName;
        public TextView crossRef;
        public TextView noteText;
        public ImageView menuButton;
        public ImageView shareButton;
    }

    /**
     * listType names the list the caller shows (0 favourites, 1 highlighted verses); the rows of
     * both are built alike.
     */
    public VerseListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int listType) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        // mTo is the to array in order, so the from and to arrays must map at least three columns
        // or mTo[2] throws ArrayIndexOutOfBoundsException.
        holder.verseText = view.findViewById(mTo[0]);
        holder.verseNumber = view.findViewById(mTo[1]);
        holder.chapterNumber = view.findViewById(mTo[2]);
        // These views are found by fixed ids, not by their position in to, so the layout must
        // contain them or the fields stay null.
        holder.bookName = view.findViewById(R.id.ver_book);
        holder.crossRef = view.findViewById(R.id.ver_com);
        holder.noteText = view.findViewById(R.id.ver_nota);
        holder.menuButton = view.findViewById(R.id.ver_menu);
        holder.shareButton = view.findViewById(R.id.share_fb);
        view.setTag(holder);
        return view;
    }
}
