package com.selnelor.landscape.firephotoframes.v1.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.widget.Toast
import c.ad
import com.selnelor.landscape.firephotoframes.adsconfig.AdManager
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.api.ApiService
import com.selnelor.landscape.firephotoframes.v1.api.RetrofitClient
import com.selnelor.landscape.firephotoframes.v1.model.VersionInfo
import com.selnelor.landscape.firephotoframes.v1.utils.ConnectivityHelper
import com.selnelor.landscape.firephotoframes.v1.utils.ResourcesDbHelper
import com.google.b.e_2
import e.b_2
import e.d_2
import e.l
import kotlinx.android.synthetic.main.activity_splash.*

class SplashScreenActivity : BaseActivity() {

    private var database: SQLiteDatabase? = null
    private lateinit var databaseHelper: ResourcesDbHelper
    private var appVersionCode = 1
    private lateinit var gson: e_2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        val vmPolicyBuilder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(vmPolicyBuilder.build())

        //============database......... access
        databaseHelper = ResourcesDbHelper(this)
        AdManager.forActivity(this).loadAds()
        shimmer_view_container.setIntensity(0.35f)
        shimmer_view_container.a()
        if (shimmer_view_container.d()) {
            shimmer_view_container.b()
        }
        // ===== currently app version code at update checks >>>>>>>>>>>>
        appVersionCode = 5
        gson = e_2()
        checkForUpdate()
    }

    private fun checkForUpdate() {
        if (ConnectivityHelper.isOnline(this)) {
            requestVersionInfo()
        } else {
            Handler().postDelayed({
                launchFirstActivity(false)
            }, 1000L)
        }
    }

    private fun requestVersionInfo() {
        val apiService = RetrofitClient.getClient()!!.a(ApiService::class.java)
        apiService.getVersionResponse("http://frames-server.example/api/public/$packageName/Version")
            .a(object : d_2<ad> {
                override fun a(call: b_2<ad>, responseBody: l<ad>) {
                    try {
                        val jsonData: String? = responseBody.a()!!.e()
                        val versionInfo: VersionInfo =
                            gson.a(jsonData, VersionInfo::class.java)
                        val versions = versionInfo.versions!!
                        if (versions[0].versionCode > appVersionCode) {
                            launchFirstActivity(true)
                        } else {
                            launchFirstActivity(false)
                        }
                    } catch (e: Exception) {
                        launchFirstActivity(false)
                    }
                }

                override fun a(call: b_2<ad>, t: Throwable) {
                    launchFirstActivity(false)
                }
            })
    }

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
        database = databaseHelper.writableDatabase
        shimmer_view_container.b()
        super.onResume()
    }

    override fun onPause() {
        if (database != null && database!!.isOpen) {
            database?.close()
        }
        shimmer_view_container.c()
        super.onPause()
    }
}
