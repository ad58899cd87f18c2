// Stand-in for Google Mobile Ads: a banner view that stays empty, as there is no ad service here.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {
    private String adUnitId;
    private AdSize[] adSizes;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdSizes(AdSize... adSizes) { this.adSizes = adSizes; }

    public void loadAd(PublisherAdRequest request) { }

    public void resume() { }

    public void pause() { }

    public void destroy() { }
}
