/*
 * Lets the reader choose a text size with a seek bar, previewing it on a sample line before
 * anything is saved. The bar starts at the stored step, clamped to its range, and every move
 * rescales the sample. OK stores the step and restarts the chapter through
 * ScreenDialog.chapterIntent with the Ver and Daily extras. It then closes the current activity,
 * since the new size shows only in a screen built after the change. Cancel only dismisses.
 */
package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import welvitia.rheims.bible.R;

/**
 * The font size dialog. The size is a step from 0 to 9 stored as the int preference "fontSize";
 * the screens scale their text by "1.<step>". On OK the chapter is opened again at the same verse
 * so the new size applies, and the old screen closes.
 */
public class FontDialogHelper extends ScreenDialog {
    /** The shared dialog of the screens that call it as a singleton. */
    public static final FontDialogHelper INSTANCE = new FontDialogHelper(null);

    /**
     * Preview base in sp: step 0 shows 1.0 × 16 = 16 sp and step 9 shows 1.9 × 16 = 30.4 sp.
     */
    private static final float SAMPLE_SP = 16f;

    /** A dialog bound to one screen, for the show overload without a context. */
    public FontDialogHelper(Context context) {
        super(context);
    }

    public void show(int verse, int book, int chapter, int chapterCount, String bookName, int daily) {
        // hostContext is null on INSTANCE, so only dialogs built with a screen context can use
        // this overload.
        show(hostContext, verse, book, chapter, chapterCount, bookName, daily);
    }

    public void show(final Context context, final int verse, final int book, final int chapter,
                     final int chapterCount, final String bookName, final int daily) {
        dismiss();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The fallback step is a string resource parsed as an int, so it must hold only digits or
        // parseInt throws.
        int fontSize = preferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.bsmuyPgfoj)));
        View view = LayoutInflater.from(context).inflate(R.layout.verses_font_dialog, null);
        final TextView sample = view.findViewById(R.id.font_sample);
        final SeekBar seekBar = view.findViewById(R.id.font_seek);
        // Keeps a stored step inside the bar: with getMax() 9, a stored 12 becomes 9 and a
        // negative step becomes 0.
        seekBar.setProgress(Math.max(0, Math.min(seekBar.getMax(), fontSize)));
        sample.setTextSize(TypedValue.COMPLEX_UNIT_SP, SAMPLE_SP * scaleOf(seekBar.getProgress()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Preview only; the preference is written in the OK handler.
                sample.setTextSize(TypedValue.COMPLEX_UNIT_SP, SAMPLE_SP * scaleOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.verses_font_title)
                .setView(view)
                .create();
        view.findViewById(R.id.font_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.font_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar's progress, always within 0 to getMax(), is what gets saved, not the
                // value read at the start.
                preferences.edit().putInt("fontSize", seekBar.getProgress()).apply();
                dismiss();
                Intent intent = chapterIntent(context, book, chapter, chapterCount, bookName);
                // Ver carries the verse so the new screen can return to it; Daily is passed on
                // unchanged.
                intent.putExtra("Ver", verse);
                intent.putExtra("Daily", daily);
                context.startActivity(intent);
                // Only an activity context is finished. From any other context the chapter opens
                // in a new task and nothing closes.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        showDialog(context);
    }

    /** The text scale of a step, as the screens build it: step 3 gives 1.3. */
    private static float scaleOf(int step) {
        // Joins the digits after "1.", so a single-digit step n gives 1 + n/10: 0 gives 1.0 and 9
        // gives 1.9.
        return Float.parseFloat("1." + step);
    }
}
