/*
 * Lets the user pick an image effect from a two-level horizontal list (categories, then the
 * effects in the chosen category) and shows the result as a preview. Each choice is rendered by an
 * ImageGLSurfaceView; the result bitmap is read back and shown in an ImageView. Selection state
 * lives in companion fields and in static fields of the two adapters, so it outlives a single
 * fragment instance. The Done button copies that state into the saved* fields, and the
 * surface-created callback restores it on the next visit. GL work is posted to the view, results
 * come back through runOnUiThread, and the host activity must implement OnEffectFragmentListener
 * to learn when a bitmap was handed to ImageEditingActivity.applyBitmap.
 */
package com.selnelor.landscape.firephotoframes.v1.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Toast
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.activity.ImageEditingActivity
import com.selnelor.landscape.firephotoframes.v1.adapter.EffectAdapter
import com.selnelor.landscape.firephotoframes.v1.adapter.EffectsAdapter
import com.selnelor.landscape.firephotoframes.v1.display.ScreenMetrics
import com.selnelor.landscape.firephotoframes.v1.interfaces.listeners.OnEffectClickListener
import com.selnelor.landscape.firephotoframes.v1.model.AssetLoader
import com.selnelor.landscape.firephotoframes.v1.utils.BitmapUtils
import com.selnelor.landscape.firephotoframes.v1.utils.FilterPresets
import com.selnelor.landscape.firephotoframes.v1.views.CircleImageView
import com.selnelor.landscape.firephotoframes.v1.views.CustomRelativeLayout
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar
import org.wysaid.view.ImageGLSurfaceView

/**
 * Only the Done button uses this class as its click listener; the two lists report clicks through
 * the OnEffectClickListener objects built in onCreateView.
 */
class EffectFragment : Fragment(), View.OnClickListener {

    private var listener: OnEffectFragmentListener? = null
    private var effectPreview: ImageView? = null
    private var effectLayoutManager: LinearLayoutManager? = null
    private var subLayoutManager: LinearLayoutManager? = null
    private var effectLayout: LinearLayout? = null
    @SuppressLint("StaticFieldLeak")
    private var subEffectLayout: LinearLayout? = null
    private var effectRecyclerView: RecyclerView? = null
    private var subEffectRecyclerView: RecyclerView? = null
    /**
     * Read once in onCreate, then used to size the preview bitmap and to turn touch height into
     * slider progress.
     */
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    private var effectClickListener: OnEffectClickListener? = null
    private var subEffectClickListener: OnEffectClickListener? = null
    private var adjustOpacityLayout: LinearLayout? = null
    private var adjustOpacitySeekBar: VerticalSeekBar? = null
    private var progressBar: ProgressBar? = null
    private var doneButton: ImageButton? = null
    /**
     * Latest rendered result. It starts as the resized original, each getResultBitmap callback
     * replaces it, and Done passes it to the activity.
     */
    private var previewBitmap: Bitmap? = null
    /**
     * Config string given to setFilterWithConfig; the "none" paths for category 0 and effect 0 set
     * it to empty.
     */
    private var currentEffectId: String = ""
    /**
     * Intensity on the 0..250 slider scale; dividing by 250 gives the 0..1 value passed to
     * setFilterIntensity.
     */
    private var opacity = 250
    /**
     * glSurfaceView renders the full preview and is kept at alpha 0, while effectGlSurfaceView is
     * handed to the adapters for thumbnails.
     */
    private var glSurfaceView: ImageGLSurfaceView? = null
    private var effectGlSurfaceView: ImageGLSurfaceView? = null
    private var snackBarLayout: CustomRelativeLayout? = null

    /**
     * selectedSubPosition is the category index and subEffectPosition the effect index inside it.
     * selectedEffectPosition is the category of the effect last picked, and the saved* fields are
     * the copy taken on Done.
     */
    companion object {
        var savedSubPosition = 0
        var savedEffectIndex = 0
        var savedEffectId = ""
        var selectedEffectPosition = 0
        var subEffectPosition = 0
        var selectedSubPosition = 0
        var savedEffectImage: CircleImageView? = null
        var savedSubEffectImage: CircleImageView? = null
        var savedEffectPosition = 0
        fun create(): EffectFragment {
            return EffectFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity!! calls need the fragment to be attached, which holds here because onCreate
        // runs after onAttach.
        screenWidth = ScreenMetrics.getScreenWidth(activity!!)
        screenHeight = ScreenMetrics.getScreenHeight(activity!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_effect, container, false)
        adjustOpacitySeekBar = view.findViewById(R.id.adjustOpacity)
        // A max of 250 matches the divisor used in updateOpacity and in the sub-effect render.
        adjustOpacitySeekBar!!.max = 250
        adjustOpacitySeekBar!!.progress = 250 / 2
        adjustOpacitySeekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // Renders only when the drag ends, so a slider gesture costs one GL pass, not one per
            // progress step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                try {
                    updateOpacity(seekBar!!.progress)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })

        snackBarLayout = view.findViewById(R.id.relSnackBar)

        // The touch height on the layout is mapped onto the seek bar range
        snackBarLayout!!.setOnTouchListener { _, event ->
            var progress = (event.y / screenHeight * adjustOpacitySeekBar!!.max).toInt()
            // Small y values round down to 0; raising them to 1 keeps the intensity above zero.
            if (progress == 0) {
                progress = 1
            }
            adjustOpacitySeekBar!!.progress = progress
            // Only the up event renders; the other events just move the slider, and returning true
            // claims the whole gesture.
            when (event.action and event.actionMasked) {

                MotionEvent.ACTION_UP -> try {
                    updateOpacity(progress)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            true
        }

        effectClickListener = object : OnEffectClickListener {
            override fun onItemClick(position: Int) {

                // Condition that manage the effected effect in place
                if (position > (effectLayoutManager!!.findLastVisibleItemPosition() - 1)) {
                    effectRecyclerView!!.layoutManager.scrollToPosition(effectLayoutManager!!.findLastVisibleItemPosition() + 1)
                } else if (position < effectLayoutManager!!.findFirstVisibleItemPosition() + 1) {
                    effectRecyclerView!!.layoutManager.scrollToPosition(effectLayoutManager!!.findFirstVisibleItemPosition() - 1)
                }
                selectedSubPosition = position
                // Condition that open the right effect recyclerView
                if (selectedSubPosition == 0) {
                    selectedEffectPosition = 0
                    subEffectPosition = 0
                    savedSubEffectImage = null
                    savedEffectImage = null
                    EffectsAdapter.selectedView = null
                    EffectAdapter.selectedView = null
                    adjustOpacityLayout!!.visibility = View.GONE
                    currentEffectId = ""

                    // The GL calls are posted to the view, and the callback switches back to the
                    // UI thread before it touches any views.
                    glSurfaceView!!.post(Runnable {
                        glSurfaceView!!.setFilterWithConfig(currentEffectId)
                        glSurfaceView!!.getResultBitmap(ImageGLSurfaceView.QueryResultBitmapCallback {
                            activity!!.runOnUiThread {
                                currentEffectId = ""
                                previewBitmap = it
                                effectPreview!!.setImageBitmap(it)
                                ImageEditingActivity.applyBitmap(previewBitmap)
                                progressBar!!.visibility = View.GONE
                                applyEffect()
                            }
                        })
                    })

                } else {
                    // Any other category swaps the category list for that category's effect list.
                    showSubEffectList()
                }
            }
        }

        subEffectClickListener = object : OnEffectClickListener {
            override fun onItemClick(position: Int) {
                // The spinner stays up until the render callback below hides it.
                progressBar!!.visibility = View.VISIBLE
                // Keeps the clicked item away from the edges of the list
                if (position > (subLayoutManager!!.findLastVisibleItemPosition() - 1)) {
                    subEffectRecyclerView!!.layoutManager.scrollToPosition(subLayoutManager!!.findLastVisibleItemPosition() + 1)
                } else if (position < subLayoutManager!!.findFirstVisibleItemPosition() + 1) {
                    subEffectRecyclerView!!.layoutManager.scrollToPosition(subLayoutManager!!.findFirstVisibleItemPosition() - 1)
                }
                // Records which category the chosen effect belongs to; showEffectList later
                // scrolls back to it.
                selectedEffectPosition = selectedSubPosition
                subEffectPosition = position
                // Effect 0 also means "no effect" and clears the same selection state as category
                // 0.
                if (position == 0) {
                    currentEffectId = ""
                    adjustOpacityLayout!!.visibility = View.GONE
                    EffectsAdapter.previousView = EffectsAdapter.selectedView
                    EffectsAdapter.selectedView = null
                    EffectAdapter.selectedView = null
                    savedSubEffectImage = null
                    savedEffectImage = null
                } else {
                    adjustOpacityLayout!!.visibility = View.VISIBLE
                    // Each new effect starts at 125, which is an intensity of 125 / 250 = 0.5.
                    opacity = 125
                    adjustOpacitySeekBar!!.progress = opacity
                    if (EffectsAdapter.previousView != null) {
                        EffectsAdapter.selectedView = EffectsAdapter.previousView
                    } else {
                        EffectsAdapter.previousView = null
                    }
                    // The category and effect indices pick an index into
                    // FilterPresets.effectConfigs, and that entry becomes the config string.
                    currentEffectId = FilterPresets.effectConfigs[AssetLoader.categoryIds[selectedSubPosition][position]]
                }

                glSurfaceView!!.post(Runnable {
                    glSurfaceView!!.setFilterWithConfig(currentEffectId)
                    glSurfaceView!!.setFilterIntensity(opacity / 250f) // as the slider shows
                    glSurfaceView!!.getResultBitmap(ImageGLSurfaceView.QueryResultBitmapCallback { bitmap ->
                        activity!!.runOnUiThread {
                            effectPreview!!.setImageBitmap(bitmap)
                            previewBitmap = bitmap
                            progressBar!!.visibility = View.GONE
                            // Only the "no effect" choice is applied at once; a real effect is
                            // just previewed until Done is pressed.
                            if (position == 0) {
                                ImageEditingActivity.applyBitmap(previewBitmap)
                                applyEffect()
                            }
                        }
                    })
                })
            }
        }

        // The preview source is the original image scaled to the screen size, while the ImageView
        // shows the edited bitmap until a render arrives.
        previewBitmap = BitmapUtils.resizeBitmap(ImageEditingActivity.originalBitmap!!, screenWidth, screenHeight)
        progressBar = view.findViewById(R.id.progressBar)
        progressBar!!.visibility = View.VISIBLE
        effectPreview = view.findViewById(R.id.myTouchView1)
        effectPreview!!.setImageBitmap(ImageEditingActivity.editedBitmap)
        effectPreview!!.scaleX = 1.0f
        effectPreview!!.scaleY = 1.0f
        effectPreview!!.invalidate()
        glSurfaceView = view.findViewById(R.id.imageGlSurfaceView)
        glSurfaceView!!.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT)
        effectGlSurfaceView = view.findViewById(R.id.imageGlSurfaceViewEffect)
        effectGlSurfaceView!!.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT)

        // Restores the last applied effect once the surface is ready
        glSurfaceView!!.setSurfaceCreatedCallback(ImageGLSurfaceView.OnSurfaceCreatedCallback {
            activity!!.runOnUiThread {
                glSurfaceView!!.alpha = 0.0f
                glSurfaceView!!.setImageBitmap(previewBitmap)
                if (savedEffectImage != null) {
                    EffectAdapter.selectedView = savedEffectImage
                    EffectAdapter.selectedPosition = savedEffectPosition
                    EffectAdapter.selectedEffect = savedSubPosition
                    EffectsAdapter.selectedView = savedSubEffectImage
                    selectedEffectPosition = savedEffectIndex
                    currentEffectId = savedEffectId
                    glSurfaceView!!.setFilterWithConfig(currentEffectId)
                    glSurfaceView!!.getResultBitmap(ImageGLSurfaceView.QueryResultBitmapCallback { bitmap ->
                        activity!!.runOnUiThread {
                            glSurfaceView!!.alpha = 0.0f
                            previewBitmap = bitmap
                            effectPreview!!.setImageBitmap(bitmap)
                        }
                    })
                }
                // Hidden whether or not a restore started, so a restored render may still be
                // running after the spinner is gone.
                progressBar!!.visibility = View.GONE
            }
        })

        // The thumbnail surface gets a copy scaled with 320. The category list is built only here,
        // so the adapters always receive a surface that already exists.
        effectGlSurfaceView!!.setSurfaceCreatedCallback(ImageGLSurfaceView.OnSurfaceCreatedCallback {
            activity!!.runOnUiThread {
                effectGlSurfaceView!!.setImageBitmap(BitmapUtils.scaleBitmap(previewBitmap!!, 320))
                effectGlSurfaceView!!.setFilterWithConfig(FilterPresets.effectConfigs[0])
                effectGlSurfaceView!!.alpha = 0.0f
                showEffectList()
            }
        })

        effectLayout = view.findViewById(R.id.layout_effect)
        subEffectLayout = view.findViewById(R.id.layout_effect_sub)
        // Both lists are horizontal, and the click listeners read these managers for the first and
        // last visible positions.
        effectLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        subLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        effectRecyclerView = view.findViewById(R.id.recyclerViewEffect)
        subEffectRecyclerView = view.findViewById(R.id.recyclerViewEffectSub)
        effectRecyclerView!!.layoutManager = effectLayoutManager
        subEffectRecyclerView!!.layoutManager = subLayoutManager
        adjustOpacityLayout = view.findViewById(R.id.layAdjustOpacity)
        adjustOpacityLayout!!.visibility = View.GONE
        doneButton = view.findViewById(R.id.imgEffectDone)
        doneButton!!.setOnClickListener(this)

        return view
    }

    /**
     * Clears the live selection only; the saved* snapshot and currentEffectId are left as they
     * are.
     */
    private fun resetEffects() {
        EffectAdapter.selectedView = null
        EffectAdapter.selectedPosition = 0
        EffectAdapter.selectedEffect = 0
        EffectsAdapter.selectedView = null
        selectedEffectPosition = 0
    }

    /**
     * Done copies the live selection into the saved* fields, which the surface-created callback
     * reads on the next visit, then applies the preview.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgEffectDone -> {

                savedEffectImage = EffectAdapter.selectedView
                savedEffectPosition = EffectAdapter.selectedPosition
                savedSubPosition = EffectAdapter.selectedEffect
                savedSubEffectImage = EffectsAdapter.selectedView
                savedEffectIndex = EffectFragment.selectedEffectPosition
                savedEffectId = currentEffectId
                // previewBitmap is set in onCreateView, so the toast shows only if a render
                // callback handed back null.
                if (previewBitmap != null) {
                    ImageEditingActivity.applyBitmap(previewBitmap)
                    applyEffect()
                } else
                    Toast.makeText(activity, "Please Select Effect First", Toast.LENGTH_SHORT).show()


            }
            else -> {
            }
        }
    }

    /**
     * Example: progress 125 gives 125 / 250 = 0.5; null or 0 becomes 1, or 0.004.
     */
    private fun updateOpacity(progress: Int?) {
        var intensity: Int = progress ?: 0
        if (intensity == 0) {
            intensity = 1
        }
        val filterIntensity: Float = (intensity.toFloat() / 250)
        opacity = intensity
        glSurfaceView!!.alpha = 0.0f
        // The config is set again before the intensity so the intensity applies to the current
        // effect; the result is copied into the preview.
        glSurfaceView!!.post {
            glSurfaceView!!.alpha = 0.0f
            glSurfaceView!!.setFilterWithConfig(currentEffectId)
            if (filterIntensity != 0.toFloat())
                glSurfaceView!!.setFilterIntensity(filterIntensity)
            glSurfaceView!!.getResultBitmap(ImageGLSurfaceView.QueryResultBitmapCallback {
                glSurfaceView!!.alpha = 0.0f
                activity!!.runOnUiThread {
                    glSurfaceView!!.alpha = 0.0f
                    previewBitmap = it
                    effectPreview!!.setImageBitmap(it)
                    progressBar!!.visibility = View.GONE
                }
            })
        }

    }

    /**
     * Returns false when it only closed the effect list, meaning back was handled here. Returns
     * true at the top level after clearing the selection, so the caller may leave.
     */
    fun handleBack(): Boolean {
        return if (subEffectLayout!!.visibility == View.VISIBLE) {

            subEffectLayout!!.visibility = View.GONE
            adjustOpacityLayout!!.visibility = View.GONE
            showEffectList()
            false

        } else {
            resetEffects()
            true
        }
    }

    private fun showEffectList() {
        // If either index is 0 there is no effect to return to, so all three reset and the list
        // opens at its start.
        if (subEffectPosition == 0 || selectedSubPosition == 0) {
            selectedEffectPosition = 0
            selectedSubPosition = 0
            subEffectPosition = 0


        }
        effectLayout!!.visibility = View.VISIBLE
        // A new adapter is built on each call and draws its selection from the adapters' static
        // fields.
        val effectsAdapter = EffectsAdapter(activity!!, effectGlSurfaceView!!, effectClickListener!!)
        effectRecyclerView!!.adapter = effectsAdapter
        effectRecyclerView!!.layoutManager.scrollToPosition(selectedEffectPosition)
    }

    private fun showSubEffectList() {
        effectLayout!!.visibility = View.GONE
        subEffectLayout!!.visibility = View.VISIBLE
        // The adapter gets the category index so it lists only that category's effects, and the
        // list scrolls back to the last chosen effect.
        val subEffectAdapter = EffectAdapter(activity!!, selectedSubPosition, effectGlSurfaceView!!, subEffectClickListener!!)
        subEffectRecyclerView!!.adapter = subEffectAdapter
        subEffectRecyclerView!!.layoutManager.scrollToPosition(subEffectPosition)
    }

    /**
     * Does nothing while detached, because onDetach sets listener to null.
     */
    private fun applyEffect() {
        if (listener != null) {

            listener!!.onEffectApplied()

        }
    }

    /**
     * Fails fast if the host does not implement the callback interface, so applyEffect can rely on
     * listener while attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnEffectFragmentListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnEffectFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnEffectFragmentListener {
        fun onEffectApplied()
    }
}
