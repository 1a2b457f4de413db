/*
 * Reports network state in two ways: as a broadcast receiver it passes each connectivity broadcast
 * to a listener, and isNetworkAvailable answers on demand. The listener lives in the companion
 * object, so every receiver instance shares one slot. setListener replaces that listener, or
 * clears it when given null.
 */
package com.selnelor.landscape.firephotoframes.v1.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.selnelor.landscape.firephotoframes.adsconfig.AppController

class ConnectivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val cm = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        // A network that is still connecting counts as connected here, unlike in
        // isNetworkAvailable.
        val isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting
        if (listener != null) {
            listener!!.onConnectivityChanged(isConnected)
        }
    }

    interface ConnectivityListener {
        fun onConnectivityChanged(isConnected: Boolean)
    }

    companion object {
        private var listener: ConnectivityListener? = null

        fun setListener(connectivityListener: ConnectivityListener?) {
            listener = connectivityListener
        }

        /**
         * Stricter than onReceive: the active network must be both available and connected. A
         * network that is still connecting, or no active network at all, gives false.
         */
        val isNetworkAvailable: Boolean
            get() {
                val cm: ConnectivityManager =
                    AppController.getInstance().applicationContext
                        .getSystemService(
                            Context.CONNECTIVITY_SERVICE
                        ) as ConnectivityManager
                val networkInfo: NetworkInfo? = cm.getActiveNetworkInfo()
                return (networkInfo != null && networkInfo.isAvailable()
                        && networkInfo.isConnected())
            }
    }
}
