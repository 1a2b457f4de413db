/*
 * A plain ImageView subclass that adds only the code and XML-inflation constructors.
 */
package com.selnelor.landscape.firephotoframes.v1.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

// The full-screen house ad's picture
class CustomImageView : ImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
