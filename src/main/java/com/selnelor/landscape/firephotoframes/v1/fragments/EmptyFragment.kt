/*
 * Inflates the fragment_empty layout and holds no state of its own; it fills a screen slot where
 * nothing else is shown.
 */
package com.selnelor.landscape.firephotoframes.v1.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selnelor.landscape.firephotoframes.v1.R

class EmptyFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_empty, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
