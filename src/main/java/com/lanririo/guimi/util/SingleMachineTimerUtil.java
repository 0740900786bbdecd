/*
 * Runs two jobs for a singleton: a bounded reconnect loop for the remote Bluetooth controller, and
 * timing start/end packets that follow play status. startReconnect creates a fresh RxJava
 * subscriber, registers connection listeners once, and lets an interval call connect() until
 * connectionCreated unsubscribes it. updatePlayStatus and stopMining share status and lastPacket
 * under the instance lock.
 */
package com.lanririo.guimi.util;

import android.util.Log;

import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.remote.Connection;
import com.lanririo.guimi.remote.ConnectionCreationListener;
import com.lanririo.guimi.remote.ConnectionListener;
import com.lanririo.guimi.remote.MiningPacketUtils;
import com.lanririo.guimi.remote.model.Packet;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;

/**
 * 单机计时工具类
 *
 */
public class SingleMachineTimerUtil {
    final static String TAG = SingleMachineTimerUtil.class.getSimpleName();
    public static SingleMachineTimerUtil getInstance(){
        return SingleMachineTimerUtilHolder.instance;
    }

    private SingleMachineTimerUtil(){
    }

    /**
     * The holder class is initialised on the first getInstance call, so the instance is created
     * lazily and JVM class initialisation keeps it unique across threads.
     */
    static class SingleMachineTimerUtilHolder{
        static SingleMachineTimerUtil instance = new SingleMachineTimerUtil();
    }

    private Subscriber<Long> reconnectSubscriber;
    private ConnectionListener connectionListener;//链接监听
    private ConnectionCreationListener creationListener;
    /**
     * 重连Subscriber 创建
     */
    private void createReconnectSubscriber() {
        // Replaced on every startReconnect, since a subscriber that has been unsubscribed stops
        // receiving items.
        reconnectSubscriber = new Subscriber<Long>() {
            @Override
            public void onNext(Long aLong) {
                onTick(aLong);
            }

            @Override
            public void onCompleted() {
                Log.i(TAG, "end reconnect");
            }

            @Override
            public void onError(Throwable e) {
                Log.i(TAG, "reconnect occur error");
            }

            public void onTick(Long aLong) {
                Log.i(TAG, "start reconnect time:" + aLong);
                BluetoothContext.getInstance().getRemoteController().connect();
            }
        };
    }

    /**
     * 取消重连
     */
    private void unsubscribeReconnect() {
        if(reconnectSubscriber != null) {
            reconnectSubscriber.unsubscribe();
        }
    }

    /**
     * 注册连接信息监听
     */
    private void registerConnectionListeners(){
        // The null check makes registration happen once; repeat startReconnect calls reuse the
        // same listeners until unregisterListeners clears them.
        if(connectionListener == null) {
            connectionListener = new ConnectionListener() {
                @Override
                public void connectionClosed() {

                }
                @Override
                public void connectionClosedOnError(Exception e) {
                    Log.i(TAG, "reconnect fail");
                }

                @Override
                public void reconnectionSuccessful() {

                }

                @Override
                public void connetionSuccess() {

                }
            };

            //添加连接回调的监听器
            if(creationListener == null){
                creationListener = new ConnectionCreationListener() {
                    @Override
                    public void connectionCreated(Connection connection) {
                        Log.i(TAG, "reconnect success,end loop");
                        // A new connection ends the loop early, before the five ticks run out.
                        unsubscribeReconnect();
                    }
                };
            }

            BluetoothContext.getInstance().getRemoteController().addConnectionListener(connectionListener);
            //添加建立连接的监听事件
            BluetoothContext.getInstance().getRemoteController().addConnectionCreationListener(creationListener);

        }
    }

    public void startReconnect() {
        boolean isConnect = BluetoothContext.getInstance().getRemoteController().isConnected();
        if(!isConnect) {
            Log.i(TAG, "connection has not connected and start reconnect");
            // The interval subscribed below ticks at 10, 60, 110, 160 and 210 s; take(5) stops it
            // after the fifth connect() attempt and then calls onCompleted.
            createReconnectSubscriber();
            registerConnectionListeners();

            //延迟10秒后每50秒尝试重连一次
            Observable.interval(10000L, 50000L, TimeUnit.MILLISECONDS).take(5).subscribe(reconnectSubscriber);
        }
    }

    /**
     * 取消注册
     */
    public void unregisterListeners(){
        if(creationListener != null){
            BluetoothContext.getInstance().getRemoteController().removeConnectionCreationListener(creationListener);
            creationListener = null;
        }
        if(connectionListener != null){
            BluetoothContext.getInstance().getRemoteController().removeConnectionListener(connectionListener);
            connectionListener = null;
        }
    }

    /**
     * Last requested play status; it starts at stopPlay so the first startPlay can count as a
     * transition.
     */
    private Status status = Status.stopPlay;
    /**
     * Holds a packet matching the last timing packet sent, so stopMining can tell whether a timing
     * run is still open.
     */
    private Packet lastPacket;
    public enum Status{startPlay,stopPlay}

    public synchronized void updatePlayStatus(Status status) {
        try{
            // Start is sent only on a change from stopPlay to startPlay, and end only on a change
            // from startPlay to stopPlay; repeating the same status sends nothing.
            if (shouldStartMining(status)) {
                BluetoothContext.getInstance().getRemoteController().sendPacket(MiningPacketUtils.createTimingStartPacket());
                lastPacket = MiningPacketUtils.createTimingStartPacket();
            } else if (shouldStopMining(status)) {
                BluetoothContext.getInstance().getRemoteController().sendPacket(MiningPacketUtils.createTimingEndPacket());
                lastPacket = MiningPacketUtils.createTimingEndPacket();
            }

            // The status is stored even when no packet was sent, for example while the local
            // controller is disconnected, so that transition is not retried later.
            this.status = status;
        }catch (Exception e){
        }
    }

    public synchronized void stopMining() {
        // Sends the any-timing-end packet only if the last recorded packet was a timing start, but
        // resets status regardless.
        if (lastPacket != null && lastPacket.getAction() == Packet.Action.timingStart) {
            BluetoothContext.getInstance().getRemoteController().sendPacket(MiningPacketUtils.createAnyTimingEndPacket());
        }
        this.status = Status.stopPlay;
    }

    private synchronized boolean shouldStartMining(Status status) {
        return DeviceCertifiedUtil.isMineableDedive && this.status == Status.stopPlay && status == Status.startPlay && BluetoothContext.getInstance().getLocalController().isConnected();
    }

    private boolean shouldStopMining(Status status) {
        return DeviceCertifiedUtil.isMineableDedive && this.status == Status.startPlay && status == Status.stopPlay && BluetoothContext.getInstance().getLocalController().isConnected();
    }
}
