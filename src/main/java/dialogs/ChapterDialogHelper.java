package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import welvitia.rheims.bible.ui.VersesActivity;

/**
 * The chapter picker: a grid of the book's chapters. A tap stores the chapter as the last one read
 * for the book and opens it in the screen that showed the picker.
 */
public class ChapterDialogHelper {
    /** The shared picker of the screens that call it as a singleton. */
    public static final ChapterDialogHelper INSTANCE = new ChapterDialogHelper(null);

    private final Context hostContext;
    private AlertDialog dialog;

    /** A picker bound to one screen, for the show overload without a context. */
    public ChapterDialogHelper(Context context) {
        this.hostContext = context;
    }

    public void show(int book, int chapterCount, String bookName) {
        show(hostContext, book, chapterCount, bookName);
    }

    public void show(final Context context, final int book, final int chapterCount, final String bookName) {
        dismiss();
        View view = LayoutInflater.from(context).inflate(R.layout.verses_chapter_dialog, null);
        TextView title = view.findViewById(R.id.chapter_title);
        title.setText(context.getString(R.string.verses_chapters_title, bookName));
        GridView grid = view.findViewById(R.id.chapter_grid);
        List<String> chapters = new ArrayList<>();
        for (int i = 1; i <= chapterCount; i++) {
            chapters.add(String.valueOf(i));
        }
        grid.setAdapter(new ArrayAdapter<>(context, R.layout.verses_chapter_cell, chapters));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
                int chapter = position + 1;
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("last" + bookName, String.valueOf(chapter)).apply();
                dismiss();
                Intent intent = new Intent(context, context instanceof Activity ? context.getClass() : VersesActivity.class);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra("Book", book);
                intent.putExtra("Chap", chapter);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("BookName", bookName);
                context.startActivity(intent);
            }
        });
        dialog = new AlertDialog.Builder(context)
                .setView(view)
                .create();
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
