package com.calldorado.inappupdate

/**
 * Marks a screen that hosts the in-app update flow (see InAppUpdateActivity).
 */
interface InAppUpdateListener
