/*
 * On a No answer, advances the saved remote version one step through RemoteWorkingState, saves it
 * and passes it to the brand listener.
 */
package listeners

import android.content.Context
import android.content.DialogInterface
import state.RemoteWorkingState
import storage.SettingsStore

// The remote does not work: the next remote version is saved and handed to the brand listener.
class RemoteNoListener(
        private val state: RemoteWorkingState,
        private val context: Context,
        private val brandListener: BrandListener
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val settings = SettingsStore(context)
        // With nothing saved, "ver1" is assumed, so the first No gives "ver2".
        val brand = state.next(settings.load("RemVerStr", "ver1"))
        settings.save("RemVerStr", brand)
        brandListener.setBrand(brand)
    }
}
