/*
 * Base for a background operation: run() logs the elapsed milliseconds, then passes the subclass's
 * getData() result to the callback, if one was given.
 */
package me.quadaza.lib.classes;

import me.quadaza.lib.interfaces.lFactoryOperationCallback;

/**
 * @hide
 */
public abstract class __lFactoryObject extends Thread {

    /**
     * Taken when the object is built, so the logged time includes any wait before the thread
     * starts.
     */
    public final long time = System.currentTimeMillis();

    public final lFactoryOperationCallback callback;

    protected __lFactoryObject(lFactoryOperationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        lFactory.writeToLog("Done by time=" + (System.currentTimeMillis() - time) + " ms");
        sendAnswer();
    }

    public abstract Object getData();

    public final void sendAnswer() {
        if (callback != null) {
            callback.operationDone(getData());
        }
    }
}
