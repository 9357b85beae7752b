// Stand-in for the ads SDK's MobileAds (no ad service here): initialize calls the listener back at once.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {

    /**
     * Calls back before initialize returns; the SDK calls back asynchronously.
     */
    fun initialize(context: Context, listener: OnInitializationCompleteListener) =
            listener.onInitializationComplete(InitializationStatus())
}
