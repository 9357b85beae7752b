/*
 * "ver2" wraps to "ver1"; an unknown brand (index -1) also gives "ver1".
 */
package state

// The remote versions that res/raw/dhr holds, in order.
class RemoteWorkingState {

    private val versions = listOf("ver1", "ver2")

    fun next(brand: String) = versions[(versions.indexOf(brand) + 1) % versions.size]
}
