package com.lanririo.guimi.processor;

import com.loopj.android.http.ResponseHandlerInterface;

/**
 * Ending the session on the server.
 */
public interface ILoginProcessor {
    void logout(ResponseHandlerInterface handler, String token);

    void cancelRequests(boolean mayInterruptIfRunning);
}
