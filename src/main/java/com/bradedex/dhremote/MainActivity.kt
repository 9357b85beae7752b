/*
 * Turns the activity into an infrared remote whose button codes come from a SQLite database
 * bundled as a raw resource. onCreate copies that database into the cache directory when it looks
 * like a first run, opens it read-only and loads the vibration and brand settings. Every layout
 * button routed to btnClicked vibrates if enabled, then looks up its contentDescription in the
 * table named by remoteBrand and transmits the stored pulse pattern. pressCount is shared across
 * presses and drives the periodic "Sensor Missing" and "Remote Working ?" dialogs. setBrand
 * switches the table that later presses read.
 */
package com.bradedex.dhremote

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.hardware.ConsumerIrManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import listeners.RemoteNoListener
import listeners.RemoteYesListener
import listeners.OkListener
import adinit.AdInitListener
import listeners.BrandListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import ads.AdManager
import state.RemoteWorkingState
import codes.CodeSplitter
import storage.SettingsStore
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList

class MainActivity : Activity(), BrandListener {

    companion object {
         val INITIAL_STATE: Int = 0
    }

    lateinit var vibrator: Vibrator
    /**
     * Stays null when the IR service lookup fails, which sends btnClicked down its no-sensor
     * branch.
     */
    var irManager: ConsumerIrManager? = null
    lateinit var database: SQLiteDatabase
    /**
     * Counts button presses since the last dialog and is compared against 4 or 5 in btnClicked to
     * decide when a prompt appears.
     */
    internal var pressCount = 0
    lateinit var settings: SettingsStore
    var vibrationSetting: String = "on"
    /**
     * Used directly as the table name in the code lookup, so it must match a table in the copied
     * database.
     */
    var remoteBrand: String = "ver1"

    lateinit var adView: AdView
    lateinit var adManager: AdManager

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        actionBar?.show()
        settings = SettingsStore(this)

        try {

            // If the system returns null, the non-null cast throws and the catch below turns the
            // failure into a null manager.
            irManager = getSystemService(Context.CONSUMER_IR_SERVICE) as ConsumerIrManager

        } catch (error: Exception) {

            irManager = null
        }

        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        val cDB = File(cacheDir.path + "/appDB")
        var isFirst = true

        // A first run is assumed unless the copied file exists and the stored VersionCode parses
        // to a non-zero number; a missing value defaults to "0" and forces a fresh copy.
        if (cDB.exists()) {

            val savedVersionCode = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE)
                    .getString("VersionCode", "0")!!

            if (Integer.parseInt(savedVersionCode) != 0) {
                isFirst = false
            }
        }

        if (isFirst) {
            var sampleB: SQLiteDatabase? = null
            val `is` = resources.openRawResource(
                    R.raw.dhr)

            cDB.parentFile?.mkdirs()

            `is`.use {
                val fos = FileOutputStream(cDB)
                val outputStream = BufferedOutputStream(fos, DEFAULT_BUFFER_SIZE)

                outputStream.use {
                    var len = 0
                    val buf = ByteArray(1024 * 10)

                    /* read while there are still bytes to be read */
                    len = `is`.read(buf)
                    // read returns -1 only at end of stream, so the loop copies every chunk, up to
                    // 10 KB at a time, and stops there.
                    while (len >= 0) {
                        outputStream.write(buf, 0, len)
                        len = `is`.read(buf)
                    }
                }
            }

            try {
                // A failed open is swallowed and leaves sampleB null, so the non-null assertion
                // when assigning database throws instead.
                sampleB = SQLiteDatabase.openDatabase(cDB.path, null,
                        SQLiteDatabase.OPEN_READONLY)
            } catch (e: SQLiteException) {
            }

            if (sampleB != null) {
                sampleB.close()
                sampleB = SQLiteDatabase.openDatabase(cDB.path, null,
                        SQLiteDatabase.OPEN_READONLY)
            }
            `is`.close()
            database = sampleB!!

        } else {

            var sampleB: SQLiteDatabase? = null

            try {
                sampleB = SQLiteDatabase.openDatabase(cDB.path, null,
                        SQLiteDatabase.OPEN_READONLY)
            } catch (e: SQLiteException) {
            }

            if (sampleB != null) {
                sampleB.close()
                sampleB = SQLiteDatabase.openDatabase(cDB.path, null,
                        SQLiteDatabase.OPEN_READONLY)
            }
            database = sampleB!!
        }

        vibrationSetting = settings.load("ViveSetting", "on")

        // set remote brand based on saved Setting or default Ver1
        remoteBrand = settings.load("RemVerStr", "ver1")

        //----------Advertisement vars----------------///

        adView = findViewById<AdView>(R.id.adView)
        adManager = AdManager()

        MobileAds.initialize(this, AdInitListener(this))

    }

    // Each onCreate opens its own handle, so each instance closes it here.
    override fun onDestroy() {
        database.close()
        super.onDestroy()
    }

    fun btnClicked(v: View) {
        val selectedBtn = v.contentDescription
        println(selectedBtn)

        if (vibrationSetting == "on") {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Fires a 50 ms pulse at amplitude 50 on the 1–255 scale; older releases only take
                // a duration.
                vibrator.vibrate(VibrationEffect.createOneShot(50, 50))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(50)
            }
        }

        if (irManager != null) {

            // pressCount is 4 on the fifth press. After the dialog it resets to 0 and the final
            // increment makes it 1, so the dialog shows again after four more presses: the 5th,
            // 9th, 13th and so on.
            if (pressCount == 4 && !irManager!!.hasIrEmitter()) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Sensor Missing")
                builder.setMessage("Sorry !! Your Device Lack The IR Blaster Sensor.Remote Mightn't Work :( ")
                // Add the buttons
                builder.setPositiveButton("OK !! ", OkListener())
                // Create the AlertDialog
                val dialog = builder.create()
                dialog.show()
                pressCount = 0
            }

            // When "remWorking" reads false, nothing resets pressCount here, so it climbs past 4
            // and this prompt never shows again.
            if (pressCount == 4 && irManager!!.hasIrEmitter()) {

                // The "Remote Working ?" prompt appears while the saved "remWorking" value reads
                // "true", ignoring case. Until Yes saves "false" it defaults to "true".
                if (settings.load("remWorking", "true").toBoolean()) {

                    val remState = RemoteWorkingState()
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Remote Working ?")
                    builder.setPositiveButton("Yes !! ", RemoteYesListener(this))
                    builder.setNegativeButton("No !!", RemoteNoListener(
                            remState,
                            this, this))
                    val dialog2 = builder.create()
                    dialog2.show()
                    pressCount = 0
                }
            }

            if (irManager!!.hasIrEmitter()) {

                // The button's contentDescription is the key matched against the btn column.
                val btnFromDB = v.contentDescription.toString()
                val mgr = irManager!!

                // firing IR dataSending logic is here
                var cursor: Cursor? = null
                try {

                    // the table name cannot be bound, the button name is passed as an argument
                    cursor = database.rawQuery("SELECT rmCode FROM " + remoteBrand
                            + " WHERE btn = ?", arrayOf(btnFromDB))
                    val rowCount = cursor.count

                    // Only an exact single match transmits; no row or several rows send nothing
                    // and raise no error.
                    if (rowCount == 1) {
                        cursor.moveToFirst()
                        val codeStr = cursor.getString(0)

                        // Each part is trimmed and parsed as an Int; a non-numeric part throws
                        // NumberFormatException, which the catch below logs, and nothing is sent.
                        val codeParts = CodeSplitter().split(codeStr)

                        val intList = ArrayList<Int>(codeParts.size)

                        for (part in codeParts) {
                            intList.add(part.trim()
                                    .toInt())
                        }

                        // ConsumerIrManager.transmit needs a primitive int array of alternating
                        // on/off durations in microseconds, so the boxed list is copied across
                        // element by element.
                        val ptrn = IntArray(intList.size)

                        var i = 0
                        for (pulse in intList) {
                            ptrn[i] = pulse
                            i++
                        }

                        // Sends the pattern on a 38400 Hz carrier.
                        mgr.transmit(38400, ptrn)
                    }

                } catch (error: Exception) {
                    // Any failure, including a bad table name from remoteBrand or a transmit
                    // error, is only printed, so the press silently does nothing.
                    println("sending error $error")
                } finally {
                    cursor?.close()
                }
            }

        } else {

            // Without an IR manager the check is ">= 5", so the first dialog comes on the sixth
            // press. Resetting to 0 and then incrementing gives 1, so it repeats every fifth press
            // after that: the 11th, 16th and so on.
            if (pressCount >= 5) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Sensor Missing")
                builder.setMessage("Sorry !! Your Device Lack The IR Blaster Sensor.Remote Mightn't Work :( ")
                // Add the buttons
                builder.setPositiveButton("OK !! ", OkListener())
                // Create the AlertDialog
                val dialog3 = builder.create()
                dialog3.show()

                pressCount = 0
            }
        }

        // Runs on every press, including right after a reset to 0.
        pressCount++
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.mainmenu, menu)
        val vibeItem = menu.findItem(R.id.r2051vibe)

        // The comparison is case-sensitive, so a saved value such as "Off" or "off" leaves the
        // item unchecked.
        if ("on" == vibrationSetting) {
            vibeItem.isChecked = true
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.r2051ra -> {
                val browserIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)
                )

                // These flags open the store page as a separate document that is kept out of
                // history.
                browserIntent
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)

                try {
                    startActivity(browserIntent)
                } catch (anfe: ActivityNotFoundException) {
                    // Falls back to the web store page when no app handles the market: scheme.
                    val webIntent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)
                    )

                    startActivity(webIntent)
                }

                true
            }

            R.id.r2051sa -> {
                val sharedIntent = Intent(Intent.ACTION_SEND)
                sharedIntent.type = "text/plain"
                val shareAppBody = ("Hello Kya ap ne ye naye Sun Direct "
                        + " ka remote Try Kia hai : " + "http://play.google.com/store/apps/details?id="
                        + packageName)
                sharedIntent.putExtra(Intent.EXTRA_SUBJECT,
                        "New SunDirect Remote")
                sharedIntent.putExtra(Intent.EXTRA_TEXT, shareAppBody)
                startActivity(Intent.createChooser(sharedIntent,
                        "Share Using"))

                true
            }

            R.id.r2051vibe -> {
                var toastText = ""
                // The item's current checked state decides the direction, so each selection flips
                // both the checkmark and the in-memory setting.
                if (item.isChecked) {
                    item.isChecked = false
                    // The stored value is "Off" while the field becomes "off". Both differ from
                    // "on", so vibration stays disabled now and after the next load.
                    settings.saveVibration("Off")
                    vibrationSetting = "off"
                    toastText = "Vibration is Off......Setting saved !!"

                } else {
                    item.isChecked = true
                    settings.saveVibration("on")
                    vibrationSetting = "on"
                    toastText = "Vibration is on......Setting saved !!"

                }

                showToast(toastText)

                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Called through BrandListener. The new value takes effect on the next btnClicked query and is
     * not saved here; onCreate reloads remoteBrand from "RemVerStr".
     */
    override fun setBrand(brand: String) {
        remoteBrand = brand
    }

}
