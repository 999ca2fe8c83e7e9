package welvitia.rheims.bible.sftlaver;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

/**
 * Preference with no behaviour of its own. Each constructor forwards to the matching Preference
 * constructor, so it can be created in code or inflated from preference XML.
 */
public class BesougBrough extends Preference {

    /**
     * Instantiates a new Besoug brough.
     *
     * @param context the context
     */
    public BesougBrough(Context context) {
        super(context);
    }

    /**
     * Instantiates a new Besoug brough.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public BesougBrough(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new Besoug brough.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public BesougBrough(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
