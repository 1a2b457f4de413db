package com.selnelor.landscape.firephotoframes.v1.jobs

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selnelor.landscape.firephotoframes.v1.AppDriver
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.activity.ExitActivity
import com.selnelor.landscape.firephotoframes.v1.activity.FirstActivity
import com.selnelor.landscape.firephotoframes.v1.utils.AdHelper
import com.selnelor.landscape.firephotoframes.v1.utils.FileUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private var started: AppDriver? = null
    /**
     * Created on first use, so a test that calls serve first gets the driver with its edited data
     * instead of a default one.
     */
    private val driver: AppDriver get() = started ?: AppDriver().also { started = it }

    @After
    fun close() {
        // started stays null when a test never touched the driver, so there is nothing to close.
        started?.close()
    }

    // the content servers' data with one file changed
    private fun serve(path: String, edit: (String) -> String): AppDriver {
        val dir = tmp.newFolder()
        // Each test edits its own copy, so the shared stubs folder that other tests read stays
        // unchanged.
        File("stubs/server-data").copyRecursively(dir)
        File(dir, path).let { it.writeText(edit(it.readText())) }
        // From here this driver is the one the test uses and the one close() shuts.
        return AppDriver(dataDir = dir).also { started = it }
    }

    private fun houseAds(edit: (JsonObject) -> Unit) = serve(HOUSE_ADS) { text ->
        JsonParser().parse(text).asJsonObject.also(edit).toString()
    }

    /**
     * A null active network is what the app reads as no connection.
     */
    private fun noNetwork() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    private fun strip() = driver.activity.findViewById<RecyclerView>(R.id.recyclerViewAdBottom)

    private fun dialogShowing() = ShadowDialog.getLatestDialog()?.isShowing == true

    // starts the app and waits for the home with its house-ad strip
    private fun launchHome() {
        driver.launch()
        // The stub data has two house ads, so a count of 2 shows the answer has arrived and the
        // strip is filled.
        driver.eventually { assertEquals(2, strip().adapter!!.itemCount) }
    }

    // The splash checks the version and goes on to the home screen, with its buttons and the house-ad strip
    @Test
    fun startShowsHomeWithHouseAds() {
        launchHome()
        assertTrue(driver.activity is FirstActivity)
        for (button in listOf("btnPhotoEditor", "btnBlurShape", "btnBWShape", "btnAppHub", "btnMyAlbum", "btnMore")) driver.find(button)
        assertFalse("version 5 is this app's: no update", dialogShowing())
    }

    // A version above 5 on the server brings the update dialog; Update opens the store page, No Thanks closes it
    @Test
    fun updateDialogOpensStoreOrCloses() {
        // Every 5 in the answer becomes 6, which puts the server version above this app's 5.
        serve(VERSION) { it.replace("5", "6") }.launch()
        driver.eventually { driver.find("text:" + app.getString(R.string.update_title)) }
        driver.click("text:Update")
        assertEquals("android.intent.action.VIEW market://details?id=" + app.packageName, driver.lastOutside())
        assertFalse(dialogShowing())

        // Starting with the extra brings the dialog back without the server; the outside count is
        // kept to prove No Thanks opens nothing.
        driver.start(FirstActivity::class.java, Intent(app, FirstActivity::class.java).putExtra("isUpdateAvailable", true))
        val stores = driver.outside.size
        driver.click("text:No Thanks")
        assertFalse(dialogShowing())
        assertEquals(stores, driver.outside.size)
    }

    // a version answer the app cannot read is no update: the home opens without the dialog
    @Test
    fun brokenVersionAnswerOpensHomeWithoutDialog() {
        // Cut-off JSON, so the answer cannot be parsed.
        serve(VERSION) { "{\"version\": [" }.launch()
        driver.eventually { assertTrue(driver.activity is FirstActivity) }
        assertFalse(dialogShowing())
    }

    // The privacy link opens the policy of the house-ads answer in the browser
    @Test
    fun privacyLinkOpensPolicy() {
        launchHome()
        driver.click("text_privacy")
        assertEquals("android.intent.action.VIEW http://apps-server.example/privacy.html", driver.lastOutside())
    }

    // The privacy link without a policy (empty, absent) or without network: a toast, no browser
    @Test
    fun privacyLinkToastsWithoutPolicyOrNetwork() {
        houseAds { it.getAsJsonArray("PrivacyPolicy")[0].asJsonObject.addProperty("policy", "") }
        launchHome()
        driver.click("text_privacy")
        assertEquals("Privacy Policy Not Available Right Now", ShadowToast.getTextOfLatestToast())
        // Clearing the list in memory covers the absent-policy case without a new server.
        AdHelper.getAdData()!!.privacyPolicies = null
        // Reset, so the next assertion can only pass if a new toast was shown.
        ShadowToast.reset()
        driver.click("text_privacy")
        assertEquals("Privacy Policy Not Available Right Now", ShadowToast.getTextOfLatestToast())
        noNetwork()
        driver.click("text_privacy")
        assertEquals(app.getString(R.string.no_internet_message), ShadowToast.getTextOfLatestToast())
        // None of the three taps may have opened the browser.
        assertTrue(driver.outside.isEmpty())
    }

    // The strip opens the tapped app in the store; the answer is kept and shown on the next start without network
    @Test
    fun houseAdStripOpensAppAndIsCachedForOfflineStart() {
        launchHome()
        driver.click("layoutAd")
        assertEquals("android.intent.action.VIEW market://details?id=com.example.redframes", driver.lastOutside())
        assertTrue(FileUtils.getHomeAdDataFile(app).isFile)

        // With the data cleared and no network, the second start can only fill the strip from the
        // kept file.
        AdHelper.setAdData(null)
        noNetwork()
        launchHome()
        assertEquals("Blue Frames", AdHelper.getAdData()!!.advBackDetails!![1].name)
    }

    // House-ad strip error paths: a broken answer falls back to the kept one; with none kept the strip stays hidden
    @Test
    fun brokenHouseAdsFallBackToCacheOrHideStrip() {
        val cache = FileUtils.getHomeAdDataFile(app)
        // The kept copy differs only by this name, so the test can tell which answer was used.
        cache.writeText(File("stubs/server-data/$HOUSE_ADS").readText().replace("Red Frames", "Kept Frames"))
        // Without advDetail the server answer cannot be used.
        houseAds { it.remove("advDetail") }
        launchHome()
        assertEquals("Kept Frames", AdHelper.fullScreenAd!!.name)

        // The server answer is still broken, and now nothing is kept either.
        cache.delete()
        // launch, not launchHome, because the strip never fills here.
        driver.launch()
        driver.eventually { assertTrue(driver.activity is FirstActivity) }
        assertEquals(View.GONE, driver.activity.findViewById<View>(R.id.layoutAdBottom).visibility)
    }

    // More Apps opens the developer's page in the store
    @Test
    fun moreAppsOpensDeveloperPage() {
        launchHome()
        driver.click("btnMore")
        assertEquals("android.intent.action.VIEW market://search?q=pub:Selnelor", driver.lastOutside())
    }

    // Back on the home lists the back ads; a row opens its app, close returns home, OK closes the app
    @Test
    fun exitScreenListsAdsAndClosesApp() {
        launchHome()
        val home = driver.activity
        driver.click("back")
        assertTrue(driver.activity is ExitActivity)
        assertEquals(listOf("Green Camera", "Blue Frames"), names())
        driver.click("txtAppName")
        assertEquals("android.intent.action.VIEW market://details?id=com.example.greencamera", driver.lastOutside())
        driver.click("imgClose")
        // The same instance, so close finished the exit screen instead of starting a new home.
        assertTrue(driver.activity === home)

        driver.click("back")
        val exit = driver.activity
        driver.click("imgOk")
        assertTrue(exit.isDestroyed && home.isDestroyed)
        assertEquals("=== the app has closed\n", driver.screen())
    }

    private fun names(): List<String> {
        val list = driver.activity.findViewById<RecyclerView>(R.id.recyclerViewAds)
        // mapNotNull drops rows without an app name, such as the native slot.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.txtAppName)?.text?.toString() }
    }

    // Exit screen rules: a native slot after every four ads, the no-network line, and no exit screen without back ads
    @Test
    fun exitScreenNativeSlotsNetworkAndNoAds() {
        houseAds { ads ->
            val back = ads.getAsJsonArray("advBackDetails")
            // Three more back ads make five.
            for (i in 3..5) back.add(JsonParser().parse("{\"name\":\"App $i\",\"link\":\"com.example.app$i\",\"icon\":\"icons/blue.png\"}"))
        }
        launchHome()
        // The network goes off after the ads have loaded, so the list still fills while the
        // no-network line shows.
        noNetwork()
        driver.click("back")
        val list = driver.activity.findViewById<RecyclerView>(R.id.recyclerViewAds)
        // Five ads plus one native slot after the fourth: 6 items.
        assertEquals(6, list.adapter!!.itemCount)
        assertEquals(2, list.adapter!!.getItemViewType(4))
        assertTrue(list.getChildAt(4).findViewById<RelativeLayout>(R.id.nativeView).childCount == 1)
        assertEquals(listOf("Green Camera", "Blue Frames", "App 3", "App 4", "App 5"), names())
        driver.find("noNetworkText")

        driver.click("imgClose")
        val home: Activity = driver.activity
        // With an empty back-ad list, back closes the home at once, with no exit screen.
        AdHelper.getAdData()!!.advBackDetails = ArrayList()
        driver.click("back")
        assertTrue(home.isDestroyed)
    }

    companion object {
        const val HOUSE_ADS = "apps-server.example/appServices/getHouseAds.php"
        const val VERSION = "frames-server.example/api/public/com.selnelor.landscape.firephotoframes.v1/Version"
    }
}
