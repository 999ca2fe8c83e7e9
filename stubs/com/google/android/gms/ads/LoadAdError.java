// Stand-in for the unserved Google Mobile Ads SDK; it loads no ad.
package com.google.android.gms.ads;

public class LoadAdError {
    @Override
    public String toString() {
        return "Code: 3, Message: No fill.";
    }
}
