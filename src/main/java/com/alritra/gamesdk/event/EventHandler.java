package com.alritra.gamesdk.event;

import rx.functions.Action1;

/**
 * Handler of one EventBus event; {@code call(T)} comes from Action1.
 */
public interface EventHandler<T> extends Action1<T> {
}
