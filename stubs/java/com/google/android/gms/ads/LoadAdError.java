// Stand-in for Google Mobile Ads, which no registry here serves: why a load failed.
package com.google.android.gms.ads;

public class LoadAdError {
    /** The stand-in has no ad inventory, so every load ends with "no fill". */
    public static final int ERROR_CODE_NO_FILL = 3;

    public int getCode() {
        return ERROR_CODE_NO_FILL;
    }

    public String getMessage() {
        return "No fill.";
    }
}
