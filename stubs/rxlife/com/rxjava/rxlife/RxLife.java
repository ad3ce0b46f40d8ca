/*
 * Stand-in for RxLife (com.rxjava.rxlife, rxlife-rxjava3), which no registry reachable here serves.
 * Only what the app calls: Observable.to(RxLife.to(owner)) gives an ObservableLife, whose subscribers
 * get their results on the Android main thread and are disposed when the owner is destroyed.
 */
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.ObservableConverter;

public final class RxLife {
    private RxLife() {
    }

    public static <T> ObservableConverter<T, ObservableLife<T>> to(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner);
    }
}
