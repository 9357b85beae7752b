/*
 * Bridges ads SDK startup to banner loading: the completion callback ignores its status and asks
 * the activity's AdManager to load its adView.
 */
package adinit

import com.bradedex.dhremote.MainActivity
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

// Once the ads SDK is ready, the activity's banner is loaded.
class AdInitListener(private val activity: MainActivity) : OnInitializationCompleteListener {

    override fun onInitializationComplete(status: InitializationStatus) =
            activity.adManager.loadBanner(activity.adView)
}
