/*
 * Lets a Google MapView work inside a scrolling parent. On touch down it asks the direct parent to
 * stop intercepting touches, so drags pan the map instead of scrolling the parent. On touch up it
 * lets the parent intercept again. Both dispatch and handling pass the event to MapView but report
 * it as consumed.
 */
package info.myapp.allemailaccess.reminder

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView

class MapViewInScrollView: MapView {
    constructor(context: Context): super(context)
    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, i: Int): super(context, attributeSet, i)
    constructor(context: Context, options: GoogleMapOptions): super(context, options)

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // A missing event is handled like ACTION_DOWN
        when (event?.action ?: MotionEvent.ACTION_DOWN) {
            MotionEvent.ACTION_DOWN -> parent.requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_UP -> parent.requestDisallowInterceptTouchEvent(false)
        }
        super.dispatchTouchEvent(event)
        // Returns true whatever super returned, so this view keeps receiving the rest of the
        // gesture.
        return true
    }

    @SuppressLint
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action ?: MotionEvent.ACTION_DOWN) {
            MotionEvent.ACTION_DOWN -> parent.requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_UP -> parent.requestDisallowInterceptTouchEvent(false)
        }
        super.onTouchEvent(event)
        return true
    }
}
