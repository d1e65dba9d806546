/*
 * Runs deferred startup work on a timer. An RxJava interval emits ticks 0 to 4, one per second,
 * and only tick 2 (about three seconds after the call) starts the push-token sync, the
 * install-referrer reset and the template copy. The subscription ends by itself after five ticks
 * and is never disposed early.
 */
package com.talriza.chat;

import android.content.Context;

import com.talriza.chat.data.InstallReferrerTracker;

import app.push.token.FirebaseTokenSync;
import app.templates.TemplateAssets;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class DelayedStartup {
    public static void startDelayed(final Context context) {
        // Observable.interval emits on RxJava's computation scheduler by default, so onNext and
        // the three calls it makes run off the main thread.
        Observable
                .interval(1000, TimeUnit.MILLISECONDS)
                .take(5)
                .subscribe(
                        new Observer<Long>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(Long aLong) {
                                // The first emission is 0 after one second, so value 2 arrives at
                                // about the three-second mark and runs this block exactly once.
                                if (aLong == 2) {
                                    FirebaseTokenSync.getInstance().sync();
                                    InstallReferrerTracker.INSTANCE.resetUploadStateAsync();
                                    TemplateAssets.copyTemplates(context);
                                } else {
                                    if (aLong == 4) {
                                        // nothing to do for this tick
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
    }
}
