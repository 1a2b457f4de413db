/*
 * Drives the app's apps hub and full-screen house ad under Robolectric, checking what each screen
 * shows, which intents leave the app and how AdManager.adType moves. Each test gets its AppDriver
 * either lazily through the driver getter or from serve(), which first copies the stub server data
 * into a temporary folder so the test can rewrite the hub's answer; close() shuts whichever was
 * made. launchHome() comes before openHub(), and tests that depend on the ad rotation set
 * AdManager.adType first, since that counter outlives a test.
 */
package com.selnelor.landscape.firephotoframes.v1.jobs

import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selnelor.landscape.firephotoframes.adsconfig.AdManager
import com.selnelor.landscape.firephotoframes.v1.AppDriver
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.activity.AppsHubActivity
import com.selnelor.landscape.firephotoframes.v1.activity.FirstActivity
import com.selnelor.landscape.firephotoframes.v1.activity.FullScreenAdActivity
import com.selnelor.landscape.firephotoframes.v1.activity.ViewAlbumActivity
import com.selnelor.landscape.firephotoframes.v1.utils.FileUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppsHubTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private var started: AppDriver? = null
    /**
     * The first read makes a default AppDriver and keeps it in started, and later reads return
     * that same one; serve() puts its own driver in started, so tests that serve call it before
     * anything reads driver.
     */
    private val driver: AppDriver get() = started ?: AppDriver().also { started = it }
    /**
     * Set only by serve(); being lateinit, reading it in a test that never served throws.
     */
    private lateinit var hubAnswer: File

    @After
    fun close() {
        // A test that never read driver made no AppDriver, so there is nothing to close.
        started?.close()
    }

    // the content servers' data in a folder of the test, whose apps-hub answer the test may change
    private fun serve(): AppDriver {
        val dir = tmp.newFolder()
        // The relative path resolves against the test's working directory; the copy leaves the
        // checked-in stubs untouched while the test edits its own files.
        File("stubs/server-data").copyRecursively(dir)
        // Rewriting this file changes what the next openHub() receives.
        hubAnswer = File(dir, "apps-server.example/appServices/getAppsHub.php")
        return AppDriver(dataDir = dir).also { started = it }
    }

    // starts the app and waits for the home, its house ads loaded
    private fun launchHome() {
        driver.launch()
        driver.eventually { assertTrue(driver.activity.findViewById<RecyclerView>(R.id.recyclerViewAdBottom).adapter != null) }
    }

    // opens the hub, closes the full-screen ad it shows first, and waits for the answer (tabs or the empty state)
    private fun openHub() {
        driver.click("btnAppHub")
        // The hub may open behind a full-screen ad; closing that ad leads on to the hub.
        if (driver.activity is FullScreenAdActivity) driver.click("imgClose")
        // The hidden progress bar marks the answer as handled, whether it produced tabs or the
        // empty state.
        driver.eventually { assertEquals(View.GONE, driver.activity.findViewById<View>(R.id.progressBar).visibility) }
    }

    /**
     * FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; view!! fails
     * if that page has not been created yet.
     */
    private fun page(position: Int): View =
        (driver.activity as AppsHubActivity).supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewpagerApps}:$position").view!!

    /**
     * Only the rows laid out as children are read, so this lists what the list shows, not the
     * adapter's whole data.
     */
    private fun names(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txtAppName).text.toString() }

    // The full-screen house ad shows the content server's banner; a tap opens its app and closes the ad
    @Test
    fun fullScreenAdShowsServerBannerAndOpensItsApp() {
        launchHome()
        driver.click("btnAppHub")
        val ad = driver.activity as FullScreenAdActivity
        val banner = driver.eventually { (driver.find("imgFullAd").background as BitmapDrawable).bitmap }
        assertEquals(listOf(96, 160), listOf(banner.width, banner.height))
        driver.click("imgFullAd")
        assertEquals("android.intent.action.VIEW market://details?id=com.example.redframes", driver.lastOutside())
        // outside counts every intent sent out, so a second launch from the same tap would make
        // this 2.
        assertEquals("one tap opens the app once", 1, driver.outside.size)
        assertTrue(ad.isDestroyed && driver.activity is AppsHubActivity)
    }

    // The hub shows Home/Top/New and category tabs of banners and icons; like rates the app; back returns home
    @Test
    fun appsHubShowsTabsAndRatesApp() {
        launchHome()
        // Fixing the counter at 1 makes the back press below show the interstitial and leave it at
        // 2.
        AdManager.adType = 1
        openHub()
        for (tab in listOf("Home", "Top", "New", "Photo")) driver.find("text:$tab")
        assertEquals("Red Frames", page(0).findViewById<TextView>(R.id.txtAppName).text)
        driver.eventually { assertEquals(96, page(0).findViewById<ImageView>(R.id.imgBanner).drawable.intrinsicWidth) }
        val icons = page(0).findViewById<RecyclerView>(R.id.recyclerViewAdGridTop)
        assertEquals(setOf("Red Frames", "Green Camera"), names(icons).toSet())
        driver.eventually { assertEquals(48, icons.getChildAt(0).findViewById<ImageView>(R.id.imageAppIcon).drawable.intrinsicWidth) }
        driver.click("layout_banner")
        assertEquals("android.intent.action.VIEW market://details?id=com.example.redframes", driver.lastOutside())

        driver.click("text:Photo")
        assertEquals("Blue Frames", page(3).findViewById<TextView>(R.id.txtAppName).text)
        driver.click("img_likeApp")
        // The like button opens the store page of this app's own package, not of a listed app.
        assertEquals("android.intent.action.VIEW market://details?id=" + app.packageName, driver.lastOutside())

        driver.click("back")
        assertTrue(driver.activity is FirstActivity)
        assertEquals("the interstitial moved the rotation on", 2, AdManager.adType)
    }

    // Issue 6: each ad shown moves the counter on, and the flow behind each kind of ad reaches its result
    @Test
    fun flowsBehindAdsFollowTheRotation() {
        launchHome()
        AdManager.adType = 2
        openHub()
        driver.click("back")
        assertTrue(driver.activity is FirstActivity)
        assertEquals("the home showed a StartApp ad for the hub's result 800", 3, AdManager.adType)

        // With the counter at 3, leaving the hub shows the full-screen ad and moves it to 4.
        openHub()
        driver.click("back")
        assertTrue(driver.activity is FullScreenAdActivity)
        assertEquals(4, AdManager.adType)
        driver.click("imgClose")
        assertTrue("the hub closed with the ad's result", driver.activity is FirstActivity)

        // At 3 and at 0 alike a full-screen ad comes before the album; from 0 the counter moves to
        // 1.
        AdManager.adType = 3
        driver.click("btnMyAlbum")
        driver.click("imgClose")
        assertTrue("the album opens after the full-screen ad", driver.activity is ViewAlbumActivity)
        driver.click("back")
        AdManager.adType = 0
        driver.click("btnMyAlbum")
        assertTrue(driver.activity is FullScreenAdActivity)
        assertEquals(1, AdManager.adType)
        driver.click("imgClose")
        assertTrue(driver.activity is ViewAlbumActivity)
    }

    // Hub cache: the last answer is kept; a broken answer shows the kept one; offline without one, the empty state
    @Test
    fun appsHubKeepsAnswerForBrokenOrOfflineStarts() {
        serve()
        launchHome()
        openHub()
        driver.click("back")
        assertTrue(FileUtils.getStoreAdDataFile(app).isFile)

        // A cut-off JSON answer fails to parse, so the hub falls back to the answer kept in the
        // store-ad data file.
        hubAnswer.writeText("{\"Home\": [")
        openHub()
        assertEquals("Red Frames", page(0).findViewById<TextView>(R.id.txtAppName).text)
        driver.find("text:Photo")
        driver.click("back")

        // No active network plus no kept file leaves the hub nothing to show.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        FileUtils.getStoreAdDataFile(app).delete()
        openHub()
        driver.find("textNoData")
        assertEquals(View.GONE, driver.activity.findViewById<View>(R.id.tabViewPagerApps).visibility)
        driver.click("back")
        assertTrue("offline, back goes home without an ad", driver.activity is FirstActivity)
    }

    // AppHubFragment: entries 0-3 in the top grid, 4-9 in the list, 10 on in the bottom grid; no lists, no tabs
    @Test
    fun appsHubSplitsAppsAndShowsEmptyAnswer() {
        serve()
        val answer = JsonParser().parse(hubAnswer.readText()).asJsonObject
        val apps = JsonArray()
        // Twelve apps split as 4 in the top grid (entries 0-3), 6 in the list (4-9) and 2 in the
        // bottom grid (10-11).
        for (i in 1..12) apps.add(JsonParser().parse("{\"name\":\"App $i\",\"link\":\"com.example.app$i\",\"icon\":\"icons/red.png\"}"))
        answer.getAsJsonArray("Home")[0].asJsonObject.add("Apps", apps)
        hubAnswer.writeText(answer.toString())
        launchHome()
        openHub()
        val top = names(page(0).findViewById(R.id.recyclerViewAdGridTop))
        val list = names(page(0).findViewById(R.id.recyclerViewAdList))
        val bottom = names(page(0).findViewById(R.id.recyclerViewAdGridBottom))
        assertEquals(listOf(4, 6, 2), listOf(top.size, list.size, bottom.size))
        // With the sizes adding up to 12, an equal set means each app appears in exactly one
        // section.
        assertEquals((1..12).map { "App $it" }.toSet(), (top + list + bottom).toSet())
        driver.click("back")

        // Every list key present but empty gives the empty state, just as no answer at all does.
        hubAnswer.writeText(JsonObject().apply { for (key in listOf("Home", "Top", "New", "catDetail")) add(key, JsonArray()) }.toString())
        openHub()
        driver.find("textNoData")
    }
}
