// Stand-in for the unserved Google Mobile Ads SDK; it loads no ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub shows nothing, while the real view renders the ad's media.
     */
    public void setMediaContent(MediaContent content) {}

    public void setImageScaleType(ImageView.ScaleType type) {}
}
