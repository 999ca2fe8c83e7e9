/*
 * Shows a dialog with a grid of one book's chapters and, on a tap, remembers and opens the chosen
 * chapter. It builds the list 1 to chapterCount itself rather than reading the database, so the
 * caller supplies the count. ScreenDialog provides the single dialog slot, the finishing check and
 * the chapter intent. The shared INSTANCE has no host context and must be called through the
 * overload that takes one.
 */
package dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import welvitia.rheims.bible.R;

/**
 * The chapter picker: a grid of the book's chapters. A tap stores the chapter as the last one read
 * for the book and opens it in the screen that showed the picker.
 */
public class ChapterDialogHelper extends ScreenDialog {
    /** The shared picker of the screens that call it as a singleton. */
    public static final ChapterDialogHelper INSTANCE = new ChapterDialogHelper(null);

    /** A picker bound to one screen, for the show overload without a context. */
    public ChapterDialogHelper(Context context) {
        super(context);
    }

    public void show(int book, int chapterCount, String bookName) {
        // hostContext is null on INSTANCE, so this overload works only on pickers built with a
        // screen context.
        show(hostContext, book, chapterCount, bookName);
    }

    public void show(final Context context, final int book, final int chapterCount, final String bookName) {
        // Closes any picker still showing, so one object never holds two dialogs.
        dismiss();
        View view = LayoutInflater.from(context).inflate(R.layout.verses_chapter_dialog, null);
        TextView title = view.findViewById(R.id.chapter_title);
        title.setText(context.getString(R.string.verses_chapters_title, bookName));
        GridView grid = view.findViewById(R.id.chapter_grid);
        List<String> chapters = new ArrayList<>();
        // Numbers start at 1; a count of 0 or less gives an empty grid.
        for (int i = 1; i <= chapterCount; i++) {
            chapters.add(String.valueOf(i));
        }
        grid.setAdapter(new ArrayAdapter<>(context, R.layout.verses_chapter_cell, chapters));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
                // Grid positions start at 0, so the cell at position 0 is chapter 1.
                int chapter = position + 1;
                // The key joins "last" and the book name, so books with the same name share one
                // remembered chapter.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("last" + bookName, String.valueOf(chapter)).apply();
                dismiss();
                // chapterIntent reopens the caller's own activity class when the context is an
                // activity.
                context.startActivity(chapterIntent(context, book, chapter, chapterCount, bookName));
            }
        });
        dialog = new AlertDialog.Builder(context)
                .setView(view)
                .create();
        showDialog(context);
    }
}
