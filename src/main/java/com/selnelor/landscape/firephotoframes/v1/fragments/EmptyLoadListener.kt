/*
 * A Universal Image Loader listener with none of the base no-op callbacks overridden.
 */
package com.selnelor.landscape.firephotoframes.v1.fragments

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener

class EmptyLoadListener internal constructor() : SimpleImageLoadingListener()
