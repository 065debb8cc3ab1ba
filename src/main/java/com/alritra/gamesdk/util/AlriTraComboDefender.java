/*
 * Builds an Observable of a view's clicks that drops any click arriving sooner than a set interval
 * after the last click let through. The Builder only collects the interval and the view. start()
 * reads both at the moment it is called, so later builder calls affect only later start() calls.
 * Subscribing installs a click listener on the view and registers an unsubscribe action that
 * clears it.
 */
package com.alritra.gamesdk.util;

import android.os.SystemClock;
import android.view.View;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Turns a view's clicks into an Observable that drops clicks coming sooner than the given
 * interval after the last one let through.
 */
public class AlriTraComboDefender {

    public static class Builder {
        private long maxIntervalMillis;
        private View view;

        public Builder() {
        }

        public Builder maxIntervalMillis(long ms) {
            this.maxIntervalMillis = ms;
            return this;
        }

        public Builder defend(View v) {
            this.view = v;
            return this;
        }

        /**
         * On subscribe the view's click listener is set; unsubscribing clears it. The first click
         * always passes.
         */
        public Observable<View> start() {
            final View v = view;
            final long interval = maxIntervalMillis;
            return Observable.create(new Observable.OnSubscribe<View>() {
                @Override
                public void call(final Subscriber<? super View> subscriber) {
                    // With no view, the subscriber gets no events and no completion; the
                    // Observable simply stays silent.
                    if (v == null) {
                        return;
                    }
                    v.setOnClickListener(new View.OnClickListener() {
                        // These fields are fresh for each subscription, because each subscribe
                        // sets a new listener. That listener replaces any earlier one on the view,
                        // so only the latest subscriber is fed.
                        private boolean clicked = false;
                        private long lastClick = 0;

                        @Override
                        public void onClick(View clickedView) {
                            long now = SystemClock.elapsedRealtime();
                            // Example with interval 500: clicks at 1000 and 1300 ms let the first
                            // through and drop the second, since 300 < 500. A click at 1500
                            // passes, since 500 is not below 500. Dropped clicks never move
                            // lastClick.
                            if (clicked && now - lastClick < interval) {
                                return;
                            }
                            clicked = true;
                            lastClick = now;
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onNext(clickedView);
                            }
                        }
                    });
                    subscriber.add(Subscriptions.create(new Action0() {
                        @Override
                        public void call() {
                            // Clears whatever listener the view holds at that point, including one
                            // set by a later subscription.
                            v.setOnClickListener(null);
                        }
                    }));
                }
            });
        }
    }
}
