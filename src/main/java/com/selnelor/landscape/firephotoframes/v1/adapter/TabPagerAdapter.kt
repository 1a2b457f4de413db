/*
 * Supplies a two-page pager: page 0 is an EmptyFragment and page 1 a PageTwoFragment, each created
 * new whenever getItem is called.
 */
package com.selnelor.landscape.firephotoframes.v1.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.selnelor.landscape.firephotoframes.v1.fragments.EmptyFragment
import com.selnelor.landscape.firephotoframes.v1.fragments.PageTwoFragment

class TabPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    /**
     * getItem handles exactly these two positions.
     */
    private val pageCount = 2

    override fun getItem(position: Int): Fragment? {

        when (position) {
            0 -> return EmptyFragment()
            1 -> return PageTwoFragment()
        }
        // Any position outside 0 and 1 gives null.
        return null
    }

    override fun getCount(): Int {
        return pageCount
    }

}
