// Stand-in for the unserved Google Mobile Ads SDK; it loads no ad.
package com.google.android.gms.ads;

public interface MediaContent {
}
