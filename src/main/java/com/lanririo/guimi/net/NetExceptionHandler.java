/*
 * Maps whatever a request throws to a ResponseException with one of three codes: HTTP status
 * failures, other IOExceptions as network failures, and anything else as unknown. HttpResponseFunc
 * puts this mapping into an Rx chain as its error step.
 */
package com.lanririo.guimi.net;

import java.io.IOException;

import retrofit2.HttpException;
import rx.Observable;
import rx.functions.Func1;

/**
 * Turns what a request throws into a ResponseException with a message for the user.
 */
public class NetExceptionHandler {
    public static final int ERROR_HTTP = 1001;
    public static final int ERROR_NETWORK = 1002;
    public static final int ERROR_UNKNOWN = 1003;

    public static ResponseException handleException(Throwable e) {
        if (e instanceof HttpException) {
            // The message carries the HTTP status, e.g. a 502 answer gives 服务器错误(502).
            return new ResponseException(e, ERROR_HTTP, "服务器错误(" + ((HttpException) e).code() + ")");
        } else if (e instanceof IOException) {
            return new ResponseException(e, ERROR_NETWORK, "网络连接失败，请检查网络");
        }
        return new ResponseException(e, ERROR_UNKNOWN, "未知错误");
    }

    public static class HttpResponseFunc<T> implements Func1<Throwable, Observable<T>> {
        @Override
        public Observable<T> call(Throwable throwable) {
            // Emits the mapped exception as the stream's error, so subscribers get a
            // ResponseException in place of the raw throwable.
            return Observable.error(handleException(throwable));
        }
    }
}
