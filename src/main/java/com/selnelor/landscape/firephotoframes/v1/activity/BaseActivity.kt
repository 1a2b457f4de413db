/*
 * Base for full-screen screens: it sets the full-screen window flag on create and applies the same
 * pair of transition animations at start, restart, pause, stop and destroy. It also keeps a
 * per-instance cache of view lookups by id.
 */
package com.selnelor.landscape.firephotoframes.v1.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import com.selnelor.landscape.firephotoframes.v1.R

open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

    }

    override fun onPause() {
        super.onPause()
        overridePendingTransition(R.anim.activityexit, R.anim.activitystart)
    }

    override fun onStart() {
        super.onStart()
        overridePendingTransition(R.anim.activityexit, R.anim.activitystart)
    }

    override fun onRestart() {
        super.onRestart()
        overridePendingTransition(R.anim.activityexit, R.anim.activitystart)
    }

    override fun onStop() {
        super.onStop()
        overridePendingTransition(R.anim.activityexit, R.anim.activitystart)
    }

    override fun onDestroy() {
        super.onDestroy()
        overridePendingTransition(R.anim.activityexit, R.anim.activitystart)
    }

    private val viewCache = hashMapOf<Int, View?>()

    open fun getCachedView(viewId: Int): View? {
        // Kotlin's getOrPut treats a stored null as absent, so an id that is not found is looked
        // up again on the next call rather than cached as missing.
        return viewCache.getOrPut(viewId, { findViewById<View>(viewId) })
    }

}
