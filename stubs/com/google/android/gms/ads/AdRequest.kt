// Stand-in for the ads SDK's AdRequest (no ad service here): a request with nothing in it.
package com.google.android.gms.ads

class AdRequest {

    class Builder {
        fun build() = AdRequest()
    }
}
