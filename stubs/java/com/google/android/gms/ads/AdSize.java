// Stand-in for Google Mobile Ads, which no registry here serves: a banner's size.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /** An anchored banner as wide as asked. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
