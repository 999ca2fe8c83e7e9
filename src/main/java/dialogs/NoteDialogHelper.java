/*
 * Edits the note stored on one verse row in a dialog, then tells the calling screen to refresh.
 * show loads the current note through the shared BibleDatabase instance, fills the field with it
 * and wires the save, delete and cancel buttons. Save and delete first write to the database and
 * then call noteChanged. noteChanged dismisses the dialog and picks how to notify from mode and
 * the type of the context. The verse is always addressed by its verses _id, never by book, chapter
 * and number.
 */
package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import data.BibleDatabase;
import welvitia.rheims.bible.R;

/**
 * The note dialog: writes, changes or deletes the user's note on one verse (by the verse's _id).
 * Mode 0 is the chapter screen, which gets its intent again with "From" = 1 (saved) or 2
 * (deleted) and reloads in onNewIntent. The other screens (favourites, notes, highlighted verses)
 * get a short message and are told through OnNoteChangedListener, or else get their list loader
 * (id 112) restarted.
 */
public class NoteDialogHelper extends ScreenDialog {
    /** A screen that reloads itself when the dialog saved or deleted a note. */
    public interface OnNoteChangedListener {
        /**
         * verseId is the verses _id. saved is true for a non-blank save and false for a delete or
         * a blank save.
         */
        void onNoteChanged(int verseId, boolean saved);
    }

    /** The shared dialog of the screens that call it as a singleton. */
    public static final NoteDialogHelper INSTANCE = new NoteDialogHelper(null);

    /** Loader id every list screen of the app uses. */
    private static final int LOADER_ID = 112;

    /** A dialog bound to one screen, for show(int). */
    public NoteDialogHelper(Context context) {
        super(context);
    }

    /** Opens the note of this verse for the screen given to the constructor (mode 0). */
    public void show(int verseId) {
        // hostContext is null on INSTANCE, so only dialogs built with a screen context can use
        // this overload.
        show(hostContext, verseId, 0);
    }

    public void show(final Context context, final int verseId, final int mode) {
        dismiss();
        // getInstance opens the database when needed, so the dialog works even after a screen
        // closed its own handle.
        final BibleDatabase database = BibleDatabase.getInstance(context);
        View view = LayoutInflater.from(context).inflate(R.layout.verses_note_dialog, null);
        final EditText noteText = view.findViewById(R.id.note_text);
        View deleteButton = view.findViewById(R.id.note_delete);
        String note = database.getVerseNote(verseId);
        if (note != null && !note.isEmpty()) {
            noteText.setText(note);
            // Puts the cursor after the last character, so typing continues the note.
            noteText.setSelection(note.length());
        } else {
            // Nothing to delete yet.
            deleteButton.setVisibility(View.GONE);
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.verses_note_title)
                .setView(view)
                .create();
        view.findViewById(R.id.note_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = noteText.getText().toString();
                // An empty note removes the note (BibleDatabase.saveNote).
                database.saveNote(verseId, text);
                // saved is judged on the trimmed text the same way saveNote judges it, so a blank
                // save is reported as a delete (From = 2, or the delete message).
                noteChanged(context, verseId, mode, !text.trim().isEmpty());
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteNote takes the _id as a String; the int overloads of saveNote and
                // getVerseNote convert it the same way.
                database.deleteNote(String.valueOf(verseId));
                noteChanged(context, verseId, mode, false);
            }
        });
        view.findViewById(R.id.note_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        showDialog(context);
    }

    /** Tells the screen that opened the dialog that the note was saved or deleted. */
    @SuppressWarnings("unchecked")
    private void noteChanged(Context context, int verseId, int mode, boolean saved) {
        // Dismissed before notifying, so the dialog does not stay over a screen that is about to
        // reload.
        dismiss();
        if (mode == 0 && context instanceof Activity) {
            // A copy of the screen's own intent, so its chapter extras stay with the screen.
            Intent intent = new Intent(((Activity) context).getIntent());
            // Points the copy back at the same activity class, whatever component the copied
            // intent named.
            intent.setClass(context, context.getClass());
            // With SINGLE_TOP and the screen on top of its task, Android hands the intent to the
            // running screen's onNewIntent instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Tells the screen what changed: 1 after a non-blank save, 2 after a delete or a blank
            // save.
            intent.putExtra("From", saved ? 1 : 2);
            context.startActivity(intent);
        } else {
            // Shown for every mode but 0, and also for mode 0 when the context is not an activity.
            Toast.makeText(context, saved ? R.string.rwatchinAbidin : R.string.nimpugnProper, Toast.LENGTH_SHORT).show();
            // The listener comes first, so a screen that implements both interfaces gets only
            // onNoteChanged; a context that implements neither gets only the message.
            if (context instanceof OnNoteChangedListener) {
                ((OnNoteChangedListener) context).onNoteChanged(verseId, saved);
            } else if (context instanceof FragmentActivity && context instanceof LoaderManager.LoaderCallbacks) {
                // The unchecked cast treats the screen's callbacks as callbacks for a Cursor
                // loader.
                LoaderManager.getInstance((FragmentActivity) context).restartLoader(LOADER_ID, null,
                        (LoaderManager.LoaderCallbacks<Cursor>) context);
            }
        }
    }
}
