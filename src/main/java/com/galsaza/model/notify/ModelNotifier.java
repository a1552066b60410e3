/*
 * Process-wide Observable singleton. post marks it changed before notifying, because
 * Observable.notifyObservers does nothing unless setChanged was called first.
 */
package com.galsaza.model.notify;

import java.util.Observable;

/** Tells the screens (Observers) what changed in the model: UpdateEvent and PlayEvent objects. */
public class ModelNotifier extends Observable {
    private static final ModelNotifier instance = new ModelNotifier();

    public static ModelNotifier getInstance() {
        return instance;
    }

    public void post(Object event) {
        setChanged();
        notifyObservers(event);
    }
}
