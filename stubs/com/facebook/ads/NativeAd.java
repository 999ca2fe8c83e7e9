// Stand-in for the unserved Facebook Audience Network SDK; it loads no ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Registers nothing in this stub, unlike the SDK, which tracks clicks and impressions on these
     * views.
     */
    public void registerViewForInteraction(View view, MediaView media, MediaView icon, List<View> clickable) {}
}
