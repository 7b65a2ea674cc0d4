/*
 * Stand-in for the Audience Network SDK's interstitial (an ad service, not rebuilt here): every load
 * reports no fill through the listener's onError, so no ad ever shows.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad
{
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId)
    {
    }

    public void setAdListener(InterstitialAdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd()
    {
        // Called synchronously here; the SDK calls back after its request.
        listener.onError(this, AdError.NO_FILL);
    }

    public void show()
    {
    }
}
