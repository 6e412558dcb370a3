package com.calldorado.ui;

/**
 * Marker interface.
 */
public interface UiMarker {
}
