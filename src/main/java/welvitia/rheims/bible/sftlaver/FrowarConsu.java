/*
 * Extends a text view to paint a translucent black box behind each laid-out line, padded 10 pixels
 * on both sides, before drawing the text on top.
 */
package welvitia.rheims.bible.sftlaver;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FrowarConsu extends AppCompatTextView {
    /**
     * Instantiates a new Frowar consu.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public FrowarConsu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {

        int color = Color.BLACK;
        Layout layout = getLayout();
        // Before the first layout pass getLayout returns null, so only the text is drawn.
        if (layout != null) {

            int lineCount = layout.getLineCount();

            int leftPadding = 10;
            int rightPadding = 10;
            Rect bounds = new Rect();

            Paint paint = new Paint();
            paint.setColor(color);
            // Alpha 200 of 255 makes the box about 78 percent opaque.
            paint.setAlpha(200);

            // Draw a translucent background behind each line of text
            for (int n = 0; n < lineCount; n++) {
                bounds.top = getLayout().getLineTop(n);
                bounds.left = (int) (getLayout().getLineLeft(n) - leftPadding);
                bounds.right = (int) getLayout().getLineRight(n) + rightPadding;
                // Extra line spacing is taken off every line but the last, so boxes stop short of
                // the gap between lines. With spacingAdd 6, a line bottom of 40 becomes 34.
                float lineSpacing = n + 1 == lineCount ? 0 : getLayout().getSpacingAdd();
                bounds.bottom = (int) (getLayout().getLineBottom(n) - lineSpacing);
                canvas.drawRect(bounds, paint);
            }
        }
        // Called last so the text paints over the boxes.
        super.draw(canvas);
    }
}
