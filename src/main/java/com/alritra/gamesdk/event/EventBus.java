/*
 * Routes named events between publishers and subscribers through a lazily created singleton that
 * maps each event name to an RxJava subject. Publish and every subscribe overload resolve the name
 * through getSubject, which creates a PublishSubject on first use. Both sides therefore share one
 * subject, whichever of them calls first. Creating the singleton pre-registers replay subjects for
 * application create, activity create and activity destroy, so handlers added later still receive
 * those events.
 */
package com.alritra.gamesdk.event;

import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

public class EventBus {

    private static EventBus instance;
    private Map<String, Subject> subjectMap = new HashMap<>();

    /**
     * loadSubject runs after instance is assigned, so its registerSubject calls reach this same
     * object instead of recursing into creation.
     */
    private static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
            instance.loadSubject();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private <T> Subject<T, T> getObservable(String eventName) {
        Subject<T, T> subject = getInstance().subjectMap.get(eventName);
        if (subject == null) {
            subject = PublishSubject.create();
            getInstance().subjectMap.put(eventName, subject);
        }
        return subject;
    }

    private void loadSubject() {
        registerSubject(EventConsts.APPLICATION_CREATE, ReplaySubject.create());
        registerSubject(EventConsts.ACTIVITY_CREATE, ReplaySubject.create());
        registerSubject(EventConsts.ACTIVITY_DESTROY, ReplaySubject.create());
    }

    /**
     * Replaces any subject already stored under the name; handlers subscribed to the old one no
     * longer receive events published afterwards.
     */
    public static void registerSubject(String eventName, Subject subject) {
        getInstance().subjectMap.put(eventName, subject);
    }

    public static <T> void publish(String eventName, T object) {
        Subject<T, T> subject = getSubject(eventName);
        // With no observers the event is only logged and dropped; the replay subjects keep it for
        // later subscribers.
        if (subject.hasObservers() || subject instanceof ReplaySubject) {
            subject.onNext(object);
        } else {
            SDKLog.w("there is no Observers subscribed this event:[" + eventName
                    + "]");
        }
    }

    public static Subscription subscribe(String eventName,
                                                        final EventHandler eventHandler) {
        // Defaults to a 500 ms throttle window; none on the replay subjects, whose buffered events
        // arrive at once and would all but the first be dropped.
        return subscribe(eventName, getSubject(eventName) instanceof ReplaySubject ? 0 : 500, eventHandler);
    }

    /**
     * throttleFirst passes the first event in each window and drops the rest. With a 500 ms
     * window, events at 0, 100 and 600 ms deliver only the first and third. Handlers run on the
     * Android main thread.
     */
    public static Subscription subscribe(String eventName, long timeOutMS,
                                                        final EventHandler eventHandler) {
        Subject subject = getSubject(eventName);
        return subject
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(timeOutMS, TimeUnit.MILLISECONDS)
                .subscribe(eventHandler);
    }

    /**
     * This overload does no throttling; delivery runs on pubScheduler, and the subscription itself
     * is made on subScheduler.
     */
    public static Subscription subscribe(String eventName,
                                                        Scheduler pubScheduler, Scheduler subScheduler,
                                                        EventHandler eventHandler) {
        Subject subject = getSubject(eventName);
        return subject.observeOn(pubScheduler)
                .subscribeOn(subScheduler).subscribe(eventHandler);
    }

    private static <T> Subject<T, T> getSubject(String eventName) {
        return getInstance().getObservable(eventName);
    }

    /**
     * @param eventName     事件的名字
     * @param eventHandler  事件的处理
     * @param errorHandler  处理异常的处理方法
     */
    public static Subscription subscribe(String eventName, EventHandler eventHandler, EventHandler<Throwable> errorHandler) {
        // Unlike the other overloads there is no observeOn or throttle, so handlers run on
        // whichever thread calls publish and receive every event.
        Subject subject = getSubject(eventName);
        return subject.subscribe(
                 eventHandler, errorHandler
        );
    }


}
