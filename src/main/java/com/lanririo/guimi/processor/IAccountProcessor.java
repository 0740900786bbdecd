package com.lanririo.guimi.processor;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * Requests about the logged-in user's own account.
 */
public interface IAccountProcessor {
    void getAccountInfo(ResponseHandlerInterface handler, String token);

    /** Sends a signed multipart form holding the new avatar picture. */
    void uploadAvatar(RequestParams params, ResponseHandlerInterface handler);

    /** Makes an uploaded picture the user's avatar. */
    void updateAvatar(ResponseHandlerInterface handler, String token, String faceUrl);
}
