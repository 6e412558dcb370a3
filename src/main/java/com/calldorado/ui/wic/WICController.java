/*
 * Keeps at most one overlay window. show adds a TextView through the WindowManager and remembers
 * it, isShowing reports whether one is held, and destroy removes it. The flags heldForSms and
 * aftercallStarted are plain state that callers set, and neither show nor destroy reads them.
 */
package com.calldorado.ui.wic;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.log.DebugLog;
import com.calldorado.permissions.PermissionHelper;
import com.calldorado.search.Search;
import com.calldorado.translations.Translations;

/** The in-call overlay (WIC): a small window over the call screen naming the caller. */
public class WICController {
    private static final String TAG = "WICController";

    public interface WicVisibleCallback {
        void onVisible();
    }

    /**
     * Used by destroy to reach the WindowManager; show uses the context passed to it instead.
     */
    private final Context context;
    private TextView overlay;
    private boolean heldForSms;
    private boolean aftercallStarted;

    public WICController(Context context) {
        this.context = context;
    }

    /** Shows the overlay when the app may draw over other apps. */
    public void show(Context context, WicVisibleCallback callback) {
        // Returns with no effect when an overlay is already up, so repeated calls never stack
        // windows. It does the same when drawing over other apps is not allowed. In both cases the
        // callback is not called.
        if (overlay != null || !PermissionHelper.canDrawOverlay(context)) return;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        TextView view = new TextView(context);
        String name = Search.getName(Search.getLatest());
        // When the latest search gives a null or empty name, the text is the translated default
        // caller name followed by the phone number.
        view.setText(name == null || name.isEmpty()
                ? Translations.getInstance(context).defaultCallerName + " " + CalldoradoApplication.getInstance(context).getPhoneStateData().getPhoneNumber()
                : name);
        // TYPE_APPLICATION_OVERLAY relies on the draw-over-apps check above. FLAG_NOT_FOCUSABLE
        // leaves key input with the screen below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        windowManager.addView(view, params);
        // Stored only after addView returns, so if addView throws, isShowing stays false.
        overlay = view;
        callback.onVisible();
    }

    public boolean isShowing() {
        return overlay != null;
    }

    public void destroy(boolean removeNow, String from) {
        DebugLog.i(TAG, "destroy from " + from);
        TextView view = overlay;
        // Cleared before removal runs, so isShowing turns false at once and a second destroy finds
        // nothing to remove.
        overlay = null;
        if (view == null) return;
        Runnable remove = () -> ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(view);
        // Removal happens at once only when removeNow is set and the caller is on the main thread.
        // Otherwise it is posted to the main looper, and the window stays up until that message
        // runs.
        if (removeNow && Looper.myLooper() == Looper.getMainLooper()) remove.run();
        else new Handler(Looper.getMainLooper()).post(remove);
    }

    public void holdForSms() {
        heldForSms = true;
    }

    public boolean isHeldForSms() {
        return heldForSms;
    }

    public void setAftercallStarted(boolean started) {
        aftercallStarted = started;
    }
}
