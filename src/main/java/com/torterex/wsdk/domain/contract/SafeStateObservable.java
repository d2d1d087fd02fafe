/*
 * Base for observables whose register and unregister calls log a warning instead of throwing when
 * the base Observable raises IllegalStateException, as it does for a duplicate registration or for
 * removing an observer that was never registered.
 */
package com.torterex.wsdk.domain.contract;

import android.database.Observable;

import com.torterex.common.Log;

public abstract class SafeStateObservable<T> extends Observable<T> {

    public static final String TAG = SafeStateObservable.class.getSimpleName();

    @Override
    public void registerObserver(T observer) {
        try {
            super.registerObserver(observer);
        } catch (IllegalStateException e) {
            Log.w(TAG, e.getMessage());
        }
    }

    @Override
    public void unregisterObserver(T observer) {
        try {
            super.unregisterObserver(observer);
        } catch (IllegalStateException e) {
            Log.w(TAG, e.getMessage());
        }
    }
}
