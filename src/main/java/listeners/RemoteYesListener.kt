/*
 * Stores "false" under "remWorking" through a new SettingsStore on each click; the dialog and
 * which are not used.
 */
package listeners

import android.content.Context
import android.content.DialogInterface
import storage.SettingsStore

// The remote works: "remWorking" is saved as "false" and the prompt stops.
class RemoteYesListener(private val context: Context) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) =
            SettingsStore(context).save("remWorking", "false")
}
