/*
 * Lets the user flip the picture being edited, or tune one adjustment at a time, and hands the
 * result back through ImageEditingActivity.editedBitmap. Tapping an item in the horizontal option
 * list calls selectAdjustment. It sets one mode flag, copies the current picture into adjustBase
 * when the option changes, and shows one or two vertical sliders. Releasing a slider, or touching
 * the bar beside it, stores the value and calls refreshPreview. That either mirrors bitmap
 * directly or filters adjustBase: brightness, saturation, contrast and warmth go through a
 * GPUImage AsyncTask, and the rest through a text config rendered by a hidden ImageGLSurfaceView.
 * Each result lands in bitmap and in the visible ImageView, and the done button copies bitmap back
 * and notifies the host activity.
 */
package com.selnelor.landscape.firephotoframes.v1.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.activity.ImageEditingActivity
import com.selnelor.landscape.firephotoframes.v1.display.ScreenMetrics
import com.selnelor.landscape.firephotoframes.v1.utils.FilterPresets
import com.selnelor.landscape.firephotoframes.v1.utils.FilterTools
import com.selnelor.landscape.firephotoframes.v1.views.CustomRelativeLayout
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter

import org.wysaid.view.ImageGLSurfaceView

/**
 * The host must implement OnAdjustmentFragmentListener. The option and slider handlers use views
 * found in onCreateView, so they assume that method has already run.
 */
class AdjustmentFragment : Fragment(), View.OnClickListener {

    /**
     * Mode flags: clearFlags resets all of them and selectAdjustment then sets at most one, so the
     * if/else chains in the slider handlers and in applyAdjustment act on a single option.
     */
    private var contrastActive: Boolean = false
    private var saturationActive: Boolean = false

    private var brightnessActive: Boolean = false
    private var warmthActive: Boolean = false
    private var sketchActive: Boolean = false
    private var shadowActive: Boolean = false
    private var exposureActive: Boolean = false
    private var vignetteActive: Boolean = false

    private var hueActive: Boolean = false
    /**
     * Set only by the two flip options; while it is true, refreshPreview mirrors bitmap instead of
     * filtering it.
     */
    private var flipPending: Boolean = false
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    /**
     * True for every slider option and false for the flips. The touch bar uses it to send a touch
     * to the main slider when true and to the second slider otherwise.
     */
    private var seekBarShown: Boolean = false
    private var listener: OnAdjustmentFragmentListener? = null
    /**
     * The current result: it starts as ImageEditingActivity.editedBitmap, is replaced by every
     * flip or filter result, and is written back when done is tapped.
     */
    private var bitmap: Bitmap? = null
    // the picture as it was when another option was picked: the option's slider filters this, so a value replaces the last one
    private var adjustBase: Bitmap? = null
    /**
     * Index of the option that adjustBase was captured for; -1 means none, so the first pick
     * always captures a base.
     */
    private var baseOption = -1

    private var opacitySeekBar: VerticalSeekBar? = null
    private var highlightOpacitySeekBar: VerticalSeekBar? = null
    private var snackBar: CustomRelativeLayout? = null
    private var opacityLayout: LinearLayout? = null
    private var highlightOpacityLayout: LinearLayout? = null
    private var touchImageView: ImageView? = null
    private var layoutManager: LinearLayoutManager? = null
    private var optionsRecyclerView: RecyclerView? = null
    private var progressBar: ProgressBar? = null
    private var titleText: TextView? = null
    private var subtitleText: TextView? = null
    private var doneButton: ImageButton? = null
    private var glSurfaceView: ImageGLSurfaceView? = null

    //increase this range when u add icon
    private val labelResIds = intArrayOf(R.string.txt_flip_h,
            R.string.txt_flip_v,
            R.string.txt_brightness,
            R.string.txt_saturation,
            R.string.txt_contrast,
            R.string.txt_warmth,
            R.string.txt_exposure,
            R.string.txt_hue,
            R.string.txt_sketch,
            R.string.txt_shadow,
            R.string.txt_vignette)

    //increase this range when u add icon
    private val iconResIds = intArrayOf(R.drawable.button_fliph,
            R.drawable.button_flipv,
            R.drawable.button_brightness,
            R.drawable.button_saturation,
            R.drawable.button_contrast,
            R.drawable.button_warmth,
            R.drawable.button_exposure,
            R.drawable.button_hue2,
            R.drawable.button_sketch,
            R.drawable.button_shadow,
            R.drawable.button_vignette)

    // flip modes
    private val FLIP_VERTICAL = 1
    private val FLIP_HORIZONTAL = 2

    /**
     * Slider positions from 0 to 50, kept per option so that switching back restores the slider.
     * Position 25 is the middle; for exposure and sketch, applyAdjustment turns the middle into an
     * amount of 0.
     */
    private var brightnessValue: Int = 25
    private var saturationValue: Int = 25
    private var contrastValue: Int = 25
    private var warmthValue: Int = 25
    private var exposureValue: Int = 25

    /**
     * These start at 1 rather than the middle. Until the other slider is moved, a shadow render
     * therefore uses a shadow of 1, which gives -192, or a highlight of 1, which gives -96.
     */
    private var highlightValue: Int = 1
    private var shadowValue: Int = 1

    private var hueValue: Int = 25

    private var vignetteRange: Int = 25
    private var vignetteStart: Int = 25
    private var sketchValue: Int = 25


    /**
     * Config text for ImageGLSurfaceView, built just before applyFilterWithProgress or
     * applyFilterAndShow runs.
     */
    private var filterCommand: String? = ""
    /**
     * Slider value that FilterTask reads on its background thread; it is set right before each
     * execute.
     */
    private var filterValue: Int = 0
    private var flipMode: Int = FLIP_HORIZONTAL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // screenHeight scales a touch on the bar beside the sliders into slider progress.
        screenWidth = ScreenMetrics.getScreenWidth(activity!!)
        screenHeight = ScreenMetrics.getScreenHeight(activity!!)
    }

    private fun setupAdapter() {
        // Icons and labels are parallel arrays; a list position is passed unchanged to
        // selectAdjustment, so their order must match its when branches.
        val adapter = BottomAdapter(activity!!.applicationContext, iconResIds, labelResIds)
        optionsRecyclerView!!.adapter = adapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_adjustment, container, false)

        opacitySeekBar = root.findViewById(R.id.adjustOpacity)

        // The sliders run from 0 to 50; selectAdjustment overwrites the progress with the stored
        // value of the picked option.
        opacitySeekBar!!.max = 50
        opacitySeekBar!!.progress = 25

        opacitySeekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // SeekBar also calls this when the progress is set in code and the value changes. So
            // picking hue, which sets hueActive before the progress, or touching the bar
            // re-renders the hue at once.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // When hue mode active, apply filter live as user drags
                if (hueActive) {
                    hueValue = seekBar!!.progress
                    // The slider value is halved and divided by a fixed constant to give the hue
                    // amount in the config.
                    val hueValueFloat = hueValue.toFloat() / 2 / 3.97887.toFloat()
                    filterCommand = "@adjust hue $hueValueFloat"
                    // Position 0 is written as a literal 0 rather than a formatted float.
                    if (hueValue == 0) {
                        filterCommand = "@adjust hue 0"
                    }
                    applyFilterWithProgress()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // Options other than hue render only when the slider is released. Hue is skipped here
            // because onProgressChanged has already applied it.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (brightnessActive) {
                    brightnessValue = seekBar!!.progress
                } else if (saturationActive) {
                    saturationValue = seekBar!!.progress
                } else if (contrastActive) {
                    contrastValue = seekBar!!.progress
                } else if (warmthActive) {
                    warmthValue = seekBar!!.progress
                } else if (sketchActive) {
                    sketchValue = seekBar!!.progress
                } else if (exposureActive) {
                    exposureValue = seekBar!!.progress
                } else if (shadowActive) {
                    shadowValue = seekBar!!.progress
                } else if (vignetteActive) {
                    // Vignette uses the main slider for its start value and the second slider for
                    // its range.
                    vignetteStart = seekBar!!.progress
                }
                if (!hueActive) {
                    refreshPreview()
                }
            }
        })

        // The second slider matters only for shadow, where it sets the highlight, and for
        // vignette, where it sets the range; releasing it in any other mode does nothing.
        highlightOpacitySeekBar = root.findViewById(R.id.adjustHighlightOpacity)

        highlightOpacitySeekBar!!.max = 50
        highlightOpacitySeekBar!!.progress = 25

        highlightOpacitySeekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (shadowActive) {
                    highlightValue = seekBar!!.progress
                    refreshPreview()
                } else if (vignetteActive) {
                    vignetteRange = seekBar!!.progress
                    refreshPreview()
                }

            }
        })

        snackBar = root.findViewById(R.id.relSnackBar)
        // The touch's y position is mapped proportionally onto the 0 to 50 scale; for example, y
        // 960 on a 1920-pixel-high screen gives 25. A result of 0 is raised to 1, and the slider
        // is moved on every touch event.
        snackBar!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                val yTouched = event.y
                val progressToSet = ((yTouched / screenHeight) * opacitySeekBar!!.max).toInt()
                val actualProgress = if (progressToSet == 0) 1 else progressToSet
                if (seekBarShown) {
                    opacitySeekBar!!.progress = actualProgress
                } else {
                    highlightOpacitySeekBar!!.progress = actualProgress
                }

                // Hue is applied on touch down, and later moves reach it through the slider's
                // onProgressChanged. Other options store their value and render on lift, the same
                // as releasing the slider.
                when (event.action and event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> if (seekBarShown && hueActive) {
                        hueValue = actualProgress
                        val hueValueFloat = hueValue.toFloat() / 2 / 3.97887.toFloat()
                        filterCommand = "@adjust hue $hueValueFloat"
                        if (hueValue == 0) {
                            filterCommand = "@adjust hue 0"
                        }
                        applyFilterWithProgress()
                    }
                    MotionEvent.ACTION_UP -> if (seekBarShown) {
                        if (brightnessActive) {
                            brightnessValue = actualProgress
                        } else if (saturationActive) {
                            saturationValue = actualProgress
                        } else if (contrastActive) {
                            contrastValue = actualProgress
                        } else if (warmthActive) {
                            warmthValue = actualProgress
                        } else if (sketchActive) {
                            sketchValue = actualProgress
                        } else if (exposureActive) {
                            exposureValue = actualProgress
                        } else if (shadowActive) {
                            shadowValue = actualProgress
                        } else if (vignetteActive) {
                            vignetteStart = actualProgress
                        }
                        if (!hueActive) {
                            refreshPreview()
                        }
                    } else {
                        if (shadowActive) {
                            highlightValue = actualProgress
                            refreshPreview()
                        } else if (vignetteActive) {
                            vignetteRange = actualProgress
                            refreshPreview()
                        }
                    }
                }

                return true
            }
        })

        // The fragment starts from the picture the activity currently holds.
        bitmap = ImageEditingActivity.editedBitmap



        glSurfaceView = root.findViewById(R.id.imageGlSurfaceView)
        // The GL view is kept invisible (alpha 0) and used only to render filters. Once its
        // surface exists it is loaded with the picture and given preset 0, while results are shown
        // in touchImageView.
        glSurfaceView!!.setSurfaceCreatedCallback(object : ImageGLSurfaceView.OnSurfaceCreatedCallback {
            override fun surfaceCreated() {
                activity!!.runOnUiThread {
                    glSurfaceView!!.alpha = 0f
                    glSurfaceView!!.setImageBitmap(bitmap)
                    glSurfaceView!!.setFilterWithConfig(FilterPresets.effectConfigs[0])
                }
            }
        })

        glSurfaceView!!.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT)

        progressBar = root.findViewById(R.id.progressBar)
        progressBar!!.visibility = View.GONE
        touchImageView = root.findViewById(R.id.myTouchView1)
        // touchImageView is the visible preview; every flip or filter result is set on it.
        touchImageView!!.setImageBitmap(bitmap)

        touchImageView!!.scaleX = 1f
        touchImageView!!.scaleY = 1f
        touchImageView!!.invalidate()
        // The option list scrolls horizontally; the adapter's click handler reads this manager to
        // keep the tapped item in view.
        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        optionsRecyclerView = root.findViewById(R.id.recyclerViewAdjust)
        optionsRecyclerView!!.layoutManager = layoutManager

        opacityLayout = root.findViewById(R.id.layoutAdjustOpacity)
        // Both slider panels stay hidden until an option that uses them is picked.
        opacityLayout!!.visibility = View.GONE

        highlightOpacityLayout = root.findViewById(R.id.layoutAdjustHighlightOpacity)
        highlightOpacityLayout!!.visibility = View.GONE

        titleText = root.findViewById(R.id.txtFunName1)
        subtitleText = root.findViewById(R.id.txtFunName2)


        doneButton = root.findViewById(R.id.imgAdjustDone)
        doneButton!!.setOnClickListener(this)
        setupAdapter()
        // Keeps this fragment object, and with it bitmap and every stored slider value, when the
        // activity is recreated on a configuration change.
        retainInstance = true
        return root
    }

    /**
     * Done writes bitmap back to the activity and then notifies the listener; if bitmap is null, a
     * toast is shown instead and nothing is returned.
     */
    override fun onClick(v: View?) {
        val id = v!!.id
        if (id == R.id.imgAdjustDone) {
            if (bitmap != null) {
                ImageEditingActivity.editedBitmap = bitmap
                notifyEffectListener()
            } else {
                Toast.makeText(activity, "Please Do Adjustment First", Toast.LENGTH_SHORT).show()
            }

        }
    }


    private fun notifyEffectListener() {
        listener?.onAdjustmentDone()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast with a RuntimeException if the host does not implement the listener; onDetach
        // clears it, so notifyEffectListener does nothing after detaching.
        if (context is OnAdjustmentFragmentListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnAdjustmentFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    private fun selectAdjustment(index: Int) {
        // A base is captured only when the option changes, so repeated values for one option all
        // start from the same picture. Brightness set to 30 and then 20 gives brightness 20, not
        // both stacked; switching to saturation then keeps that result as the new base.
        if (index != baseOption) adjustBase = bitmap
        baseOption = index

        when (index) {

            // The flips render at once. They mirror bitmap rather than adjustBase, so tapping the
            // same flip twice returns the picture to how it was.
            0 -> {
                clearFlags()
                flipMode = FLIP_HORIZONTAL
                flipPending = true
                seekBarShown = false
                opacityLayout!!.visibility = View.GONE
                highlightOpacityLayout!!.visibility = View.GONE
                refreshPreview()
            }

            1 -> {
                clearFlags()
                flipMode = FLIP_VERTICAL
                flipPending = true
                seekBarShown = false
                opacityLayout!!.visibility = View.GONE
                highlightOpacityLayout!!.visibility = View.GONE
                refreshPreview()
            }

            // Slider options only prepare the UI; nothing renders until a slider is released or
            // the bar is touched.
            2 -> {
                clearFlags()
                brightnessActive = true
                opacitySeekBar!!.progress = brightnessValue
                seekBarShown = true
                titleText!!.text = getString(R.string.txt_brightness)
                subtitleText!!.visibility = View.GONE
                opacityLayout!!.visibility = View.VISIBLE
                highlightOpacityLayout!!.visibility = View.GONE
            }

            3 -> {
                clearFlags()
                saturationActive = true
                seekBarShown = true
                opacitySeekBar!!.progress = saturationValue
                titleText!!.text = getString(R.string.txt_saturation)
                subtitleText!!.visibility = View.GONE
                opacityLayout!!.visibility = View.VISIBLE
                highlightOpacityLayout!!.visibility = View.GONE
            }

            4 -> {
                clearFlags()
                contrastActive = true
                seekBarShown = true
                opacitySeekBar!!.progress = contrastValue
                titleText!!.text = getString(R.string.txt_contrast)
                subtitleText!!.visibility = View.GONE
                opacityLayout!!.visibility = View.VISIBLE
                highlightOpacityLayout!!.visibility = View.GONE
            }

            5 -> {
                clearFlags()
                warmthActive = true
                seekBarShown = true
                opacitySeekBar!!.progress = warmthValue
                titleText!!.text = getString(R.string.txt_warmth)
                subtitleText!!.visibility = View.GONE
                opacityLayout!!.visibility = View.VISIBLE
                highlightOpacityLayout!!.visibility = View.GONE
            }

            6 -> {
                clearFlags()
                exposureActive = true
                seekBarShown = true
                opacitySeekBar!!.progress = exposureValue
                titleText!!.text = getString(R.string.txt_exposure)
                subtitleText!!.visibility = View.GONE
                opacityLayout!!.visibility = View.VISIBLE
                highlightOpacityLayout!!.visibility = View.GONE
            }

            7 -> {
                clearFlags()
                // hueActive is set before the progress so that, when the stored value differs from
                // the current position, the change listener applies the hue immediately.
                hueActive = true
                seekBarShown = true
                opacitySeekBar!!.progress = hueValue
                titleText!!.text = getString(R.string.txt_hue)
                subtitleText!!.visibility = View.GONE
                opacityLayout!!.visibility = View.VISIBLE
                highlightOpacityLayout!!.visibility = View.GONE
            }
            8 -> {
                clearFlags()
                sketchActive = true
                seekBarShown = true
                opacitySeekBar!!.progress = sketchValue
                titleText!!.text = getString(R.string.txt_sketch)
                subtitleText!!.visibility = View.GONE
                opacityLayout!!.visibility = View.VISIBLE
                highlightOpacityLayout!!.visibility = View.GONE
            }
            // Shadow shows both sliders: the main one sets the shadow amount and the second one
            // sets the highlight amount.
            9 -> {
                clearFlags()
                shadowActive = true
                seekBarShown = true
                titleText!!.text = getString(R.string.txt_shadow)
                opacitySeekBar!!.progress = shadowValue
                highlightOpacitySeekBar!!.progress = highlightValue
                highlightOpacityLayout!!.visibility = View.VISIBLE
                opacityLayout!!.visibility = View.VISIBLE
                titleText!!.text = getString(R.string.txt_shadow)
                subtitleText!!.text = getString(R.string.txt_highlight)
                subtitleText!!.visibility = View.VISIBLE
            }

            // Vignette shows both sliders: the main one sets the start and the second one sets the
            // range.
            10 -> {
                clearFlags()
                vignetteActive = true
                seekBarShown = true
                titleText!!.text = getString(R.string.txt_start)
                opacitySeekBar!!.progress = vignetteStart
                highlightOpacitySeekBar!!.progress = vignetteRange
                titleText!!.text = getString(R.string.txt_vignette)
                subtitleText!!.text = getString(R.string.txt_range)
                highlightOpacityLayout!!.visibility = View.VISIBLE
                subtitleText!!.visibility = View.VISIBLE
                opacityLayout!!.visibility = View.VISIBLE
            }
        }

    }

    private fun clearFlags() {
        // flipPending is reset along with the mode flags, so a slider option that follows a flip
        // never mirrors the picture again.
        flipPending = false
        brightnessActive = false
        saturationActive = false
        contrastActive = false
        warmthActive = false
        exposureActive = false
        hueActive = false
        sketchActive = false
        shadowActive = false
        vignetteActive = false
    }

    private fun refreshPreview() {
        // Mirroring works on bitmap and its result goes straight to the preview; every other mode
        // goes through applyAdjustment.
        if (flipPending) {
            bitmap = flipBitmap(bitmap, flipMode)
            touchImageView!!.setImageBitmap(bitmap)
        } else {
            applyAdjustment()
        }
    }

    /**
     * A scale of -1 on x mirrors the picture left to right, and -1 on y turns it upside down.
     * createBitmap returns a new bitmap of the same size, and its density is set to the screen
     * density times 160, so a density of 2.0 gives 320 dpi.
     */
    private fun flipBitmap(source: Bitmap?, type: Int): Bitmap {
        val matrix = Matrix()
        if (type == FLIP_VERTICAL) {
            matrix.preScale(1.0f, -1.0f)
        } else if (type == FLIP_HORIZONTAL) {
            matrix.preScale(-1.0f, 1.0f)
        }
        val flipped = Bitmap.createBitmap(source!!, 0, 0, source.width, source.height, matrix, false)
        val densityDpi = (ScreenMetrics.getDensity(activity!!) * 160).toInt()
        flipped.density = densityDpi
        return flipped
    }

    /**
     * Runs on the GL view's message queue, loads adjustBase with filterCommand and asks for the
     * rendered result. The result is moved to the UI thread before bitmap and the views are
     * updated, and the progress bar stays visible until then.
     */
    private fun applyFilterWithProgress() {
        progressBar!!.visibility = View.VISIBLE
        glSurfaceView!!.post {
            glSurfaceView!!.setImageBitmap(adjustBase)
            glSurfaceView!!.setFilterWithConfig(filterCommand)
            glSurfaceView!!.getResultBitmap(object : ImageGLSurfaceView.QueryResultBitmapCallback {
                override fun get(bmp: Bitmap?) {
                    activity!!.runOnUiThread {
                        bitmap = bmp
                        touchImageView!!.setImageBitmap(bmp)
                        progressBar!!.visibility = View.GONE
                    }
                }
            })
        }
    }

    /**
     * Same steps as applyFilterWithProgress; it is called from applyAdjustment, after a slider
     * release or a lift on the touch bar.
     */
    private fun applyFilterAndShow() {
        progressBar!!.visibility = View.VISIBLE
        glSurfaceView!!.post {
            glSurfaceView!!.setImageBitmap(adjustBase)
            glSurfaceView!!.setFilterWithConfig(filterCommand)
            glSurfaceView!!.getResultBitmap(object : ImageGLSurfaceView.QueryResultBitmapCallback {
                override fun get(bmp: Bitmap?) {
                    activity!!.runOnUiThread {
                        bitmap = bmp
                        touchImageView!!.setImageBitmap(bmp)
                        progressBar!!.visibility = View.GONE
                    }
                }
            })
        }
    }

    private fun applyAdjustment() {
        // Brightness, saturation, contrast and warmth go through FilterTask with a key that
        // doInBackground matches. Exposure, sketch, shadow and vignette build a config string for
        // the GL view.
        if (brightnessActive) {


            filterValue = brightnessValue
            FilterTask().execute("bright")
        } else if (saturationActive) {

            filterValue = Math.round(saturationValue.toFloat())
            FilterTask().execute("sat")
        } else if (contrastActive) {

            filterValue = Math.round(contrastValue.toFloat())
            FilterTask().execute("contrast")
        } else if (warmthActive) {

            filterValue = Math.round(warmthValue.toFloat())
            FilterTask().execute("warmth")
        } else if (exposureActive) {
            val exposureInitial: Int = 25

            // Each side of the middle is scaled to a span of 2, so a slider value of 40 gives
            // (40-25)/25*2 = 1.2, and 10 gives -1.2. The full 0 to 50 range covers -2 to 2.
            filterCommand = if (exposureValue > exposureInitial) {
                val exposureFloat = ((exposureValue - exposureInitial).toFloat()) / exposureInitial
                val exposureNewFloat = exposureFloat * 2
                "@adjust exposure $exposureNewFloat"
            } else {
                val exposureDiff = (exposureInitial - exposureValue)
                val exposureFloat = (exposureDiff.toFloat()) / exposureInitial
                val exposureNewFloat = -exposureFloat * 2
                "@adjust exposure $exposureNewFloat"
            }
            applyFilterAndShow()
        } else if (sketchActive) {
            val sketchInitial: Int = 25
            // This maps linearly onto -1 to 1: a value of 50 gives 1.0, 25 gives 0.0 and 0 gives
            // -1.0.
            filterCommand = if (sketchValue > sketchInitial) {
                val sketchNewFloat = ((sketchValue - sketchInitial).toFloat()) / sketchInitial
                "@style sketch $sketchNewFloat"

            } else {
                val sketchDiff = (sketchInitial - sketchValue)
                val sketchNewFloat = -((sketchDiff.toFloat()) / sketchInitial)
                "@style sketch $sketchNewFloat"
            }
            applyFilterAndShow()
        } else if (shadowActive) {
            val shadowInitial: Int = 25
            val highlightInitial: Int = 25
            var translatedShadowValue = 0.0f
            var translatedHighlightValue = 0.0f

            // The scale is uneven. Shadow runs from -200 at 0 to 100 at 50, and highlight from
            // -100 at 0 to 200 at 50; for example, a shadow of 35 gives 10/25*100 = 40.
            if (shadowValue > shadowInitial) {
                translatedShadowValue = ((shadowValue - shadowInitial).toFloat()) / shadowInitial * 100
            } else {
                val shadowDiff = shadowInitial - shadowValue
                translatedShadowValue = -((shadowDiff.toFloat()) / shadowInitial) * 200
            }

            if (highlightValue > highlightInitial) {
                translatedHighlightValue = ((highlightValue - highlightInitial).toFloat()) / highlightInitial * 200
            } else {
                val highlightDiff = highlightInitial - highlightValue
                translatedHighlightValue = -((highlightDiff.toFloat()) / highlightInitial) * 100
            }
            filterCommand = "@adjust shadowhighlight $translatedShadowValue $translatedHighlightValue"
            applyFilterAndShow()
        } else if (vignetteActive) {
            // Both sliders are divided by 50, so the middle position 25 gives 0.5 and the ends
            // give 0 and 1.
            val startRangeFloat = (vignetteStart.toFloat()) / 50
            val vignetteRangeFloat = vignetteRange.toFloat() / 50

            filterCommand = "@vignette $startRangeFloat $vignetteRangeFloat"

            applyFilterAndShow()
        }

    }

    /**
     * The host receives onAdjustmentDone only after bitmap has been written back to
     * ImageEditingActivity.editedBitmap.
     */
    interface OnAdjustmentFragmentListener {
        fun onAdjustmentDone()
    }

    /**
     * lastPosition picks the slide-in direction for each bound item. selectedIcon and
     * selectedLabel hold the views last tinted as selected so that the next tap can reset them.
     */
    inner class BottomAdapter(private val context: Context, private val bottomIcons: IntArray, private val bottomLabels: IntArray) : RecyclerView.Adapter<BottomAdapter.BottomViewHolder>() {
        private var lastPosition = 0
        private var selectedPosition = 0
        private var selectedIcon: ImageView? = null
        private var selectedLabel: TextView? = null
        private val selectedColor: Int
        private val unselectedColor: Int

        init {
            // On Android M and above getColor takes a theme argument; older versions use the
            // single-argument form.
            this.selectedColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.resources.getColor(R.color.color_theme, null)
            } else context.resources.getColor(R.color.color_theme)
            this.unselectedColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.resources.getColor(R.color.text_color, null)
            } else context.resources.getColor(R.color.text_color)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BottomViewHolder {
            val v = LayoutInflater.from(context).inflate(R.layout.bottom_adapter_item, parent, false)
            return BottomViewHolder(v)
        }

        override fun onBindViewHolder(holder: BottomViewHolder, position: Int) {

            // Items bound at a position beyond the last bound one slide in from the left, and the
            // rest slide in from the right.
            val animation = AnimationUtils.loadAnimation(context,
                    if (position > lastPosition) R.anim.left_to_right else R.anim.right_to_left)
            holder.itemView.startAnimation(animation)
            lastPosition = holder.adapterPosition

            // The position is stored as the view's id, and the click handler reads it back as
            // selectedPosition.
            holder.layoutView.id = position

            // No item is tinted as selected until the first tap, because selectedIcon starts as
            // null.
            if (selectedPosition == position && selectedIcon != null && selectedLabel != null) {
                selectedIcon!!.setColorFilter(selectedColor)
                selectedLabel!!.setTextColor(selectedColor)
            } else {
                holder.iconView.setColorFilter(unselectedColor)
                holder.labelView.setTextColor(unselectedColor)
            }
            holder.iconView.setImageResource(bottomIcons[position])
            holder.labelView.text = context.resources.getText(bottomLabels[position])

            // The previously selected item is untinted and this one is tinted, the list is
            // scrolled, and then the adjustment is applied.
            holder.layoutView.setOnClickListener { v ->
                if (selectedIcon != null && selectedLabel != null) {
                    selectedIcon!!.setColorFilter(unselectedColor)
                    selectedLabel!!.setTextColor(unselectedColor)
                }

                selectedPosition = v!!.id
                selectedIcon = holder.iconView
                selectedLabel = holder.labelView

                selectedIcon!!.setColorFilter(selectedColor)
                selectedLabel!!.setTextColor(selectedColor)
                val pos = holder.adapterPosition

                // keep the tapped item inside the visible range
                if (pos > (layoutManager!!.findLastVisibleItemPosition() - 1)) {
                    // For example, with items 2 to 6 visible, tapping 6 (greater than 5) scrolls
                    // to 7, and tapping 2 (less than 3) scrolls to 1.
                    optionsRecyclerView!!.layoutManager.scrollToPosition((layoutManager!!.findLastVisibleItemPosition() + 1))
                } else if (pos < (layoutManager!!.findFirstVisibleItemPosition() + 1)) {
                    optionsRecyclerView!!.layoutManager.scrollToPosition((layoutManager!!.findFirstVisibleItemPosition() - 1))
                }

                // The adapter position is used as the option index, matching the order of
                // labelResIds and iconResIds.
                selectAdjustment(pos)


            }
        }

        override fun getItemCount(): Int {
            return bottomIcons.size
        }

        inner class BottomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val iconView: ImageView = itemView.findViewById(R.id.imageView)
            val labelView: TextView = itemView.findViewById(R.id.textView)
            val layoutView: LinearLayout = itemView.findViewById(R.id.layoutBottom)
        }
    }
    @SuppressLint("StaticFieldLeak")
    private inner class FilterTask : AsyncTask<String, Void, Bitmap>() {
        private var resultBitmap: Bitmap? = null

        override fun onPreExecute() {
            progressBar!!.visibility = View.VISIBLE
        }

        override fun doInBackground(vararg params: String): Bitmap? {
            // A key that matches no branch leaves filter null. filter!! then throws inside the
            // try, the exception is caught, and the task returns null.
            val filterType = params[0]
            val gpuImage = GPUImage(activity)

            var filter: GPUImageFilter? = null
            when (filterType) {
                "warmth" -> filter = GPUImageWhiteBalanceFilter()
                "contrast" -> filter = GPUImageContrastFilter()
                "sat" -> filter = GPUImageSaturationFilter()
                "bright" -> filter = GPUImageBrightnessFilter()
                "blur" -> filter = GPUImageGaussianBlurFilter()
            }
            try {
                gpuImage.setFilter(filter)
                val filterProcessor = FilterTools.GpuFilterProcessor(filter!!)
                // filterValue is read from the fragment at this point, and
                // FilterTools.GpuFilterProcessor applies it to the chosen filter.
                filterProcessor.adjust(filterValue)
                gpuImage.requestRender()
                // Rendering adjustBase rather than bitmap means a new value replaces the previous
                // one for the same option.
                resultBitmap = gpuImage.getBitmapWithFilterApplied(adjustBase)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return resultBitmap
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            progressBar!!.visibility = View.GONE
            // The task's result replaces the fragment's bitmap, so done returns the filtered
            // picture; a failed render leaves bitmap null.
            this@AdjustmentFragment.bitmap = resultBitmap
            touchImageView!!.setImageBitmap(bitmap)
        }
    }

    companion object {
        /**
         * Takes no arguments; all state is set up in onCreate and onCreateView.
         */
        fun newInstance(): AdjustmentFragment {
            return AdjustmentFragment()
        }
    }


}
