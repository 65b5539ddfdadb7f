/*
 * Acts as a static relay: `post` sends the value 1, then completion, into the `PublishSubject`
 * last passed to `setObserver`, which must be called first.
 */
package com.project.xenotictracker.fragment;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class GuideSelectDevicePostListener {
    static Observable<Integer> justObservable;
    static PublishSubject<Object> subject;
    public static Observable<Integer> post() {
        justObservable = Observable.just(1);
        justObservable.subscribe(subject);
        return justObservable;
    }
    public static void setObserver(PublishSubject<Object> observer) {
        subject = observer;
    }
}
