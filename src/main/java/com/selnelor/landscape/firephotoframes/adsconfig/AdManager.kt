package com.selnelor.landscape.firephotoframes.adsconfig

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.startapp.android.publish.adsCommon.StartAppAd

// The ads of one activity. adType is the app-wide rotation the callers follow before a gated action:
// 1 = Facebook interstitial, 2 and 4 = go on with a StartApp ad, 3 = the full-screen house ad.
// Every ad shown (and every interstitial that fails) moves it on, 1 -> 2 -> 3 -> 4 -> 1.
class AdManager private constructor(private val activity: Activity) {
    /**
     * One StartApp ad object per manager. It is preloaded by loadAds and reloaded before every
     * show.
     */
    private val startAppAd: StartAppAd = StartAppAd(activity)

    // preloads the StartApp ad (on the splash screen)
    fun loadAds() {
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC)
    }

    fun showStartAppAd(show: Boolean, mode: StartAppAd.AdMode) {
        if (!show) {
            return
        }
        // adType moves on before the ad is loaded, so it advances even if this ad never appears.
        nextAdType()
        startAppAd.loadAd(mode)
        startAppAd.showAd()
    }

    // loads the interstitial and shows it once loaded; the caller's listener hears every event
    // (dismissed: it goes on; error: it tries again, by then with the next adType)
    fun showInterstitial(listener: InterstitialAdListener, show: Boolean) {
        if (!show) {
            return
        }
        nextAdType()
        // A new interstitial for every call. It is destroyed on error or on dismissal, so a retry
        // from the caller's listener builds a fresh one.
        val interstitialAd = InterstitialAd(activity, INTERSTITIAL_PLACEMENT_ID)
        interstitialAd.setAdListener(object : InterstitialAdListener {
            override fun onAdLoaded(ad: Ad?) {
                listener.onAdLoaded(ad)
                // It is shown only once the load has finished, after the caller has heard
                // onAdLoaded.
                interstitialAd.show()
            }

            override fun onError(ad: Ad?, adError: AdError?) {
                // Destroyed before the caller hears the error, so a retry from onError never
                // reuses this object.
                interstitialAd.destroy()
                listener.onError(ad, adError)
            }

            override fun onInterstitialDisplayed(ad: Ad?) {
                listener.onInterstitialDisplayed(ad)
            }

            override fun onInterstitialDismissed(ad: Ad?) {
                interstitialAd.destroy()
                listener.onInterstitialDismissed(ad)
            }

            override fun onAdClicked(ad: Ad?) {
                listener.onAdClicked(ad)
            }

            override fun onLoggingImpression(ad: Ad?) {
                listener.onLoggingImpression(ad)
            }
        })
        interstitialAd.loadAd()
    }

    // a banner for the activity's adView container
    fun adView(): View? {
        val banner = AdView(activity, BANNER_PLACEMENT_ID, AdSize.BANNER_HEIGHT_50)
        banner.loadAd()
        return banner
    }

    // the native ad slot of the home screen and the exit list
    fun showNativeAd(context: Context, container: RelativeLayout) {
        val nativeAd = AdView(context, NATIVE_PLACEMENT_ID, AdSize.BANNER_HEIGHT_50)
        // Emptied first, so repeated calls leave a single ad in the container.
        container.removeAllViews()
        container.addView(nativeAd)
        nativeAd.loadAd()
    }

    companion object {
        private const val INTERSTITIAL_PLACEMENT_ID = "fire_photo_frames_interstitial"
        private const val BANNER_PLACEMENT_ID = "fire_photo_frames_banner"
        private const val NATIVE_PLACEMENT_ID = "fire_photo_frames_native"

        /**
         * Kept in the companion, so the rotation is shared by every manager and every activity.
         */
        var adType: Int = 1

        private var instance: AdManager? = null

        fun getInstance(activity: Activity): AdManager {
            var manager = instance
            // A new manager whenever the activity changes, so the ad objects always belong to the
            // activity that asks. The previous manager is dropped.
            if (manager == null || manager.activity !== activity) {
                manager = AdManager(activity)
                instance = manager
            }
            return manager
        }

        private fun nextAdType() {
            // Wraps after 4, and any value above 4 also goes back to 1, so the rotation stays
            // within 1..4.
            adType = if (adType >= 4) 1 else adType + 1
        }
    }
}
