/*
 * Adds to BasePage the state that the host hands an info page: its position with the parent
 * layout, the OptinActivity and a communicator.
 */
package com.calldorado.optin.pages;

import android.view.View;

import com.calldorado.optin.OptinActivity;

/**
 * A "more info" page opened over a page of the flow; it tells that page through its communicator
 * when it closes.
 */
public abstract class BaseInfoPage extends BasePage {

    protected PagesCommunicator communicator;
    protected boolean contentReady = false;
    private int position;
    private View parentLayout;
    private OptinActivity optinContext;

    public void setPosition(int position, View parentLayout) {
        this.position = position;
        this.parentLayout = parentLayout;
    }

    public void setContext(OptinActivity activity) {
        optinContext = activity;
    }

    public void setCommunicator(PagesCommunicator communicator) {
        this.communicator = communicator;
    }

    /**
     * Info pages reuse the welcome page's header text from PreferencesManager.
     */
    protected String getHeaderText() {
        return getPreferencesManager().getHeaderTextWelcome();
    }
}
