/*
 * Shows a splash screen with a shimmer animation, starts ad loading, and then decides whether to
 * announce an app update before opening FirstActivity. With a network, it fetches version info
 * from the server and compares the first listed version code with the local code. Without a
 * network, or on any failure, it opens FirstActivity after a one-second wait with the update flag
 * set to false. A writable resources database is opened on every resume and closed on every pause.
 */
package com.selnelor.landscape.firephotoframes.v1.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.widget.Toast
import okhttp3.ResponseBody
import com.selnelor.landscape.firephotoframes.adsconfig.AdManager
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.api.ApiService
import com.selnelor.landscape.firephotoframes.v1.api.RetrofitClient
import com.selnelor.landscape.firephotoframes.v1.model.VersionInfo
import com.selnelor.landscape.firephotoframes.v1.network.ConnectivityReceiver
import com.selnelor.landscape.firephotoframes.v1.utils.ResourcesDbHelper
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlinx.android.synthetic.main.activity_splash.*

class SplashScreenActivity : BaseActivity() {

    private var database: SQLiteDatabase? = null
    private lateinit var databaseHelper: ResourcesDbHelper
    // Starts at 1 but onCreate sets it to 5 before the update check runs, so 5 is the code the
    // server's version is compared against.
    private var appVersionCode = 1
    private lateinit var gson: Gson

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // A thread policy that permits everything stops StrictMode from flagging disk or network
        // work on the main thread.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        val vmPolicyBuilder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(vmPolicyBuilder.build())

        //============database......... access
        databaseHelper = ResourcesDbHelper(this)
        AdManager.getInstance(this).loadAds()
        shimmer_view_container.setIntensity(0.35f)
        shimmer_view_container.useDefaults()
        // This start only happens if the animation is already running; onResume starts it
        // regardless.
        if (shimmer_view_container.isAnimationStarted()) {
            shimmer_view_container.startShimmerAnimation()
        }
        // ===== currently app version code at update checks >>>>>>>>>>>>
        appVersionCode = 5
        gson = Gson()
        // Must come after gson is assigned, because the response callback parses with it.
        checkForUpdate()
    }

    private fun checkForUpdate() {
        if (ConnectivityReceiver.isNetworkAvailable) {
            requestVersionInfo()
        } else {
            // Offline path: after 1000 ms, FirstActivity opens with no update announced.
            Handler().postDelayed({
                launchFirstActivity(false)
            }, 1000L)
        }
    }

    private fun requestVersionInfo() {
        val apiService = RetrofitClient.client!!.create(ApiService::class.java)
        apiService.getFromUrl("http://frames-server.example/api/public/$packageName/Version")
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    try {
                        // A null body, malformed JSON, null versions or an empty list all throw
                        // and land in the catch, which launches without the update flag.
                        val jsonData: String? = response.body()!!.string()
                        val versionInfo: VersionInfo =
                            gson.fromJson(jsonData, VersionInfo::class.java)
                        val versions = versionInfo.versions!!
                        // Only the first entry is checked. For example, a server code of 6 gives 6
                        // > 5, which launches with true; a code of 5 launches with false.
                        if (versions[0].versionCode > appVersionCode) {
                            launchFirstActivity(true)
                        } else {
                            launchFirstActivity(false)
                        }
                    } catch (e: Exception) {
                        launchFirstActivity(false)
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    launchFirstActivity(false)
                }
            })
    }

    // Passes the flag under "isUpdateAvailable" and finishes the splash so it is not left on the
    // back stack. If the activity cannot be found, the splash stays open and shows a toast.
    private fun launchFirstActivity(updateAvailable: Boolean) {
        try {
            val intent = Intent(this, FirstActivity::class.java)
            intent.putExtra("isUpdateAvailable", updateAvailable)
            startActivity(intent)
            finish()
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(applicationContext, R.string.generic_error_message, Toast.LENGTH_LONG)
                .show()
        }
    }

    override fun onResume() {
        // Reopened on each resume because onPause closes it.
        database = databaseHelper.writableDatabase
        shimmer_view_container.startShimmerAnimation()
        super.onResume()
    }

    override fun onPause() {
        if (database != null && database!!.isOpen) {
            database?.close()
        }
        shimmer_view_container.stopShimmerAnimation()
        super.onPause()
    }
}
