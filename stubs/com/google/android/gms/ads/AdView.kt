// Stand-in for the ads SDK's AdView (no ad service here): a plain view that keeps the request it is given.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var request: AdRequest? = null

    /**
     * Only stores the request; the SDK's loadAd fetches an ad.
     */
    fun loadAd(request: AdRequest) {
        this.request = request
    }
}
