/*
 * Runs the start screen. It hosts StartFragment in frmContainer, requests permissions, and shows
 * an update dialog when launched with the isUpdateAvailable extra. It records itself in the
 * ActivityHolder companion so that ExitActivity can finish it later. Between onStart and onStop it
 * listens for connectivity broadcasts and asks StartFragment to show its banner on reconnect. Back
 * opens ExitActivity when the ad data holds back-screen entries, and the callback handed to the
 * fragment starts AppsHubActivity with request code 800.
 */
package com.selnelor.landscape.firephotoframes.v1.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.selnelor.landscape.firephotoframes.adsconfig.AdManager
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.network.ConnectivityReceiver
import com.selnelor.landscape.firephotoframes.v1.fragments.StartFragment
import com.selnelor.landscape.firephotoframes.v1.utils.ActivityNavigator
import com.selnelor.landscape.firephotoframes.v1.utils.AdHelper
import com.selnelor.landscape.firephotoframes.v1.utils.PermissionHelper
import com.startapp.android.publish.adsCommon.StartAppAd

class FirstActivity : BaseActivity(), View.OnClickListener, ConnectivityReceiver.ConnectivityListener {

    private val networkReceiver = ConnectivityReceiver()
    /**
     * Only regaining the network triggers work here, and losing it leaves the banner as it is.
     */
    override fun onConnectivityChanged(connected: Boolean) {
        if (connected) {
            StartFragment.showBanner()

        }


    }

    override fun onStart() {
        super.onStart()
        ConnectivityReceiver.setListener(this)
        registerReceiver(networkReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
    }

    override fun onStop() {
        super.onStop()
        try {
            unregisterReceiver(networkReceiver)
        } catch (ex: Exception) {
            // the receiver was not registered
        }
    }

    private var updateDialog: AlertDialog? = null

    override fun onClick(v: View?) {
        when (v?.id) {

            // Tries each check in turn: network first, then a non-null, non-empty privacyPolicies
            // list, then a non-empty policy in its first entry; an empty list, for example, ends
            // in the not-available toast.
            R.id.text_privacy -> {
                if (ConnectivityReceiver.isNetworkAvailable) {
                    if (AdHelper.getAdData()?.privacyPolicies != null && AdHelper.getAdData()?.privacyPolicies!!.size != 0) {
                        if (!TextUtils.isEmpty(AdHelper.getAdData()?.privacyPolicies!!.get(0).policy)) {
                            var url = AdHelper.getAdData()?.privacyPolicies!!.get(0).policy
                            // Opens the first policy string as a URI through any app that handles
                            // ACTION_VIEW.
                            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            startActivity(i)

                        } else {


                            Toast.makeText(this@FirstActivity, "Privacy Policy Not Available Right Now", Toast.LENGTH_SHORT).show()
                        }

                    } else {
                        Toast.makeText(this@FirstActivity, "Privacy Policy Not Available Right Now", Toast.LENGTH_SHORT).show()
                    }
                } else {

                    Toast.makeText(this@FirstActivity, getString(R.string.no_internet_message), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private lateinit var homeFragment: StartFragment
    private lateinit var imageOptions: DisplayImageOptions
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first)


        val extras = intent?.extras


        // Each new instance replaces the previous one, so ActivityHolder.activity always refers to
        // the most recently created start screen.
        currentActivity = this

        // When the intent has no extras the safe call yields null, the comparison with true fails,
        // and no dialog is shown.
        if (extras?.getBoolean("isUpdateAvailable", false) == true) {

            showUpdateDialog()
        }





        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // The permitAll thread policy lifts StrictMode's thread checks, and the VM policy is built
        // with no rules enabled.
        val policy = StrictMode.ThreadPolicy.Builder()
                .permitAll().build()
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setThreadPolicy(policy)
        StrictMode.setVmPolicy(builder.build())

        // Configures image loading with a loading placeholder and a shared fallback for empty or
        // failed URIs, caches images in memory and on disk, and applies EXIF orientation.
        imageOptions = DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();


        // appsHubCallback is a property initializer that runs at construction, so it is already
        // set here even though it is declared further down.
        homeFragment = StartFragment(appsHubCallback)

        // The fragment added here is removed again in onDestroy.
        supportFragmentManager.beginTransaction().replace(R.id.frmContainer, homeFragment, null).commit()

        PermissionHelper.requestPermissions(this, object : PermissionHelper.PermissionCallback {
            override fun onGranted() {
                // nothing to do once the permissions are handled
            }
        })
        (getCachedView(R.id.text_privacy) as TextView).setOnClickListener(this)


    }

    /**
     * Builds the update prompt: Update dismisses it and passes this app's own package name to
     * ActivityNavigator.openLink, and No Thanks only dismisses it; any exception from create or
     * show is printed, not thrown.
     */
    private fun showUpdateDialog() {

        val builder = AlertDialog.Builder(this@FirstActivity)


        builder.setTitle(R.string.update_title)


        builder.setMessage(resources.getString(R.string.getUpdateData))

        builder.setPositiveButton("Update") { dialog, which ->

            updateDialog?.dismiss()
            val packageName = this@FirstActivity.packageName
            ActivityNavigator.openLink(this@FirstActivity, packageName)

        }

        builder.setNegativeButton("No Thanks") { dialog, which ->
            updateDialog?.dismiss()
        }


        try {
            updateDialog = builder.create()
            updateDialog?.show()
            runOnUiThread {

                updateDialog?.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()


        }


    }

    /**
     * Lets StartFragment ask this activity to act without holding a direct reference to it.
     */
    interface ActionCallback {
        fun onSelected()

    }


    private val appsHubCallback = object : ActionCallback {
        override fun onSelected() {
            // Request code 800 is the number that onActivityResult compares against.
            startActivityForResult(Intent(this@FirstActivity, AppsHubActivity::class.java), 800)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the result code is compared with 800, and requestCode is not checked.
        if (resultCode == 800) {
            AdManager.
                    getInstance(this).showStartAppAd(true, StartAppAd.AdMode.AUTOMATIC)

        }

        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Holds a static reference to the start screen so ExitActivity can reach it.
     */
    companion object ActivityHolder {
        // last created instance, closed together with the exit screen
        @SuppressLint("StaticFieldLeak")
        private var currentActivity: Activity? = null
        val activity: Activity?
            get() = currentActivity
    }

    override fun onDestroy() {
        // commitAllowingStateLoss avoids the IllegalStateException that commit throws once
        // instance state has already been saved.
        var fragment = supportFragmentManager.findFragmentById(R.id.frmContainer)
        supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        super.onDestroy()


    }

    override fun onBackPressed() {
        // the exit screen is shown only when there are ads to list
        if (AdHelper.getAdData()?.advBackDetails != null && AdHelper.getAdData()?.advBackDetails?.size != 0) {
            startActivity(Intent(this, ExitActivity::class.java))
            return
        }
        // With no back-screen entries, back falls through to the default behaviour and closes this
        // screen.
        super.onBackPressed()
    }

    private var viewCache = hashMapOf<Int, View?>()

    /**
     * Same lookup as ExitActivity's cache: getOrPut stores found views, and a null result is
     * queried again on the next call.
     */
    override fun getCachedView(viewId: Int): View? {
        return viewCache.getOrPut(viewId, { findViewById<View>(viewId) })

    }

}
