/*
 * A SurfaceView subclass that adds only the two standard constructors, so it can be created from
 * code or from XML.
 */
package com.brideno.live.views

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

class SeatSurfaceView : SurfaceView {

    @JvmOverloads
    constructor(
        context: Context ,
        attrs: AttributeSet? = null ,
    ) : super(
        context ,
        attrs ,
    )


}
