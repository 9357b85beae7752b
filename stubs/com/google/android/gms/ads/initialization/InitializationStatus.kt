// Stand-in for the ads SDK's InitializationStatus (no ad service here): it carries nothing.
package com.google.android.gms.ads.initialization

/**
 * Empty class; the SDK's is an interface with an adapter status map.
 */
class InitializationStatus
