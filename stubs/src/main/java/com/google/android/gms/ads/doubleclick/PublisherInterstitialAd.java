// Stand-in for Google Mobile Ads: an interstitial that never loads, as there is no ad service here.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public PublisherInterstitialAd(Context context) { }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(PublisherAdRequest request) { }

    public boolean isLoaded() { return false; }

    public void show() { }
}
