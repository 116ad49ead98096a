/*
 * Ties a banner's visibility to how its load ends: the constructor hides the view at once, a
 * successful load shows it, and a failed load hides it again, so no empty banner space is left on
 * screen. Failures are also logged when the debug flag is on.
 */
package app.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.ads.DebugConfig;

public final class AdViewListener
        extends AdListener {

    private final Context context;
    private final AdView adView;

    public AdViewListener(Context context, AdView adView) {
        super();
        this.context = context;
        this.adView = adView;

        // The banner stays hidden until an ad has been loaded.
        adView.setVisibility(View.GONE);
    }

    @Override // com.google.android.gms.ads.AdListener
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        adView.setVisibility(View.GONE);
        // The hide above runs either way; only the log line depends on DebugConfig.enabled.
        if (DebugConfig.enabled) {
            Log.d("GoogleAdListener", "onAdFailedToLoad");
        }
    }

    @Override // com.google.android.gms.ads.AdListener
    public void onAdLoaded() {
        super.onAdLoaded();
        adView.setVisibility(View.VISIBLE);
    }
}
