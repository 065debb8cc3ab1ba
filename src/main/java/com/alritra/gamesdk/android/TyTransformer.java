/*
 * Both transformers share toJson. It subscribes upstream on an io thread, rebuilds each Gson
 * JsonObject as an org.json JSONObject from its text, and delivers on the main thread. The context
 * variant adds a loading dialog, shown on subscribe and dismissed on terminate or unsubscribe.
 */
package com.alritra.gamesdk.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.alritra.gamesdk.dialog.DialogFactory;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Turns a Retrofit reply stream into org.json objects: the request runs on an io thread and the
 * reply is delivered on the main thread. Replies with a non-zero code are passed on; only
 * transport and parse failures reach onError, unchanged.
 */
public class TyTransformer {

    /** Same as {@link #getJsonTransformer()}, plus a loading dialog while the request is in flight when context is an Activity. */
    public static <T> Observable.Transformer<JsonObject, JSONObject> getJsonTransformer(final Context context) {
        return new Observable.Transformer<JsonObject, JSONObject>() {
            @Override
            public Observable<JSONObject> call(Observable<JsonObject> source) {
                // A one-slot array lets the anonymous actions share and clear one dialog
                // reference, which a captured local variable could not.
                final Dialog[] loading = new Dialog[1];
                final Action0 dismiss = new Action0() {
                    @Override
                    public void call() {
                        Dialog d = loading[0];
                        // Clearing the slot before dismissing makes repeat calls harmless, since
                        // terminate and unsubscribe may both fire for one request and the second
                        // call finds null.
                        loading[0] = null;
                        if (d != null && d.isShowing()) {
                            d.dismiss();
                        }
                    }
                };
                return toJson(source)
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                // doOnSubscribe runs on the subscribing thread, since subscribeOn
                                // sits upstream. The dialog therefore appears only for a live
                                // Activity when subscribing from the main thread; otherwise the
                                // request runs without one.
                                if (context instanceof Activity
                                        && !((Activity) context).isFinishing()
                                        && Looper.myLooper() == Looper.getMainLooper()) {
                                    loading[0] = DialogFactory.loading(context);
                                }
                            }
                        })
                        .doOnTerminate(dismiss)
                        .doOnUnsubscribe(dismiss);
            }
        };
    }

    /**
     * The same pipeline with no dialog at all.
     */
    public static <T> Observable.Transformer<JsonObject, JSONObject> getJsonTransformer() {
        return new Observable.Transformer<JsonObject, JSONObject>() {
            @Override
            public Observable<JSONObject> call(Observable<JsonObject> source) {
                return toJson(source);
            }
        };
    }

    private static Observable<JSONObject> toJson(Observable<JsonObject> source) {
        return source
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<JsonObject, Observable<JSONObject>>() {
                    @Override
                    public Observable<JSONObject> call(JsonObject json) {
                        try {
                            // Round-trips through text: a reply {"code":5} comes out as a
                            // JSONObject with code 5 and still goes to onNext.
                            return Observable.just(new JSONObject(json.toString()));
                        } catch (JSONException e) {
                            // A parse failure becomes an error emission instead of a throw out of
                            // flatMap.
                            return Observable.error(e);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }
}
