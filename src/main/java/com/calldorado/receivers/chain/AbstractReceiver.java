/*
 * A static flag shared across threads; volatile makes each write visible to readers.
 */
package com.calldorado.receivers.chain;

/** Shared state of the call receivers: whether a caller-id search is under way. */
public abstract class AbstractReceiver {
    public static volatile boolean searchActive = false;
}
