/*
 * Shows a tabbed hub of app groups loaded from a remote service, and falls back to a locally
 * stored copy of the last response when the device is offline or the request or parsing fails.
 * onCreate fetches the raw JSON through Retrofit, parses it with Gson into the shared companion
 * appsData, builds the pager from it and then writes the JSON to a file that loadCachedApps later
 * reads back. setupPager turns the non-empty lists into tab titles and one AppHubFragment per tab,
 * and showEmptyState covers every path that ends with no data. The back key and the home icon both
 * go through handleBackPress, which reads and updates AdManager.adType to choose between an
 * interstitial, the full-screen ad activity or a plain finish, leaving with result 500 or 800.
 */
package com.selnelor.landscape.firephotoframes.v1.activity

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import okhttp3.ResponseBody
import com.selnelor.landscape.firephotoframes.adsconfig.AdManager
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.api.ApiService
import com.selnelor.landscape.firephotoframes.v1.api.RetrofitClient
import com.selnelor.landscape.firephotoframes.v1.model.HomeResponse
import com.selnelor.landscape.firephotoframes.v1.fragments.AppHubFragment
import com.selnelor.landscape.firephotoframes.v1.network.ConnectivityReceiver
import com.selnelor.landscape.firephotoframes.v1.utils.ActivityNavigator
import com.selnelor.landscape.firephotoframes.v1.utils.AdHelper
import com.selnelor.landscape.firephotoframes.v1.utils.FileUtils
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException

/**
 * Handles clicks for the two toolbar icons itself; fragmentTitle and tabCount are filled together
 * in setupPager and must stay the same length.
 */
class AppsHubActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Counts the titles in fragmentTitle; it is only ever incremented, never reset.
     */
    private var tabCount: Int = 0
    private val fragmentTitle = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apps_hub)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        // The `!!` throws if no action bar is set, which setSupportActionBar just above is meant
        // to provide.
        val actionBar = supportActionBar!!
        actionBar.setDisplayShowHomeEnabled(true)
        actionBar.setDisplayShowTitleEnabled(false)

        val imgHome = findViewById<View>(R.id.img_home) as ImageView
        imgHome.setOnClickListener(this)
        val imgLike = findViewById<View>(R.id.img_likeApp) as ImageView
        imgLike.setOnClickListener(this)
        // A full-screen ad already held by AdHelper is shown over the hub at once, before any data
        // is loaded.
        if (AdHelper.fullScreenAd != null)
            startActivity(Intent(this, FullScreenAdActivity::class.java))

        // If client or service is null, the `?.` chain below sends no request, so neither the
        // pager, the cache fallback nor the empty state is reached.
        val retrofit = RetrofitClient.client


        val service = retrofit?.create(ApiService::class.java)

        // When offline, the network is skipped entirely and the stored copy is used.
        if (ConnectivityReceiver.isNetworkAvailable) {
            service?.getAppsHub()?.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    try {

                        // body() is null for an unsuccessful response, so `!!` throws and the
                        // catch below falls back to the stored copy; string() consumes the body,
                        // so it is read only this once.
                        val json = response.body()!!.string()
                        val gson = Gson()
                        appsData = gson.fromJson(json, HomeResponse::class.java)

                        if (appsData != null) {
                            val viewPager = findViewById<View>(R.id.viewpagerApps) as ViewPager
                            setupPager(viewPager)
                        } else
                            showEmptyState()

                        // Keep the latest response so the hub can be shown offline
                        val file = FileUtils.getStoreAdDataFile(this@AppsHubActivity)
                        // The write comes after the pager is built, and it runs even when the JSON
                        // parsed to null.
                        FileUtils.writeToFile(file, json)

                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any exception from reading, parsing or laying out the response leads to
                        // the stored copy instead.
                        loadCachedApps()
                    }

                }

                // Transport failures such as timeouts or no route also use the stored copy.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    loadCachedApps()
                }
            })
        } else {
            loadCachedApps()
        }


        val tabLayout = findViewById<View>(R.id.tabViewPagerApps) as TabLayout
        val viewPager = findViewById<View>(R.id.viewpagerApps) as ViewPager
        // The tabs are bound before any adapter exists; this one-argument form keeps listening for
        // adapter changes, so the tabs appear once setupPager sets the adapter from a callback.
        tabLayout.setupWithViewPager(viewPager)

    }

    /**
     * Rebuilds the stored JSON line by line, parses it into the shared appsData and builds the
     * pager. A missing file or a read error shows the empty state instead.
     */
    private fun loadCachedApps() {
        var bufferedReader: BufferedReader? = null
        try {
            val file = FileUtils.getStoreAdDataFile(this)
            bufferedReader = BufferedReader(FileReader(file))
            val stringBuilder = StringBuilder()
            var line = bufferedReader.readLine()
            while (line != null) {
                stringBuilder.append(line).append("\n")
                line = bufferedReader.readLine()
            }

            val gson = Gson()
            appsData = gson.fromJson(stringBuilder.toString(),
                    HomeResponse::class.java)

            if (appsData != null) {
                val viewPager = findViewById<View>(R.id.viewpagerApps) as ViewPager
                setupPager(viewPager)
            } else
                showEmptyState()

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            showEmptyState()
        } catch (e: IOException) {
            e.printStackTrace()
            showEmptyState()
        } finally {
            try {
                // Runs on every path; bufferedReader is still null if opening the file failed.
                bufferedReader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Titles go in a fixed order: Home, Top and New, each only if its list is non-empty, followed
     * by one tab per category. Example: home has 2 groups, top is empty, newApps has 1 and there
     * are 3 categories; this gives titles Home, New, c1, c2, c3, with fixedTabCount 2 and tabCount
     * 5.
     */
    private fun setupPager(viewPager: ViewPager) {
        // Stays 0 when appsData is null, and then no tabs are added.
        var fixedTabCount = 0

        if (appsData != null) {

            var dataList: List<HomeResponse.AppGroup>? = appsData?.home
            if (dataList != null && dataList.size != 0) {
                fragmentTitle.add("Home")
                tabCount++
            }

            dataList = appsData?.top
            if (dataList != null && dataList.size != 0) {
                fragmentTitle.add("Top")
                tabCount++
            }

            dataList = appsData?.newApps
            if (dataList != null && dataList.size != 0) {
                fragmentTitle.add("New")
                tabCount++
            }
            // Number of fixed tabs; category tabs follow them
            fixedTabCount = tabCount
            val categoryDetails = appsData?.categoryDetails
            if (categoryDetails != null && categoryDetails.size != 0) {

                for (i in categoryDetails.indices) {
                    // A category with a null name still gets a tab, with an empty title.
                    fragmentTitle.add(categoryDetails[i].catName ?: "")
                }
                tabCount += categoryDetails.size
            }
        }

        // Zero tabs, for example when every list is empty, ends in the empty state rather than an
        // empty pager.
        if (tabCount != 0) {
            val adapter = FragmentAdapter(supportFragmentManager)
            for (position in 0 until tabCount) {
                // Because category tabs follow the fixed ones, a category tab's position minus
                // fixedTabCount is its index in categoryDetails; in the example, position 3 minus
                // 2 gives index 1.
                adapter.addFragment(AppHubFragment.newInstance(position, fragmentTitle[position], fixedTabCount), fragmentTitle[position])
            }

            viewPager.adapter = adapter
            findViewById<View>(R.id.progressBar).visibility = View.GONE
            findViewById<View>(R.id.textNoData).visibility = View.GONE
        } else {
            showEmptyState()
        }
    }


    /**
     * Hides the spinner, tabs and pager, and shows only the no-data text.
     */
    private fun showEmptyState() {
        findViewById<View>(R.id.progressBar).visibility = View.GONE
        findViewById<View>(R.id.textNoData).visibility = View.VISIBLE
        findViewById<View>(R.id.tabViewPagerApps).visibility = View.GONE
        findViewById<View>(R.id.viewpagerApps).visibility = View.GONE
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.img_home ->

                onBackPressed()
            R.id.img_likeApp ->

                ActivityNavigator.openLink(this, packageName)
        }

    }


    /**
     * The system back key takes the same ad-driven exit path as the home icon.
     */
    override fun onBackPressed() {
        handleBackPress()
    }

    // Picks the exit path from the shared ad counter: interstitial, full screen ad or direct finish
    private fun handleBackPress() {
        if (ConnectivityReceiver.isNetworkAvailable) {
            // When the interstitial is dismissed, the activity finishes with result 500; onError
            // runs handleBackPress again, which re-reads adType.
            if (AdManager.adType == 1) {
                AdManager.getInstance(this).showInterstitial(object : InterstitialAdListener {
                    override fun onAdLoaded(ad: Ad?) {
                    }

                    override fun onAdClicked(ad: Ad?) {
                    }

                    override fun onLoggingImpression(ad: Ad?) {
                    }

                    override fun onInterstitialDisplayed(ad: Ad?) {
                    }

                    override fun onInterstitialDismissed(ad: Ad?) {

                        setResult(500)
                        finish()
                    }

                    override fun onError(ad: Ad?, adError: AdError?) {
                        handleBackPress()
                    }
                }, true)
            } else if (AdManager.adType == 2 || AdManager.adType == 4) {
                // These two values finish at once with result 800 and leave the counter unchanged.
                setResult(800)
                finish()
            } else if (AdManager.adType == 3) {
                // The counter moves from 3 to 4 before the ad is shown, so the next back press
                // takes the 2-or-4 branch.
                AdManager.adType++
                if (AdHelper.fullScreenAd != null)
                    startActivityForResult(Intent(this, FullScreenAdActivity::class.java).putExtra("resultCode", 600), 600)
                else {
                    setResult(500)
                    finish()
                }
            } else {
                // Any other value, for example 0 or 5, resets the counter to 1, so the next back
                // press tries the interstitial.
                AdManager.adType = 1
                if (AdHelper.fullScreenAd != null)
                    startActivityForResult(Intent(this, FullScreenAdActivity::class.java).putExtra("resultCode", 600), 600)
                else {
                    setResult(500)
                    finish()
                }
            }

        } else {
            // When offline, no ad is attempted and the activity finishes with 500.
            setResult(500)
            finish()

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request 600, the full-screen ad, is handled here; its resultCode is ignored, so
        // however the ad closes, the hub finishes with 500.
        if (requestCode == 600) {
            setResult(500)
            finish()
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment fills in step, so a
     * position indexes both; every fragment is created up front.
     */
    inner class FragmentAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val mFragmentList = ArrayList<Fragment>()
        private val titles = ArrayList<String>()
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            titles.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

    companion object {
        /**
         * Lives in the companion, so it outlasts each activity instance and is shared with
         * getAppsData callers; every successful load overwrites it.
         */
        private var appsData: HomeResponse? = null

        fun getAppsData(): HomeResponse? = appsData
    }
}
