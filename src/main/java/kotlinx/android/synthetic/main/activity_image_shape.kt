/*
 * Each property looks its view up by id through findViewById on every read, with no caching, so
 * repeated reads repeat the search. The views exist only after the activity has set this layout as
 * its content.
 */
package kotlinx.android.synthetic.main.activity_image_shape

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.selnelor.landscape.firephotoframes.v1.R

// Kotlin synthetic view accessors for res/layout/activity_image_shape.xml
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
/**
 * If the id belongs to a view of another class, the read throws ClassCastException at the call
 * site.
 */
val Activity.imgSave: ImageButton get() = findViewById(R.id.imgSave)
val Activity.txtConnection: TextView get() = findViewById(R.id.txtConnection)
val Activity.relNoImage: RelativeLayout get() = findViewById(R.id.relNoImage)
val Activity.recyclerViewShape: RecyclerView get() = findViewById(R.id.recyclerViewShape)
val Activity.moreShapeView: LinearLayout get() = findViewById(R.id.moreShapeView)
val Activity.viewMotion: RelativeLayout get() = findViewById(R.id.viewMotion)
val Activity.bottomView: LinearLayout get() = findViewById(R.id.bottomView)
val Activity.relSnackBar: RelativeLayout get() = findViewById(R.id.relSnackBar)
