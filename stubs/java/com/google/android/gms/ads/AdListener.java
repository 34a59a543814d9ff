// Stand-in for the ads library's listener; the stand-in loader calls onAdLoaded after handing the ads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
}
