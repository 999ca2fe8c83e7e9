/*
 * Makes links in a TextView respond to touch as LinkMovementMethod does, but catches
 * ActivityNotFoundException from a tapped link and reports the touch as handled. One lazily made
 * instance is shared by every text view that uses it.
 */
package helpers;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * The link movement method of comment lines: links in the text open on a tap. A link whose target
 * no installed app can open is ignored instead of ending the screen.
 */
public class LinkMovementHelper extends LinkMovementMethod {
    private static LinkMovementHelper instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkMovementHelper();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (ActivityNotFoundException e) {
            return true;
        }
    }
}
