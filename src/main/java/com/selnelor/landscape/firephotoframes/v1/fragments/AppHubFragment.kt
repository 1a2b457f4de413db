/*
 * Shows one tab of an app hub, built from the shared data returned by
 * AppsHubActivity.getAppsData(). The tab's title picks the source list: "New", "Top" or "Home",
 * and for any other title the category at position minus fixedTabCount. The first group in that
 * list fills a clickable banner card. That group's apps are shuffled and split across three
 * recyclers: a two-column top grid with up to 4 entries, a vertical list of entries 4..9, and a
 * bottom two-column grid from entry 10 onward. The three AdsAdapter instances share one list and
 * differ only by flags that set their offset and count, while any exception during view setup
 * switches to the no-data view.
 */
package com.selnelor.landscape.firephotoframes.v1.fragments

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.activity.AppsHubActivity
import com.selnelor.landscape.firephotoframes.v1.model.HomeResponse
import com.selnelor.landscape.firephotoframes.v1.utils.ActivityNavigator
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.view.recycler.listener.SpacingDecoration
import java.util.Arrays
import java.util.Collections

class AppHubFragment : Fragment() {

    companion object Factory {
        /**
         * Stores the tab index, the title and the number of fixed tabs in the arguments bundle.
         * onCreate reads them back under the same keys, so the keys here and there must match; the
         * third value is stored under "mustFragmentCount".
         */
        fun newInstance(position: Int, fragmentTitle: String, fixedTabCount: Int): AppHubFragment {
            val fragment = AppHubFragment()
            val bundle = Bundle()
            bundle.putInt("position", position)
            bundle.putString("fragmentTitle", fragmentTitle)
            bundle.putInt("mustFragmentCount", fixedTabCount)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Tab index passed to newInstance; for category tabs, position minus fixedTabCount indexes
     * categoryDetails, e.g. position 5 with 3 fixed tabs reads category 2.
     */
    private var position: Int = 0
    private var fragmentTitle: String? = null
    private var fixedTabCount: Int = 0

    /**
     * These start as empty strings, so if the title branch finds no group, the emptiness check in
     * onCreateView hides the banner instead of reading null.
     */
    private var appName: String? = ""
    private var bannerUrl: String? = ""
    private var appLink: String? = ""

    /**
     * Host activity captured in onCreate; it is the context for layout managers and inflation, and
     * the target for opening links.
     */
    private var activity: Activity? = null
    private var mainLayout: LinearLayout? = null
    private var adListCard: CardView? = null
    private var topGridRecycler: RecyclerView? = null
    private var adListRecycler: RecyclerView? = null
    private var bottomGridRecycler: RecyclerView? = null
    private var noDataView: TextView? = null
    /**
     * Shared by the banner and every icon load: it sets the loading, empty-URI and failure
     * placeholders and turns on memory and disk caching.
     */
    private var imageOptions: DisplayImageOptions? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was created without arguments, so instances should come from
        // newInstance.
        position = arguments!!.getInt("position")
        fragmentTitle = arguments!!.getString("fragmentTitle")
        fixedTabCount = arguments!!.getInt("mustFragmentCount")
        activity = getActivity()
        imageOptions = DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_app_hub, container, false)
        mainLayout = rootView.findViewById<LinearLayout>(R.id.layoutMain)
        noDataView = rootView.findViewById<TextView>(R.id.layout_noData)
        val bannerCard = rootView.findViewById<CardView>(R.id.layout_banner)
        val imgBanner = rootView.findViewById<ImageView>(R.id.imgBanner)
        val txtAppNameBanner = rootView.findViewById<TextView>(R.id.txtAppName)
        try {
            // Only the first group of the chosen list is used, both for the banner and for the
            // apps below. An empty list shows the no-data view and leaves the banner fields empty,
            // so the check that follows also hides the banner.
            when (fragmentTitle) {
                "New" -> if (AppsHubActivity.getAppsData()!!.newApps!!.size != 0) {
                    appName = AppsHubActivity.getAppsData()!!.newApps!![0].appName
                    bannerUrl = AppsHubActivity.getAppsData()!!.newApps!![0].banner
                    appLink = AppsHubActivity.getAppsData()!!.newApps!![0].appPackage
                } else {
                    showNoData()
                }
                "Top" -> if (AppsHubActivity.getAppsData()!!.top!!.size != 0) {
                    appName = AppsHubActivity.getAppsData()!!.top!![0].appName
                    bannerUrl = AppsHubActivity.getAppsData()!!.top!![0].banner
                    appLink = AppsHubActivity.getAppsData()!!.top!![0].appPackage
                } else {
                    showNoData()
                }
                "Home" -> if (AppsHubActivity.getAppsData()!!.home!!.size != 0) {
                    appName = AppsHubActivity.getAppsData()!!.home!![0].appName
                    bannerUrl = AppsHubActivity.getAppsData()!!.home!![0].banner
                    appLink = AppsHubActivity.getAppsData()!!.home!![0].appPackage
                } else {
                    showNoData()
                }
                else -> if (AppsHubActivity.getAppsData()!!.categoryDetails!![position - fixedTabCount].groups!!.size != 0) {
                    appName = AppsHubActivity.getAppsData()!!.categoryDetails!![position - fixedTabCount].groups!![0].appName
                    bannerUrl = AppsHubActivity.getAppsData()!!.categoryDetails!![position - fixedTabCount].groups!![0].banner
                    appLink = AppsHubActivity.getAppsData()!!.categoryDetails!![position - fixedTabCount].groups!![0].appPackage
                } else {
                    showNoData()
                }
            }
            // All three values are needed: the name fills the text, the banner is the image and
            // the package is the click target. A null field throws here and lands in the outer
            // catch.
            if (appName!!.isEmpty() || bannerUrl!!.isEmpty() || appLink!!.isEmpty()) {
                bannerCard.visibility = View.GONE
            } else {
                txtAppNameBanner.text = appName
                // The banner value is a relative path, so the server prefix is prepended before
                // loading.
                bannerUrl = "http://media.example/" + bannerUrl!!
                // Load errors, including out-of-memory, are swallowed, so a failed banner image
                // does not stop the recyclers below from being set up.
                try {
                    ImageLoader.getInstance().displayImage(bannerUrl, imgBanner, imageOptions, EmptyLoadListener())
                } catch (ignored: OutOfMemoryError) {
                } catch (ignored: Exception) {
                }

                bannerCard.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Opens the first group's package through ActivityNavigator when the
                        // banner is tapped.
                        ActivityNavigator.openLink(activity!!, appLink!!)
                    }
                })
                val catLayout = rootView.findViewById<LinearLayout>(R.id.layout_category)
                topGridRecycler = rootView.findViewById<RecyclerView>(R.id.recyclerViewAdGridTop)
                // Nested scrolling is turned off on each recycler so that they do not scroll on
                // their own inside the outer layout.
                topGridRecycler!!.setLayoutManager(GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false))
                topGridRecycler!!.setNestedScrollingEnabled(false)
                adListCard = rootView.findViewById<CardView>(R.id.layout_adList)
                adListRecycler = rootView.findViewById<RecyclerView>(R.id.recyclerViewAdList)
                adListRecycler!!.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false))
                adListRecycler!!.setNestedScrollingEnabled(false)
                bottomGridRecycler = rootView.findViewById<RecyclerView>(R.id.recyclerViewAdGridBottom)
                bottomGridRecycler!!.setLayoutManager(GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false))
                bottomGridRecycler!!.setNestedScrollingEnabled(false)
                // One decoration instance with spacing 5 is added to all three recyclers.
                val spacing = SpacingDecoration()
                spacing.setSpacing(5)
                topGridRecycler?.addItemDecoration(spacing)
                adListRecycler?.addItemDecoration(spacing)
                bottomGridRecycler?.addItemDecoration(spacing)
                // Repeats the title dispatch, now reading the apps of the first group; an empty
                // apps list hides the category section instead of building adapters.
                when (fragmentTitle) {
                    "New" -> if (AppsHubActivity.getAppsData()!!.newApps!![0].apps!!.size != 0) {
                        setupAdapters(AppsHubActivity.getAppsData()!!.newApps!![0].apps)
                    } else {
                        catLayout.visibility = View.GONE
                    }
                    "Top" -> if (AppsHubActivity.getAppsData()!!.top!![0].apps!!.size != 0) {
                        setupAdapters(AppsHubActivity.getAppsData()!!.top!![0].apps)
                    } else {
                        catLayout.visibility = View.GONE
                    }
                    "Home" -> if (AppsHubActivity.getAppsData()!!.home!![0].apps!!.size != 0) {
                        setupAdapters(AppsHubActivity.getAppsData()!!.home!![0].apps)
                    } else {
                        catLayout.visibility = View.GONE
                    }
                    else -> if (AppsHubActivity.getAppsData()!!.categoryDetails!![position - fixedTabCount].groups!![0].apps!!.size != 0) {
                        setupAdapters(AppsHubActivity.getAppsData()!!.categoryDetails!![position - fixedTabCount].groups!![0].apps)
                    } else {
                        catLayout.visibility = View.GONE
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception while reading data or building views, such as a null list, a null
            // field or an out-of-range category index, ends in the no-data view; the root view is
            // still returned.
            e.printStackTrace()
            showNoData()
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Arrange category wise adapter
     */
    private fun setupAdapters(items: ArrayList<HomeResponse.AppGroup.AppEntry>?) {
        // Shuffles in place, so the order changes each time the view is created. All three
        // adapters see the same order because they share this list.
        Collections.shuffle(items!!)
        val adapterTop = AdsAdapter(items, true, false)
        topGridRecycler!!.setAdapter(adapterTop)

        // Sections appear by size: up to 4 items give only the top grid, 5..10 add the list, and
        // more than 10 also add the bottom grid. Example: 7 items give top entries 0..3 and list
        // entries 4..6.
        if (items.size > 4) {
            val adapterMid = AdsAdapter(items, false, true)
            adListRecycler!!.setAdapter(adapterMid)

            if (items.size > 10) {
                val adapterBottom = AdsAdapter(items, false, false)
                bottomGridRecycler!!.setAdapter(adapterBottom)
            } else {
                bottomGridRecycler!!.visibility = View.GONE
            }
        } else {
            adListCard!!.visibility = View.GONE
            bottomGridRecycler!!.visibility = View.GONE
        }
    }

    /**
     * Internal class for adapter
     */
    inner class AdsAdapter(private val items: ArrayList<HomeResponse.AppGroup.AppEntry>, private val isLimited: Boolean, private val isListStyle: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = createHolder(parent, viewType)

        /**
         * The row layout is chosen by isListStyle alone; both grid adapters inflate the grid item
         * layout.
         */
        fun createHolder(parent: ViewGroup, viewType: Int): AdViewHolder {
            var view: View?
            var holder: AdViewHolder? = null
            if (isListStyle) {
                view = LayoutInflater.from(activity).inflate(R.layout.adapter_list_item_ad, parent, false)
                holder = AdViewHolder(view)
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.adapter_grid_item_ad, parent, false)
                holder = AdViewHolder(view)
            }
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindAd(holder as AdViewHolder, position)
        }

        fun bindAd(holder: AdViewHolder, position: Int) {
            // Turns the adapter position into an index in the shared list: the list adapter starts
            // at 4, the bottom grid (neither flag set) at 10, and the top grid at 0.
            var position = position
            // The list shows entries 4..9 and the bottom grid starts at entry 10
            if (isListStyle) {
                position += 4
            }
            if (!isListStyle && !isLimited) {
                position += 10
            }
            val iconUrl = "http://media.example/" + items[position].icon
            // Hides the divider on the last list row: with 7 items the list count is 3, so the
            // shifted index 4 + 3 - 1 = 6 is the last one.
            if (isListStyle && position == itemCount + 4 - 1) {
                holder.dividerLayout!!.visibility = View.GONE
            }

            try {
                // When loading completes, the drawable is set by hand using the host's resources;
                // errors and out-of-memory are ignored, which leaves whatever imageOptions placed.
                ImageLoader.getInstance().displayImage(iconUrl, holder.iconView, imageOptions, object : SimpleImageLoadingListener() {
                    override fun onLoadingComplete(imageUri: String, view: View?, loadedImage: Bitmap?) {
                        super.onLoadingComplete(imageUri, view, loadedImage)
                        holder.iconView.setImageDrawable(BitmapDrawable(activity!!.getResources(), loadedImage))
                    }
                })
            } catch (ignored: OutOfMemoryError) {
            } catch (ignored: Exception) {
            }

            holder.nameView.text = items[position].name

            // The listener reads the shifted index, so it opens the same entry whose name and icon
            // are shown.
            holder.adLayout.setOnClickListener {
                ActivityNavigator.openLink(activity!!, items[position].link)
            }
        }

        /**
         * Counts per adapter: the top grid shows min(size, 4); the list shows 6 when there are
         * more than 10 items, else size minus 4; the bottom grid shows size minus 10.
         * setupAdapters builds the list only when size > 4 and the bottom grid only when size >
         * 10, so these counts stay non-negative there. Example with 13 items: 4, 6 and 3.
         */
        override fun getItemCount(): Int {
            var count = 0
            if (isLimited) {
                count = if (items.size > 4) 4 else items.size
            } else {
                if (isListStyle) {
                    count = if (items.size > 10) 6 else items.size - 4
                } else {
                    count = items.size - 10
                }
            }
            return count
        }

        inner class AdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val nameView: TextView
            val iconView: ImageView
            val adLayout: RelativeLayout
            /**
             * Declared nullable; only list rows hide it, in bindAd.
             */
            val dividerLayout: RelativeLayout?

            init {
                iconView = view.findViewById(R.id.imageAppIcon)
                nameView = view.findViewById(R.id.txtAppName)
                adLayout = view.findViewById(R.id.layoutAd)
                dividerLayout = view.findViewById(R.id.rel_divider)
            }
        }

    }

    /**
     * Show no data view
     */
    private fun showNoData() {
        // Hides the whole main layout and shows the message view. It needs the views looked up in
        // onCreateView, so it must run after those lookups.
        noDataView!!.visibility = View.VISIBLE
        mainLayout!!.visibility = View.GONE
    }

}
