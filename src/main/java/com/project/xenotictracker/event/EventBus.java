/*
 * Keeps one lazily created instance holding nine RxJava PublishSubjects, one for each kind of
 * signal, such as fragment actions, guide prompts, SMS verification text and new-ticket data. Each
 * post method calls onNext on its subject, and each getter returns that subject so callers can
 * subscribe. A subscriber gets only values posted after it subscribed, since PublishSubject keeps
 * no history.
 */
package com.project.xenotictracker.event;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * Shares its simple name with org.greenrobot.eventbus.EventBus, which TicketAdapter imports; a
 * file using both must fully qualify one of them.
 */
public class EventBus {

    public static final int ACTION_FRAGMENT_OTHER = 2;
    private static final String TAG = EventBus.class.getSimpleName();
    public static final int ACTION_DIRECTION_BUTTON_SHOW_GUIDE = 1;
    /**
     * ACTION_DIRECTION_BUTTON_SHOW_GUIDE and ACTION_EXPAND_SHOW_GUIDE are both 1, so a receiver
     * comparing values cannot tell the two apart.
     */
    public static final int ACTION_EXPAND_SHOW_GUIDE = 1;
    public static final int ACTION_SHOW_GUIDE_BACK_ADD_DEVICE = 6;
    public static final int ACTION_SHOW_GUIDE_SELECT_DEVICE = 5;
    public static final int ACTION_SHOW_GUIDE_PASSWORD = 4;
    public static final int ACTION_SHOW_NEW_TICKET = 7;
    private static EventBus mInstance;
    public static final int ACTION_SMS_VERIFICATION_RECEIVE = 3;
    public static final int ACTION_AGAIN_SHOW_GUIDE_TICKET = 8;
    public static final int ACTION_AGAIN_SHOW_GUIDE_SAFEZONE = 9;

    private EventBus() {
    }

    /**
     * Made on the first call and reused afterwards, so every caller posts to and subscribes on the
     * same subjects.
     */
    public static EventBus getInstance() {
        if (mInstance == null) {
            mInstance = new EventBus();
        }
        return mInstance;
    }

    private static final String TAG2 = EventBus.class.getName();


    private PublishSubject<Integer> ExpandableAdapterEventSubject = PublishSubject.create();
    private PublishSubject<Integer> directionButtonSubject = PublishSubject.create();
    private PublishSubject<String> smsVerificationSubject = PublishSubject.create();
    private PublishSubject<Integer> showGuidePasswordSubject = PublishSubject.create();
    private PublishSubject<Integer> showGuideSelectDeviceSubject = PublishSubject.create();
    private PublishSubject<Integer> showGuideBackAddDeviceSubject = PublishSubject.create();
    private PublishSubject<List<String>> showNewTicketSubject = PublishSubject.create();
    private PublishSubject<Integer> showGuideAgainTicketSubject = PublishSubject.create();
    private PublishSubject<Integer> showGuideAgainSafeZoneSubject = PublishSubject.create();

    /**
     * Returns the subject typed as Observable, so holders of this reference can subscribe but not
     * post; the other getters expose the PublishSubject itself, which also allows onNext.
     */
    public Observable<Integer> getFragmentEventObservable() {
        return ExpandableAdapterEventSubject;
    }

    public void postFragmentAction(Integer o) {
        ExpandableAdapterEventSubject.onNext(o);
    }

    public PublishSubject<Integer> getDirectionButtonObservable() {
        return directionButtonSubject;
    }

    public void postDirectionButtonAction(Integer o) {
        directionButtonSubject.onNext(o);
    }

    /**
     * Subscribers receive this same list reference, so later changes the poster makes to it are
     * visible to them.
     */
    public void postShowNewTicketAction(List<String> o) {
        showNewTicketSubject.onNext(o);
    }


    public PublishSubject<String> getSmsVerificationSubject() {
        return smsVerificationSubject;
    }

    /**
     * Delivers the SMS verification value as a String, unlike the Integer-typed action subjects.
     */
    public void postsmsVerificationAction(String o) {
        smsVerificationSubject.onNext(o);
    }

    public void postShowGuidePasswordAction(Integer o) {
        showGuidePasswordSubject.onNext(o);
    }

    public PublishSubject<Integer> getShowGuidePasswordSubject() {
        return showGuidePasswordSubject;
    }

    public PublishSubject<List<String>> getShowNewTicketSubject() {
        return showNewTicketSubject;
    }

    public PublishSubject<Integer> getShowGuideSelectDeviceSubject() {
        return showGuideSelectDeviceSubject;
    }

    public void postShowGuideSelectDeviceAction(Integer o) {
        showGuideSelectDeviceSubject.onNext(o);
    }

    public PublishSubject<Integer> getShowGuideBackAddDeviceSubject() {
        return showGuideBackAddDeviceSubject;
    }

    public void postShowGuideBackAddDfeviceAction(Integer o) {
        showGuideBackAddDeviceSubject.onNext(o);
    }

    public PublishSubject<Integer> getShowGuideAgainTicketSubject() {
        return showGuideAgainTicketSubject;
    }

    public void postShowGuideAgainTicketAction(Integer o) {
        showGuideAgainTicketSubject.onNext(o);
    }

    public PublishSubject<Integer> getShowGuideAgainSafeZoneSubject() {
        return showGuideAgainSafeZoneSubject;
    }

    public void postShowGuideAgainSafeZoneAction(Integer o) {
        showGuideAgainSafeZoneSubject.onNext(o);
    }
}
