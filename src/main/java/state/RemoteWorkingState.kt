package state

import com.bradedex.dhremote.MainActivity

// The remote versions that res/raw/dhr holds, in order, and the index of the current one.
class RemoteWorkingState {

    private val versions = listOf("ver1", "ver2")
    var index = MainActivity.INITIAL_STATE

    fun next(brand: String): String {
        index = (versions.indexOf(brand) + 1) % versions.size
        return versions[index]
    }
}
