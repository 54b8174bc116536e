/*
 * Robolectric tests that run MainActivity against a JSON database written to a temp file and image
 * files read from stubs/storage. They check the ordered Links list, the manual download and its
 * per-page marks in SharedPreferences, and teardown at several points. Launcher instead prints
 * every TextView the first screen shows.
 */
package com.ixlatra.ixlatra

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.TabLayout
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.concurrent.FutureTask

// The start: MainActivity on stubs/'s sample data, printing the texts that it shows; plain test
// runs skip it.
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        show(activity.window.decorView)
    }

    fun show(view: View) {
        if (view is TextView) println(view.text)
        // Recurses depth-first through each child, so nested text is printed in layout order.
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it)) }
    }
}

@RunWith(RobolectricTestRunner::class)
class AppTest {

    /**
     * Built once per test instance. setup() runs the activity through create, start and resume.
     */
    val app = Robolectric.buildActivity(MainActivity::class.java)
    val context = RuntimeEnvironment.getApplication()
    val prefs = context.getSharedPreferences("manual", Context.MODE_PRIVATE)
    val pages = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Estel-drive/manual")
    val page1 = "gs://manual/page1.jpeg"
    val page2 = "gs://manual/page2.jpeg"

    fun start(json: String) {
        // Set before setup, so the first database read sees this JSON.
        System.setProperty("firebase.database", File.createTempFile("database", "").apply { writeText(json) }.path)
        app.setup()
        idle()
    }

    // Waits for the queued downloads, then runs what they posted to the main thread.
    fun idle() {
        // The serial executor runs tasks one at a time in order, so this empty task finishes only
        // after every earlier AsyncTask; get() blocks until then.
        FutureTask {}.also { AsyncTask.SERIAL_EXECUTOR.execute(it) }.get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun openManual(leave: () -> Unit = {}) {
        // The two references form a JSON array, so their children are keyed "0" and "1".
        start("""{"ft": ["$page1", "$page2"]}""")
        app.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_manual
        leave()
        idle()
        // A second round runs any work that the first round's main-thread callbacks queued.
        idle()
    }

    @Test
    fun links() {
        start("""{"Links": {"b": "https://b.org", "10": "https://ten.org", "2": "https://two.org"}}""")
        app.stop().start()
        idle()
        val list = app.get().findViewById<ListView>(R.id.linksLV)
        // Integer keys come first by number, then the other keys: "2", "10", "b".
        assertEquals("[2\nhttps://two.org, 10\nhttps://ten.org, b\nhttps://b.org]", (0 until list.count).map(list::getItemAtPosition).toString())
        // Position 1 is the "10" row, so its link should open.
        list.performItemClick(null, 1, 0)
        val intent = shadowOf(app.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW + " https://ten.org", intent.action + " " + intent.data)
    }

    @Test
    fun unreadableDatabase() {
        // Invalid JSON makes the read fail. The list stays empty and exactly one onCancelled entry
        // is logged under Links.
        start("not json")
        assertEquals(0, app.get().findViewById<ListView>(R.id.linksLV).count)
        assertEquals("onCancelled", ShadowLog.getLogsForTag("Links").single().msg)
    }

    @Test
    fun manual() {
        openManual()
        // The file name uses the index in the array, so page2 at index 1 becomes val1.jpeg.
        assertEquals(File("stubs/storage/manual/page2.jpeg").readText(), File(pages, "val1.jpeg").readText())
        assertEquals(mapOf(page1 to true, page2 to true), prefs.all)
        app.pause().resume()
        assertEquals(2, app.get().findViewById<TabLayout>(R.id.tabL).tabCount)
    }

    @Test
    fun markedPageIsNotFetchedAgain() {
        pages.mkdirs()
        File(pages, "val0.jpeg").writeText("kept")
        // A reference already marked true is skipped, so val0 keeps its content.
        prefs.edit().putBoolean(page1, true).commit()
        openManual()
        assertEquals("kept", File(pages, "val0.jpeg").readText())
    }

    @Test
    fun leftEarly() {
        // There is no assertion; the test passes if tearing down before the downloads run throws
        // nothing.
        openManual { app.pause().stop().destroy() }
    }

    @Test
    fun leftDuringDownloads() {
        // The nested posts delay teardown by two main-loop turns, so it lands while the downloads
        // are under way.
        openManual { Handler(Looper.getMainLooper()).run { post { post { app.pause().stop().destroy() } } } }
    }

    @Test
    fun offline() {
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        openManual()
        // With no network, nothing is written or marked.
        assertEquals(0, pages.list().size + prefs.all.size)
    }
}
