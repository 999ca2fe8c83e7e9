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
 * a ViewHolder tag. The comment line is reachable as crossRef or notes, the note line as noteText
 * or strongs, and the menu button as menuButton or pinButton.
 */
public class VerseListAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {
        public TextView verseText;
        public TextView verseNumber;
        public TextView chapterNumber;
        public TextView bookName;
        public TextView crossRef;
        public TextView notes;
        public TextView noteText;
        public TextView strongs;
        public ImageView menuButton;
        public ImageView pinButton;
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
        holder.verseText = view.findViewById(mTo[0]);
        holder.verseNumber = view.findViewById(mTo[1]);
        holder.chapterNumber = view.findViewById(mTo[2]);
        holder.bookName = view.findViewById(R.id.ver_book);
        holder.crossRef = holder.notes = view.findViewById(R.id.ver_com);
        holder.noteText = holder.strongs = view.findViewById(R.id.ver_nota);
        holder.menuButton = holder.pinButton = view.findViewById(R.id.ver_menu);
        holder.shareButton = view.findViewById(R.id.share_fb);
        view.setTag(holder);
        return view;
    }
}
