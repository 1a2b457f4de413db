/*
 * Maps an integer adjustment value onto the parameter of whichever GPUImage filter a
 * GpuFilterProcessor wraps, using a linear range per filter type.
 */
package com.selnelor.landscape.firephotoframes.v1.utils

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter

object FilterTools {

    // Sets a GPUImage filter from the adjustment bar (0..50, 25 = unchanged)
    class GpuFilterProcessor(private val filter: GPUImageFilter) {

        fun adjust(value: Int) {
            // A filter of any type not listed here is left unchanged.
            when (filter) {
                is GPUImageBrightnessFilter -> filter.setBrightness(range(value, -0.5f, 0.5f))
                is GPUImageContrastFilter -> filter.setContrast(range(value, 0.5f, 1.5f))
                is GPUImageSaturationFilter -> filter.setSaturation(range(value, 0.0f, 2.0f))
                is GPUImageWhiteBalanceFilter -> filter.setTemperature(range(value, 4000.0f, 6000.0f))
                is GPUImageGaussianBlurFilter -> filter.setBlurSize(range(value, 0.0f, 2.0f))
            }
        }

        /**
         * A linear map over 0..MAX_VALUE, so 25 gives the midpoint; for contrast, 0.5 + 1.0*25/50
         * = 1.0. Values outside 0..50 are not clamped and land outside start..end.
         */
        private fun range(value: Int, start: Float, end: Float): Float {
            return start + (end - start) * value / MAX_VALUE
        }
    }

    private const val MAX_VALUE = 50f
}
