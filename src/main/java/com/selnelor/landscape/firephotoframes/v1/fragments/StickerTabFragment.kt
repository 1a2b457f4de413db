/*
 * Shows sticker categories as tabs over a ViewPager, with one FragmentSticker page per category
 * and a tab header showing that category's icon and name. Like the border grid, it receives its
 * listener, categories and ad flag only through the argument constructor, and it removes itself if
 * it is rebuilt without them. onViewCreated installs the tab provider before building the pager,
 * because setViewPager is the step that creates the tab views through buildTabView. The fragment
 * is retained across recreation, and it adds and removes the AdManager banner in onStart and
 * onStop.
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
import com.selnelor.landscape.firephotoframes.adsconfig.AdManager
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.model.StickerResponse.StickerCategory
import com.selnelor.landscape.firephotoframes.v1.listeners.StickerSelectedListener
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.selnelor.landscape.firephotoframes.v1.utils.displayImage
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.startapp.android.publish.adsCommon.StartAppAd

class StickerTabFragment : Fragment {
    /**
     * Handed on unchanged to every FragmentSticker page.
     */
    private var listener: StickerSelectedListener? = null
    private var stickers: ArrayList<StickerCategory?>? = null
    /**
     * Built only in the argument constructor; when the system rebuilds the fragment this stays
     * null, but that path removes the fragment before any tab is built.
     */
    private var displayOptions: DisplayImageOptions? = null
    private var showAd = false

    @SuppressLint("ValidFragment")
    constructor(listener: StickerSelectedListener, stickers: ArrayList<StickerCategory?>, showAd: Boolean) {
        this.listener = listener
        this.stickers = stickers
        displayOptions = DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build()
        this.showAd = showAd
    }

    constructor() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sticker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (stickers == null) { // recreated by the system, without the items it was made with: it goes
            fragmentManager.beginTransaction().remove(this).commit()
            return
        }
        if (showAd) {
            AdManager.getInstance(activity!!).showStartAppAd(true, StartAppAd.AdMode.AUTOMATIC)
        }
        setupTabs()
        setupViewPager()
        // Retaining the instance keeps these fields through a configuration change, so a rotation
        // does not reach the null check above and remove the fragment.
        setRetainInstance(true)
    }

    override fun onStart() {
        try {
            requireView().findViewById<RelativeLayout>(R.id.adView).addView(AdManager.getInstance(activity!!).adView())
        } catch (ex: Exception) {
        }
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<RelativeLayout>(R.id.adView).removeAllViews()
    }

    /**
     * Must run before setupViewPager: the custom tab provider has to be in place when setViewPager
     * creates the tabs.
     */
    private fun setupTabs() {
        requireView().findViewById<SmartTabLayout>(R.id.viewpager_tab).setCustomTabView(object : SmartTabLayout.TabProvider {
            override fun createTabView(container: ViewGroup, position: Int, adapter: PagerAdapter): View {
                return buildTabView(container, position)
            }
        })
        requireView().findViewById<SmartTabLayout>(R.id.viewpager_tab).setOnPageChangeListener(StickerPageChangeListener())
    }

    /**
     * position indexes stickers directly; it matches the page at the same index because
     * setupViewPager adds pages in list order.
     */
    private fun buildTabView(container: ViewGroup, position: Int): View {
        val tabView = LayoutInflater.from(context).inflate(R.layout.custom_tab_icon, container, false)
        val imageView = tabView.findViewById<ImageView>(R.id.imageView)
        val textView = tabView.findViewById<TextView>(R.id.textView)
        val iconUrl = "http://assets.frames.example/" + stickers!![position]!!.icon
        // Tab icons pass false as the last argument, unlike the border thumbnails, which pass
        // their own flag.
        ImageLoader.getInstance().displayImage(iconUrl, imageView, displayOptions, StickerImageListener(), StickerProgressListener, false)
        textView.text = stickers!![position]!!.categoryName
        return tabView
    }

    /**
     * Every callback is empty; tab headers have no progress bar to update.
     */
    internal class StickerImageListener : SimpleImageLoadingListener() {
        override fun onLoadingStarted(imageUri: String, view: View) {}
        override fun onLoadingFailed(imageUri: String, view: View, failReason: FailReason) {}
        override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap) {}
    }

    internal object StickerProgressListener : ImageLoadingProgressListener {
        override fun onProgressUpdate(imageUri: String?, view: View?, current: Int, total: Int) {}
    }

    /**
     * Ignores all page events; it is installed only so the tab layout has a listener to call.
     */
    internal class StickerPageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {}
        override fun onPageScrollStateChanged(state: Int) {}
    }

    private fun setupViewPager() {
        // The child fragment manager is used because the pages live inside this fragment.
        val pagerAdapter: StickerPagerAdapter? = StickerPagerAdapter(childFragmentManager)
        // One page per category in list order; for 3 categories this gives pages 0, 1 and 2,
        // matching tabs 0, 1 and 2.
        run {
            var i = 0
            val size = stickers!!.size
            while (i < size) {
                // Every page gets the same title; the custom tab views show the category name
                // instead of this title.
                pagerAdapter!!.addFragment(createStickerFragment(i), "FragmentSticker")
                i++
            }
        }
        requireView().findViewById<ViewPager>(R.id.viewpager).setAdapter(pagerAdapter)
        requireView().findViewById<SmartTabLayout>(R.id.viewpager_tab).setViewPager(requireView().findViewById(R.id.viewpager))
    }

    private fun createStickerFragment(index: Int): Fragment {
        val categoryItem = stickers!![index]
        return FragmentSticker(listener, categoryItem!!, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds page fragments that were all created up front; getItem only returns them, and
     * FragmentPagerAdapter asks for an item only when its manager has no fragment for that
     * position yet.
     */
    internal class StickerPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val fragments = ArrayList<Fragment>()
        private val titles = ArrayList<String>()
        fun addFragment(fragment: Fragment, title: String) {
            fragments.add(fragment)
            titles.add(title)
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * titles runs parallel to fragments, so the same index gives a page and its title.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }
}
