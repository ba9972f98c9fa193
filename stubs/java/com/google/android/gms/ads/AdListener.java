// Stand-in for Google Mobile Ads, which no registry here serves: callbacks of an ad load.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
