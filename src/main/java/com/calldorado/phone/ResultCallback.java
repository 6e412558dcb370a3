/*
 * A single-method callback that hands its caller one result of any type.
 */
package com.calldorado.phone;

public interface ResultCallback {
    void onResult(Object result);
}
