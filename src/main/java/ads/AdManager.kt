/*
 * Loads a banner with a freshly built request that carries no parameters.
 */
package ads

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class AdManager {

    fun loadBanner(adView: AdView) = adView.loadAd(AdRequest.Builder().build())
}
