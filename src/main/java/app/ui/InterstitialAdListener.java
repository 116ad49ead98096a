/*
 * When the interstitial ad closes, starts the waiting activity intent if one is held, then lets
 * the base class handle the close.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

public final class InterstitialAdListener
        extends AdListener {

    private final Context context;
    private final String interstitialAdId;
    private Intent pendingIntent;

    public InterstitialAdListener(Context context, String interstitialAdId) {
        super();
        this.context = context;
        this.interstitialAdId = interstitialAdId;
    }

    @Override // com.google.android.gms.ads.AdListener
    public void onAdClosed() {
        // Read once into a local so the null check and the start use the same value.
        Intent intent = pendingIntent;
        if (intent != null) {
            context.startActivity(intent);
        }
        super.onAdClosed();
    }
}
