// Stand-in for the unserved Facebook Audience Network SDK; it loads no ad.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context) {
        super(context);
    }

    public AdOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        super(context);
    }

    /**
     * These setters do nothing in this stub. In the Audience Network SDK they change the options
     * icon.
     */
    public void setIconColor(int color) {}

    public void setSingleIcon(boolean single) {}

    public void setIconSizeDp(int size) {}
}
