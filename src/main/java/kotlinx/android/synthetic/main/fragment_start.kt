/*
 * These extension properties find views of the fragment's inflated layout by id on every read,
 * with no caching.
 */
package kotlinx.android.synthetic.main.fragment_start

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.selnelor.landscape.firephotoframes.v1.R

// Kotlin synthetic view accessors for res/layout/fragment_start.xml
val Fragment.recyclerViewAdBottom: RecyclerView get() = view!!.findViewById(R.id.recyclerViewAdBottom)
/**
 * view!! throws NullPointerException before onCreateView has returned a view and after
 * onDestroyView. These properties work only while the fragment's view exists.
 */
val Fragment.layoutAdBottom: LinearLayout get() = view!!.findViewById(R.id.layoutAdBottom)
val Fragment.linearStart: LinearLayout get() = view!!.findViewById(R.id.linearStart)
val Fragment.linearBlurShape: LinearLayout get() = view!!.findViewById(R.id.linearBlurShape)
val Fragment.linearBWShape: LinearLayout get() = view!!.findViewById(R.id.linearBWShape)
val Fragment.linearAppHub: LinearLayout get() = view!!.findViewById(R.id.linearAppHub)
val Fragment.linearMyAlbum: LinearLayout get() = view!!.findViewById(R.id.linearMyAlbum)
val Fragment.linearMoreApps: LinearLayout get() = view!!.findViewById(R.id.linearMoreApps)
val Fragment.btnPhotoEditor: ImageView get() = view!!.findViewById(R.id.btnPhotoEditor)
val Fragment.btnBlurShape: ImageView get() = view!!.findViewById(R.id.btnBlurShape)
val Fragment.btnBWShape: ImageView get() = view!!.findViewById(R.id.btnBWShape)
val Fragment.btnAppHub: ImageView get() = view!!.findViewById(R.id.btnAppHub)
val Fragment.btnMyAlbum: ImageView get() = view!!.findViewById(R.id.btnMyAlbum)
val Fragment.btnMore: ImageView get() = view!!.findViewById(R.id.btnMore)
/**
 * It has the same name as the activity_image_shape accessor, but it takes a Fragment receiver and
 * searches this fragment's view, not an activity window.
 */
val Fragment.relSnackBar: RelativeLayout get() = view!!.findViewById(R.id.relSnackBar)
