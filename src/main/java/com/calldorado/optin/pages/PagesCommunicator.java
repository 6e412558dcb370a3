/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package com.calldorado.optin.pages;

public interface PagesCommunicator {
    void notifyPagesChanged();
}
