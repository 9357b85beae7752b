/*
 * Dismisses the dialog whichever button is pressed; which is ignored.
 */
package listeners

import android.content.DialogInterface

class OkListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
