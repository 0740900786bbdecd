/*
 * Provides reusable Transformers that attach the shared error handler, a retry limit and thread
 * switching to Retrofit observables; the List variants differ from the single ones only in their
 * generic types.
 */
package com.lanririo.guimi.net;

import java.util.List;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxHelper {
    /**
     * retry(2) resubscribes to the source after an error up to twice, so one call can run up to
     * three times.
     */
    static final int RETRY_TIMES = 2;

    public static <T> Observable.Transformer<List<T>, List<T>> ListModeThread(final Scheduler subscribeThread, final Scheduler unSubscribeThread, final Scheduler observeThread) {
        return new Observable.Transformer<List<T>, List<T>>() {
            @Override
            public Observable<List<T>> call(Observable<List<T>> objectObservable) {

                // retry sits after onErrorResumeNext, so it only sees errors that still come out
                // of the handler's result.
                return objectObservable.onErrorResumeNext(new NetExceptionHandler.HttpResponseFunc<>())
                        .retry(RETRY_TIMES)
                        .subscribeOn(subscribeThread)
                        .unsubscribeOn(unSubscribeThread)
                        .observeOn(observeThread);
            }
        };
    }

    public static <T> Observable.Transformer<List<T>, List<T>> ListModeThread() {
        // Work and unsubscription run on the io scheduler, and the subscriber's callbacks run on
        // the Android main thread.
        return ListModeThread(Schedulers.io(), Schedulers.io(), AndroidSchedulers.mainThread());
    }


    public static <T> Observable.Transformer<T, T> singleModeThread(final Scheduler subscribeThread, final Scheduler unSubscribeThread, final Scheduler observeThread) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> objectObservable) {
                return objectObservable.onErrorResumeNext(new NetExceptionHandler.HttpResponseFunc<T>())
                        .retry(RETRY_TIMES)
                        .subscribeOn(subscribeThread)
                        .unsubscribeOn(unSubscribeThread)
                        .observeOn(observeThread);
            }
        };
    }

    public static <T> Observable.Transformer<T, T> singleModeThread() {
        return singleModeThread(Schedulers.io(), Schedulers.io(), AndroidSchedulers.mainThread());
    }
}
