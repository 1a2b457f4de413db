/*
 * A fragment whose view is an empty FrameLayout built in code from the inflater's context, with no
 * layout resource and nothing added to it.
 */
package com.selnelor.landscape.firephotoframes.v1.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class PageTwoFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return FrameLayout(inflater.context)
    }
}
