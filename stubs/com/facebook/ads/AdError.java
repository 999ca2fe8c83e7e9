// Stand-in for the unserved Facebook Audience Network SDK; it loads no ad.
package com.facebook.ads;

public class AdError {
    public String getErrorMessage() {
        // Always "No fill" in this stub; the SDK gives the message of the error it actually got.
        return "No fill";
    }
}
