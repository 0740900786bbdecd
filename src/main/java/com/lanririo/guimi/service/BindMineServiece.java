/*
 * Bound service that answers login-state queries over a Messenger, and onBind hands out that
 * Messenger's binder. Each incoming message gets a reply carrying ret_data=1, sent to its replyTo,
 * only when AccountHandler has both a login user and an access token. Otherwise no reply is sent.
 */
package com.lanririo.guimi.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.lanririo.guimi.AccountHandler;

public class BindMineServiece extends Service {
    /**
     * The Handler is built with the service instance, so messages run on the Looper current at
     * that time, which is the main thread for a service.
     */
    Messenger  messenger = new Messenger(new Handler(){
        public void handleMessage(Message msg) {
            if (AccountHandler.getInstance().getLoginUser() != null && AccountHandler.getInstance().getAccessToken() != null){
                Message reply = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putInt("ret_data",1);
                reply.setData(bundle);
                try {
                    //回复给发送请求的一方
                    msg.replyTo.send(reply);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }

        };
    });
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
