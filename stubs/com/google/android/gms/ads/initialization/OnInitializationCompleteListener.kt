// Stand-in for the ads SDK's initialization callback (no ad service here).
package com.google.android.gms.ads.initialization

interface OnInitializationCompleteListener {

    fun onInitializationComplete(status: InitializationStatus)
}
