/*
 * Presents overlay categories as swipeable pages under a tab strip, where each tab shows the
 * category's remote icon and name and each page is a FragmentOverlay for that category. The save
 * callback, the category list and the ad flag come through the second constructor; onViewCreated
 * then configures the tab strip before building the pager and binding the two. A banner from
 * AdManager is attached to the adView container in onStart and removed in onStop. A fragment
 * rebuilt through the empty constructor has no overlays and removes itself.
 */
package com.selnelor.landscape.firephotoframes.v1.fragments

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.selnelor.landscape.firephotoframes.adsconfig.AdManager
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.model.OverlayResponse
import com.selnelor.landscape.firephotoframes.v1.listeners.OverlaySaveCallback
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.startapp.android.publish.adsCommon.StartAppAd
import com.selnelor.landscape.firephotoframes.v1.utils.displayImage
import java.util.ArrayList

class OverlayTabFragment : Fragment {

    private var listener: OverlaySaveCallback? = null
    private var overlays: ArrayList<OverlayResponse.OverlayCategory>? = null
    /**
     * Built only in the second constructor; on the empty-constructor path the fragment removes
     * itself before any icon is loaded.
     */
    private var displayOptions: DisplayImageOptions? = null
    /**
     * Read once in onViewCreated; true makes AdManager show a StartApp ad in AUTOMATIC mode each
     * time the view is created.
     */
    private var showAd: Boolean = false

    constructor() : super()

    /**
     * Lint warns because these arguments are kept only in fields and are lost when the system
     * recreates the fragment through the empty constructor.
     */
    @SuppressLint("ValidFragment")
    constructor(listener: OverlaySaveCallback, overlays: ArrayList<OverlayResponse.OverlayCategory>, showAd: Boolean) : super() {
        this.listener = listener
        this.overlays = overlays
        this.displayOptions = DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build()
        this.showAd = showAd
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_sticker, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (overlays == null) { // recreated by the system, without the items it was made with: it goes
            fragmentManager.beginTransaction().remove(this).commit()
            return
        }

        if (showAd) {
            AdManager.getInstance(activity!!).showStartAppAd(true, StartAppAd.AdMode.AUTOMATIC)
        }
        // The custom tab provider is set before setupViewPager calls setViewPager, which is when
        // SmartTabLayout builds the tab views through it.
        setupTabs()
        setupViewPager()
        // With retention, fields such as overlays and listener stay set across a configuration
        // change instead of returning to null.
        retainInstance = true
    }

    override fun onStart() {
        // Any exception while fetching or attaching the banner is ignored, so the fragment still
        // starts without an ad.
        try {
            var adView = requireView().findViewById<RelativeLayout>(R.id.adView)
            // Paired with removeAllViews in onStop, so repeated start and stop cycles do not stack
            // banners in the container.
            adView.addView(AdManager.getInstance(activity!!).adView())
        } catch (e: Exception) {
        }
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        var adView = requireView().findViewById<RelativeLayout>(R.id.adView)
        adView.removeAllViews()
    }


    private fun setupTabs() {
        requireView().findViewById<SmartTabLayout>(R.id.viewpager_tab).setCustomTabView(object : SmartTabLayout.TabProvider {
            // position indexes overlays directly, so tab order matches the pager's page order.
            override fun createTabView(container: ViewGroup?, position: Int, adapter: PagerAdapter?): View? {
                return buildTabView(container!!, position)
            }
        })
        // The listener's callbacks are all empty, so page changes trigger nothing here.
        requireView().findViewById<SmartTabLayout>(R.id.viewpager_tab).setOnPageChangeListener(PageChangeListener())
    }

    private fun buildTabView(container: ViewGroup, position: Int): View? {
        val inflater = LayoutInflater.from(requireContext())
        val tabView: View = inflater.inflate(R.layout.custom_tab_icon, container, false)
        val imageView = tabView.findViewById<ImageView>(R.id.imageView)
        val textView = tabView.findViewById<TextView>(R.id.textView)
        // The icon path is appended to the fixed base URL; the trailing true is passed through to
        // the displayImage helper.
        val iconUrl = "http://content.example/" + overlays!![position].icon
        ImageLoader.getInstance().displayImage(iconUrl, imageView, displayOptions, OverlayImageListener(), OverlayProgressListener, true)
        textView.text = (overlays!![position].category)
        return tabView
    }

    private fun setupViewPager() {
        val pagerAdapter = OverlayPagerAdapter(childFragmentManager)
        // One page per category, in list order; an empty list gives a pager with no pages and no
        // tabs.
        for (i in 0 until overlays!!.size) {
            // Every page gets the same title string; the visible tab labels come from buildTabView
            // instead.
            pagerAdapter.addFragment(createOverlayFragment(i), "FragmentOverlay")
        }
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter
        requireView().findViewById<SmartTabLayout>(R.id.viewpager_tab).setViewPager(requireView().findViewById(R.id.viewpager))
    }

    private fun createOverlayFragment(index: Int): Fragment {
        val overlay = overlays!![index]
        // The stored listener goes to every page; the overlays null check earlier means this runs
        // only on the fully constructed path.
        return FragmentOverlay(listener, overlay, true)
    }

    /**
     * All callbacks are empty; a new instance goes with each icon load.
     */
    class OverlayImageListener : SimpleImageLoadingListener() {
        override fun onLoadingStarted(imageUri: String, view: View) {

        }

        override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap) {

        }

        override fun onLoadingFailed(imageUri: String, view: View, failReason: FailReason) {

        }
    }

    /**
     * Stateless, so one shared object serves every icon load; progress updates are ignored.
     */
    object OverlayProgressListener : ImageLoadingProgressListener {
        override fun onProgressUpdate(imageUri: String?, view: View?, current: Int, total: Int) {
        }
    }

    class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {

        }
    }

    /**
     * All pages are created up front and kept in lists; getItem hands back the stored instance,
     * while FragmentPagerAdapter reuses fragments already added to the manager.
     */
    class OverlayPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val fragments = ArrayList<Fragment>()
        private val titles = ArrayList<String>()
        override fun getItem(position: Int): Fragment = fragments[position]

        override fun getCount(): Int = fragments.size

        fun addFragment(fragment: Fragment, title: String) {
            fragments.add(fragment)
            titles.add(title)
        }

        /**
         * position must be below getCount; addFragment grows titles and fragments together, so the
         * two lists stay the same length.
         */
        override fun getPageTitle(position: Int): CharSequence? = titles[position]
    }
}
