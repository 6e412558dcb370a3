/*
 * Fragment base for every opt-in page. onCreateView inflates getLayoutId(), asks the data-binding
 * mapper for a binding and passes setBinding either that binding or the plain view. onViewCreated
 * then calls onLayoutReady and refreshes the progress bar. setPageNumbers may arrive before or
 * after the view exists, so the bar is refreshed on both paths. isCompleted reports
 * moveNextRequested, which subclasses set when they hand over.
 */
package com.calldorado.optin.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.calldorado.optin.DataBinderMapperImpl;
import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.OptinCallback;
import com.calldorado.optin.OptinLogger;
import com.calldorado.optin.OptinPermission;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.R;
import com.calldorado.optin.Utils;
import com.calldorado.optin.helperInterfaces.PermissionLogicHandlerInterface;
import com.calldorado.optin.progressbar.StateProgressBar;

import java.util.ArrayList;

/**
 * One page of the opt-in flow: a fragment that inflates its layout, hands the binding to the page
 * and reports its events.
 */
public abstract class BasePage extends Fragment {

    /** Set once the page has handed over to the next one. */
    protected boolean moveNextRequested = false;
    /** True while a system permission dialog of this page is open. */
    protected boolean awaitingPermission = false;

    private PermissionLogicHandlerInterface permissionLogicHandler;
    /**
     * The zero-based page index and the total shown by the progress bar; both stay 0 until
     * setPageNumbers is called.
     */
    private int currentPageNumber = 0;
    private int totalPageCount = 0;
    private View pageLayout;

    protected abstract void setBinding(Object binding);

    protected abstract void onLayoutReady(View view);

    protected abstract int getLayoutId();

    public abstract boolean shouldShow(OptinActivity activity, ArrayList<OptinPermission> permissions);

    /** @return true when the page handled the back press itself. */
    public abstract boolean onBackPressed();

    public abstract String getPageTag();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // The mapper gives null for a layout with no generated binding. The subclass then receives
        // the View and may bind it itself, as FullScreenIntentPage does.
        Object binding = new DataBinderMapperImpl().getDataBinder(DataBindingUtil.getDefaultComponent(), view, getLayoutId());
        setBinding(binding != null ? binding : view);
        // Kept so that updateProgressBar can still find the bar when setPageNumbers is called
        // later.
        pageLayout = view;
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onLayoutReady(view);
        // Applies page numbers that were set before the view existed.
        updateProgressBar();
    }

    public OptinActivity getOptinActivity() {
        // Null while the fragment is detached; a host activity that is not an OptinActivity throws
        // ClassCastException.
        return (OptinActivity) getActivity();
    }

    public PreferencesManager getPreferencesManager() {
        // requireContext throws IllegalStateException when the page is not attached.
        return PreferencesManager.getInstance(requireContext());
    }

    public View getPageLayout() {
        return pageLayout;
    }

    public void setPermissionLogicHandler(PermissionLogicHandlerInterface handler) {
        permissionLogicHandler = handler;
    }

    public void setPageNumbers(int current, int total) {
        currentPageNumber = current;
        totalPageCount = total;
        // Before onCreateView, pageLayout is null and this call does nothing; onViewCreated
        // repeats it.
        updateProgressBar();
    }

    public boolean isCompleted() {
        return moveNextRequested;
    }

    protected boolean isFirstFlow() {
        // A flow counts as the first one while Utils still reports consent as required.
        return Utils.isConsentRequired(requireContext());
    }

    /** Logs an event of a flow opened from the reminder notification. */
    protected void sendStat(String event) {
        // Pages opened the usual way log nothing; only a flow started from the reminder
        // notification is reported.
        if (getOptinActivity() != null && getOptinActivity().isFromNotification()) {
            OptinLogger.logEvent(getOptinActivity(), event);
        }
    }

    /** Like sendStat, once per event. */
    protected void sendFirstStat(String event) {
        if (getOptinActivity() != null && getOptinActivity().isFromNotification()) {
            getOptinActivity().sendFirstStat(event);
        }
    }

    /** Reports a permission result (0 granted, 1 denied, 2 never ask again) to the app. */
    protected void sendPermissionStat(String permission, int result) {
        OptinCallback callback = OptinApi.callback;
        if (callback != null) {
            // A value outside 0 to 2 throws ArrayIndexOutOfBoundsException. When no callback is
            // registered, the result is dropped.
            callback.onPermissionResult(permission, OptinCallback.Status.values()[result]);
        }
    }

    private void updateProgressBar() {
        // A layout without a StateProgressBar under id R is left alone, and the instanceof check
        // also covers a missing view. For example, page 1 of 4 shows progress 2 out of a maximum
        // of 4.
        if (pageLayout != null && pageLayout.findViewById(R.id.R) instanceof StateProgressBar) {
            ((StateProgressBar) pageLayout.findViewById(R.id.R)).setStates(currentPageNumber, totalPageCount);
        }
    }
}
