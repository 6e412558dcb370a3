/*
 * Base class for a card supplied by the host. Subclasses provide getRootView, and the hosting
 * screen calls getView, which records the screen's context and the aftercall flag before asking
 * shouldShow. The card's views live in one vertical LinearLayout, made in the constructor and
 * reused for every getView call.
 */
package com.calldorado.ui.views.custom;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.calldorado.phone.PhoneStateData;

/**
 * A card that an app hands to the SDK (Calldorado.k) to be shown on the SDK's call screens. The
 * hosting screen asks for it through getView, handing its own context (getCalldoradoContext, for
 * toasts and dialogs) and telling whether it is the aftercall screen.
 */
public abstract class CalldoradoCustomView {
    protected static final String TAG = "CalldoradoCustomView";

    /**
     * Starts as the constructor's context and is replaced on each getView call; startActivity uses
     * whichever context is current.
     */
    private Context calldoradoContext;
    private final LinearLayout linearViewGroup;
    protected boolean isAftercall;

    public CalldoradoCustomView(Context context) {
        calldoradoContext = context;
        linearViewGroup = new LinearLayout(context);
        linearViewGroup.setOrientation(LinearLayout.VERTICAL);
    }

    /** The card's views, inflated into getLinearViewGroup(). */
    public abstract View getRootView();

    public boolean shouldShow() {
        return true;
    }

    /** For the hosting screen: the card, or null when it is not to be shown there. */
    public View getView(Context host, boolean aftercall) {
        // Both are stored before shouldShow runs, so a subclass can base its answer on isAftercall
        // and the new context.
        calldoradoContext = host;
        isAftercall = aftercall;
        return shouldShow() ? getRootView() : null;
    }

    public Context getCalldoradoContext() {
        return calldoradoContext;
    }

    public LinearLayout getLinearViewGroup() {
        return linearViewGroup;
    }

    public void startActivity(Intent intent) {
        calldoradoContext.startActivity(intent);
    }

    /** The last call as the SDK recorded it. */
    public CallData getCallData(Context context) {
        // Builds a fresh PhoneStateData on each call and keeps only its phone number.
        return new CallData(new PhoneStateData(context).getPhoneNumber());
    }

    public static class CallData {
        private final String phone;

        CallData(String phone) {
            this.phone = phone;
        }

        public String getPhone() {
            return phone;
        }
    }
}
