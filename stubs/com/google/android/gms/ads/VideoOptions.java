// Stand-in for the unserved Google Mobile Ads SDK; it loads no ad.
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        public Builder setStartMuted(boolean muted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
