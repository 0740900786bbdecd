package com.lanririo.guimi.media;

import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.remote.model.CrlPacket;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Takes the sensor bytes the toy notifies (LocalBluetoothController) off the Bluetooth callback
 * thread. During a remote session each value goes to the peer as an aiai_send_interact_senor
 * control packet (command = the value, channel = the sensor), so the peer's toy can follow it;
 * dispatchPacket routes that model to the remote side only. Outside a session the toy runs its
 * sensor mode by itself and the values are not forwarded.
 */
public class AsyncSenorHandler {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "sensor-handler");
            thread.setDaemon(true);
            return thread;
        }
    });

    public void handle(final int channel, final byte value) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                forward(channel, value);
            }
        });
    }

    void forward(int channel, byte value) {
        BluetoothContext context = BluetoothContext.getInstance();
        if (!context.isRemoteControlling()) {
            return;
        }
        CrlPacket packet = BluetoothContext.createControlPacket(CrlPacket.Model.aiai_send_interact_senor);
        packet.setCommand(value);
        packet.setChannel(channel);
        context.dispatchPacket(packet);
    }
}
