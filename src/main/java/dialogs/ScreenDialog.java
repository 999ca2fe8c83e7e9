/*
 * Base of the app's dialogs: it holds the context a dialog was built for and the one AlertDialog
 * currently shown. Subclasses call dismiss before building a new dialog, so a new show replaces
 * the old one, and then call showDialog. chapterIntent builds the intent that reopens a chapter
 * with the Book, Chap, ChapQuant and BookName extras.
 */
package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import welvitia.rheims.bible.ui.VersesActivity;

/** What the note, font and chapter dialogs share: the screen they are bound to and their one dialog. */
public abstract class ScreenDialog {
    protected final Context hostContext;
    /**
     * Null whenever nothing is showing, because dismiss() always clears it.
     */
    protected AlertDialog dialog;

    /** A dialog bound to one screen, for the show overloads without a context. */
    protected ScreenDialog(Context context) {
        this.hostContext = context;
    }

    /** Shows the dialog unless its screen is closing. */
    protected void showDialog(Context context) {
        // A context that is not an activity is shown without the check; a dialog on a finishing
        // activity's window would outlive that window.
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

    /** Opens a chapter again in the screen that showed the dialog (the chapter screen from elsewhere). */
    protected static Intent chapterIntent(Context context, int book, int chapter, int chapterCount, String bookName) {
        // An activity reopens its own class, and any other context opens VersesActivity. Starting
        // an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(context, context instanceof Activity ? context.getClass() : VersesActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("Book", book);
        intent.putExtra("Chap", chapter);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        return intent;
    }
}
