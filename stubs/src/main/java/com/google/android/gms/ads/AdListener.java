// Stand-in for Google Mobile Ads: ad event callbacks.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() { }
}
