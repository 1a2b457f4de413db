/*
 * These look up the sticker list and the ad container in the fragment's view on every read. They
 * throw while the fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_sticker_grid

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.RelativeLayout
import com.selnelor.landscape.firephotoframes.v1.R

// Kotlin synthetic view accessors for res/layout/fragment_sticker_grid.xml
val Fragment.stickerRecyclerview: RecyclerView get() = view!!.findViewById(R.id.stickerRecyclerview)
val Fragment.adView: RelativeLayout get() = view!!.findViewById(R.id.adView)
