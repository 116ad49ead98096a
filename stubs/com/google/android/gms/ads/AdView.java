// Stand-in for the Google Mobile Ads SDK's banner view, which no registry here serves. No ad
// network is reachable, so every load fails and is reported to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("AdView", "No ad network is reachable: the load fails");
        if (adListener != null) {
            adListener.onAdFailedToLoad(new LoadAdError());
        }
    }

    public void pause() {
    }

    public void resume() {
    }
}
