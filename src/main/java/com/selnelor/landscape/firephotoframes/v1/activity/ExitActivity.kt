/*
 * Runs the exit screen. It lists apps in a vertical RecyclerView through AppListAdapter and shows
 * a no-network notice while the device is offline. The notice's first state comes from
 * ConnectivityReceiver.isNetworkAvailable in onCreate. Later changes arrive through
 * onConnectivityChanged, but only between onStart, where the receiver is registered and this
 * activity is set as its listener, and onStop, where it is unregistered. Closing hides only this
 * screen, while confirming or pressing back also finishes the FirstActivity instance kept in its
 * companion object.
 */
package com.selnelor.landscape.firephotoframes.v1.activity

import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.adapter.AppListAdapter
import com.selnelor.landscape.firephotoframes.v1.network.ConnectivityReceiver
import com.view.recycler.listener.SpacingDecoration

class ExitActivity : AppCompatActivity(), ConnectivityReceiver.ConnectivityListener {
    /**
     * Holds views by id so each findViewById runs once, but getOrPut treats a stored null as
     * absent, so an id with no view is looked up again on every call.
     */
    private val viewCache: HashMap<Int, View?> by lazy { hashMapOf<Int, View?>() }
    private val networkReceiver = ConnectivityReceiver()
    /**
     * Hides the no-network text when connected and shows it otherwise, using the same view as
     * onCreate.
     */
    override fun onConnectivityChanged(connected: Boolean) {
        if (connected)
            findCachedView(R.id.noNetworkText)?.visibility = View.GONE
        else
            findCachedView(R.id.noNetworkText)?.visibility = View.VISIBLE


    }

    override fun onStart() {
        super.onStart()
        ConnectivityReceiver.setListener(this)
        // Registration happens on every start, so the matching unregister in onStop must run
        // before the next onStart.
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

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exit)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Sets the initial notice state, because connectivity broadcasts only reach this activity
        // after onStart registers the receiver.
        if (ConnectivityReceiver.isNetworkAvailable) {
            findCachedView(R.id.noNetworkText)?.visibility = View.GONE
        } else {
            findCachedView(R.id.noNetworkText)?.visibility = View.VISIBLE

        }
        (findCachedView(R.id.imgClose) as ImageView?)?.apply {
            setOnClickListener {
                finish()
            }
        }
        (findCachedView(R.id.imgOk) as ImageView?)?.apply {
            setOnClickListener {

                // Finishes the stored start screen as well, so the app leaves both screens; when
                // no instance was recorded the safe call does nothing.
                FirstActivity.activity?.finish()
                finish()

            }
        }

        (findCachedView(R.id.recyclerViewAds) as RecyclerView).layoutManager = LinearLayoutManager(this@ExitActivity)
        val appsAdapter = AppListAdapter(this@ExitActivity, this@ExitActivity)
        (findCachedView(R.id.recyclerViewAds) as RecyclerView).adapter = appsAdapter
        val spacingDecoration = SpacingDecoration()
        (findCachedView(R.id.recyclerViewAds) as RecyclerView).addItemDecoration(spacingDecoration)
        spacingDecoration.setSpacing(2)


    }

    override fun onBackPressed() {
        // Back behaves like the confirm button and closes the start screen along with this one.
        super.onBackPressed()
        FirstActivity.activity?.finish()
        finish()
    }

    fun findCachedView(viewId: Int): View? {
        // Returns the cached view for the id, calling findViewById only when the cache has no
        // non-null entry.
        return viewCache.getOrPut(viewId, { findViewById<View>(viewId) })
    }

}
