/*
 * Makes Observable.setChanged public so PushObserver can set the changed flag before notifying.
 */
package net.melvirex;

import java.util.Observable;

public class PushObservable extends Observable {
    public PushObservable() {
    }

    @Override
    public synchronized void setChanged() {
        super.setChanged();
    }
}
