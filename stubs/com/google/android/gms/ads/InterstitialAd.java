// Stand-in for the unserved Google Mobile Ads SDK; it loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String id) {}

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Reports no fill on the main thread, to the listener set by then. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdFailedToLoad(new LoadAdError());
        });
    }

    /**
     * This stub always returns false, while the real one returns true once an ad has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {}
}
