package e

import android.app.ActionBar
import android.app.Activity

// MainActivity's base: it hands out the action bar, and shows it, since the bar holds the options menu.
open class g_2 : Activity() {

    fun u(): ActionBar? = actionBar

    fun ActionBar.u() = show()
}
