package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import com.facebook.shimmer.ShimmerFrameLayout
import com.selnelor.landscape.firephotoframes.v1.R

// Kotlin synthetic view accessors for res/layout/activity_splash.xml
val Activity.shimmer_view_container: ShimmerFrameLayout get() = findViewById(R.id.shimmer_view_container)
