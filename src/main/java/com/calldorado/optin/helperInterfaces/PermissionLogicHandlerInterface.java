package com.calldorado.optin.helperInterfaces;

/**
 * Implemented by the activity that hosts the opt-in pages and handles their permission logic.
 */
public interface PermissionLogicHandlerInterface {
}
