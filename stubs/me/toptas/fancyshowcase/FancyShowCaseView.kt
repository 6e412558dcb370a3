// Stand-in for the showcase library me.toptas.fancyshowcase (not served by Maven Central): a
// showcase is a dimmed overlay over the activity with its title, framing the focused view; a tap
// dismisses it, and a queue shows its showcases one after the other.
package me.toptas.fancyshowcase

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import me.toptas.fancyshowcase.listener.OnCompleteListener

enum class FocusShape { CIRCLE, ROUNDED_RECTANGLE }

class FancyShowCaseView private constructor(private val activity: Activity, builder: Builder) : FrameLayout(activity) {
    internal var onDismiss: (() -> Unit)? = null
    val title: String? = builder.title
    private val focus: View? = builder.focusView

    init {
        setBackgroundColor(Color.argb(0xCC, 0, 0, 0))
        isClickable = true
        setOnClickListener { hide() }
        addView(TextView(activity).apply {
            text = builder.title
            setTextColor(Color.WHITE)
            gravity = builder.titleGravity
            if (builder.titleStyle != 0) setTextAppearance(builder.titleStyle)
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Unlike the library, which clears a hole in the dimmed overlay over the focused view,
        // this stub only draws a white outline there, so the focused view stays dimmed.
        focus?.let { view ->
            val frame = Rect().also { view.getGlobalVisibleRect(it) }
            addView(View(activity).apply {
                background = GradientDrawable().apply {
                    shape = if (builder.shape == FocusShape.CIRCLE) GradientDrawable.OVAL else GradientDrawable.RECTANGLE
                    cornerRadius = builder.roundRectRadius.toFloat()
                    setStroke(4, Color.WHITE)
                }
            }, LayoutParams(frame.width(), frame.height()).apply { leftMargin = frame.left; topMargin = frame.top })
        }
    }

    fun show() {
        (activity.window.decorView as ViewGroup).addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun hide() {
        (parent as? ViewGroup)?.removeView(this)
        onDismiss?.invoke()
    }

    class Builder(private val activity: Activity) {
        internal var title: String? = null
        internal var titleStyle = 0
        internal var titleGravity = Gravity.CENTER
        internal var shape = FocusShape.CIRCLE
        internal var roundRectRadius = 0
        internal var focusView: View? = null

        fun title(title: String) = apply { this.title = title }
        fun titleStyle(style: Int, gravity: Int) = apply { titleStyle = style; titleGravity = gravity }
        fun focusShape(shape: FocusShape) = apply { this.shape = shape }
        fun roundRectRadius(radius: Int) = apply { roundRectRadius = radius }
        fun focusOn(view: View) = apply { focusView = view }
        fun build() = FancyShowCaseView(activity, this)
    }
}

class FancyShowCaseQueue {
    private val queue = ArrayDeque<FancyShowCaseView>()
    var completeListener: OnCompleteListener? = null

    fun add(showCase: FancyShowCaseView) = apply { queue.addLast(showCase) }

    fun show() {
        val next = queue.removeFirstOrNull()
        if (next == null) {
            completeListener?.onComplete()
            return
        }
        next.onDismiss = { show() }
        next.show()
    }
}
