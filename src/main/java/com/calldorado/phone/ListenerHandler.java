/*
 * Handler that carries a ResultCallback so code receiving the handler can reach the listener.
 */
package com.calldorado.phone;

import android.os.Handler;

public class ListenerHandler extends Handler {

    private ResultCallback listener;

    /**
     * The no-argument Handler constructor binds to the Looper of the calling thread, so this must
     * be built on a thread that has one.
     */
    public ListenerHandler(ResultCallback listener) {
        super();
        this.listener = listener;
    }

    public ResultCallback getListener() {
        return listener;
    }

}
