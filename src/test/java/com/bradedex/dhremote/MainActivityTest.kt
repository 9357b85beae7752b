/*
 * Robolectric tests that drive MainActivity through its views, menu and dialogs: start registers
 * or withholds a FakeIrService before building the activity, press clicks keys by content
 * description, and codes reads expected pulse lists from the activity's database. Preferences
 * outlive an activity within one test, so a second start reads what earlier clicks saved.
 */
package com.bradedex.dhremote

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import android.hardware.IConsumerIrService
import android.os.Looper
import android.view.View
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenu
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun start(ir: FakeIrService?): MainActivity {
        // Availability and binder are set before buildActivity, so the state is already in place
        // when setup() runs the activity's creation.
        ShadowServiceManager.setServiceAvailability(Context.CONSUMER_IR_SERVICE, ir != null)
        if (ir != null) {
            ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService::class.java, ir)
        }
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun MainActivity.press(key: String, times: Int = 1) {
        val found = ArrayList<View>()
        // Content descriptions match by case-insensitive containment, and single() fails unless
        // exactly one view matches key.
        window.decorView.findViewsWithText(found, key, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        repeat(times) { found.single().performClick() }
    }

    /**
     * Key is bound and table interpolated; a row "9000,4500" becomes [9000, 4500], and a
     * non-numeric part throws NumberFormatException.
     */
    private fun MainActivity.codes(table: String, key: String) =
            database.rawQuery("SELECT rmCode FROM $table WHERE btn = ?", arrayOf(key)).use { row ->
                List(row.count) {
                    row.moveToPosition(it)
                    row.getString(0).split(",").map(String::toInt)
                }
            }

    /**
     * Last vibration length the shadow recorded; it stays 0 when nothing vibrated in this test.
     */
    private fun MainActivity.vibratedFor() = shadowOf(vibrator).milliseconds

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun AlertDialog.click(button: Int) {
        getButton(button).performClick()
        // Button handling is posted to the main looper, so the looper is idled before assertions.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A fresh RoboMenu on each call, so the checked state is whatever onCreateOptionsMenu sets
     * from the current settings.
     */
    private fun MainActivity.vibrationItem() =
            RoboMenu(this).also { onCreateOptionsMenu(it) }.findItem(R.id.r2051vibe)

    @Test
    fun startCopiesDatabaseLoadsSettingsAndBanner() {
        val activity = start(FakeIrService(true))

        assertTrue(activity.actionBar!!.isShowing)
        assertTrue(activity.database.isReadOnly)
        assertEquals(activity.database.path, activity.cacheDir.path + "/appDB")
        assertEquals("on", activity.vibrationSetting)
        assertEquals("ver1", activity.remoteBrand)
        assertNotNull(activity.adView.request)
        val keys = ArrayList<View>()
        activity.window.decorView.findViewsWithText(keys, "", 0)
        for (key in keys.filterIsInstance<Button>()) for (table in listOf("ver1", "ver2")) {
            val rows = activity.codes(table, key.contentDescription.toString())
            assertEquals("${key.contentDescription} in $table", 1, rows.size)
        }
    }

    @Test
    fun keyPressSendsItsCodeAndVibrates() {
        val ir = FakeIrService(true)
        val activity = start(ir)

        activity.press("power")

        // Exactly one transmission, at frequency 38400 with the single ver1 power pattern,
        // followed by a 50 ms vibration while vibration is on.
        assertEquals(listOf(38400 to activity.codes("ver1", "power").single()), ir.sent)
        assertEquals(50L, activity.vibratedFor())
    }

    @Test
    fun keyWithoutOneValidRowSendsNothing() {
        val ir = FakeIrService(true)
        val activity = start(ir)

        // A button outside the layout, described "record", goes to btnClicked against the bundled
        // database and must not transmit.
        activity.btnClicked(Button(activity).apply { contentDescription = "record" })
        val cursors = ArrayList<Cursor>()
        // In-memory database: power's pattern has a non-numeric part and mute has two rows; the
        // factory records each cursor opened.
        activity.database = SQLiteDatabase.create { _, driver, table, query ->
            SQLiteCursor(driver, table, query).also { cursors.add(it) }
        }.apply {
            execSQL("CREATE TABLE ver1 (btn TEXT, rmCode TEXT)")
            execSQL("INSERT INTO ver1 VALUES (?, ?), (?, ?), (?, ?)",
                    arrayOf("power", "9000,4500,x", "mute", "560", "mute", "560"))
        }
        activity.press("power")
        activity.press("mute")

        assertTrue(ir.sent.isEmpty())
        // One cursor per press, since record ran on the old database; both must be closed.
        assertEquals(2, cursors.size)
        assertTrue(cursors.all { it.isClosed })
    }

    @Test
    fun sensorMissingComesOnFifthPressAndOkClosesIt() {
        val activity = start(FakeIrService(false))

        // A service without an emitter: presses one to four stay silent, and the fifth raises
        // Sensor Missing.
        activity.press("ok", 4)
        assertNull(latestDialog())
        activity.press("ok")
        val dialog = latestDialog()!!
        assertEquals("Sensor Missing", shadowOf(dialog).title)
        dialog.click(DialogInterface.BUTTON_POSITIVE)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun sensorMissingComesOnSixthPressWithNoIrService() {
        val activity = start(null)

        // No IR service leaves irManager null, and the dialog then needs six presses, one more
        // than with an emitter-less service.
        assertNull(activity.irManager)
        activity.press("ok", 5)
        assertNull(latestDialog())
        activity.press("ok")
        assertEquals("Sensor Missing", shadowOf(latestDialog()!!).title)
    }

    @Test
    fun remoteNotWorkingMovesToNextVersionAndKeepsIt() {
        val ir = FakeIrService(true)
        val activity = start(ir)

        // Five presses raise the prompt; No moves ver1 to ver2, the next mute sends ver2's
        // pattern, and a second activity reads ver2 back from settings.
        activity.press("mute", 5)
        val dialog = latestDialog()!!
        assertEquals("Remote Working ?", shadowOf(dialog).title)
        dialog.click(DialogInterface.BUTTON_NEGATIVE)
        activity.press("mute")

        assertEquals(38400 to activity.codes("ver2", "mute").single(), ir.sent.last())
        assertEquals("ver2", start(ir).remoteBrand)

        // Three further presses raise the prompt again, and No wraps ver2 around to ver1 on this
        // first activity.
        activity.press("mute", 3)
        latestDialog()!!.click(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("ver1", activity.remoteBrand)
    }

    @Test
    fun remoteWorkingStopsThePrompt() {
        val activity = start(FakeIrService(true))

        activity.press("mute", 5)
        // After Yes, ten more presses raise no second dialog; getShownDialogs counts every dialog
        // shown in this test.
        latestDialog()!!.click(DialogInterface.BUTTON_POSITIVE)
        activity.press("mute", 10)

        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertEquals("false", activity.settings.load("remWorking", ""))
    }

    @Test
    fun rateOpensMarketPage() {
        val activity = start(null)

        // Without checkActivities, the market intent is recorded even though nothing resolves it;
        // it must carry these three flags.
        shadowOf(activity).clickMenuItem(R.id.r2051ra)

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("market://details?id=com.bradedex.dhremote", intent.dataString)
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                or Intent.FLAG_ACTIVITY_MULTIPLE_TASK, intent.flags)
    }

    @Test
    fun rateOpensWebPageWhenNoStoreApp() {
        val activity = start(null)
        val web = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
                "http://play.google.com/store/apps/details?id=com.bradedex.dhremote"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        // With checkActivities on, an unresolved intent throws, so the market attempt is expected
        // to fail and the web page, resolved to a made-up browser, to open.
        shadowOf(activity.application).checkActivities(true)

        shadowOf(activity).clickMenuItem(R.id.r2051ra)

        assertEquals(web.dataString, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun shareOpensChooserWithTextAndSubject() {
        val activity = start(null)

        // Share is wrapped in a chooser titled Share Using; the inner intent's text must end with
        // the app's store details path.
        shadowOf(activity).clickMenuItem(R.id.r2051sa)

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share Using", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("New SunDirect Remote", share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.bradedex.dhremote"))
    }

    @Test
    fun vibrationItemTogglesAndIsSaved() {
        val activity = start(FakeIrService(true))
        // Unchecking makes the next press vibrate 0 ms; a restarted activity reads the saved off
        // state, and selecting again saves "on".
        val item = activity.vibrationItem()
        assertTrue(item.isChecked)

        activity.onOptionsItemSelected(item)
        assertFalse(item.isChecked)
        assertEquals("Vibration is Off......Setting saved !!", ShadowToast.getTextOfLatestToast())
        activity.press("ok")
        assertEquals(0L, activity.vibratedFor())

        val restarted = start(FakeIrService(true))
        val restartedItem = restarted.vibrationItem()
        assertFalse(restartedItem.isChecked)
        restarted.onOptionsItemSelected(restartedItem)
        assertEquals("on", restarted.settings.load("ViveSetting", ""))
        assertEquals("Vibration is on......Setting saved !!", ShadowToast.getTextOfLatestToast())
    }
}
