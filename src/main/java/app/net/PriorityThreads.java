/*
 * Creates and starts three Android HandlerThreads at construction, one for each of three
 * priorities, so work can be posted at different urgencies.
 */
package app.net;

import android.os.HandlerThread;

public final class PriorityThreads {
    public final HandlerThread urgentThread;
    public final HandlerThread highThread;
    public final HandlerThread normalThread;
    public int counter;

    public PriorityThreads() {
        // Android priorities run lower-is-favoured: 0 is default, and -1 and -2 are slightly above
        // it.
        this.normalThread = new HandlerThread("PriorityHandlerThread", 0);
        this.highThread = new HandlerThread("PriorityHandlerThread-1", -1);
        this.urgentThread = new HandlerThread("PriorityHandlerThread-2", -2);
        this.normalThread.start();
        this.highThread.start();
        this.urgentThread.start();
    }
}
