// Stand-in for Google Mobile Ads, which no registry here serves: why a load failed; here always "no fill".
package com.google.android.gms.ads;

public class LoadAdError {
}
