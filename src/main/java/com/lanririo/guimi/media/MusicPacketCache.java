/*
 * FFTDataSample.onFftData feeds each intensity to offer, which wraps it in an aiai_music control
 * packet and queues it. The first offer starts one daemon thread that drains the queue into
 * BluetoothContext.dispatchPacket. paused starts true, so setPaused(false) must come first or
 * nothing is ever queued.
 */
package com.lanririo.guimi.media;

import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.remote.model.CrlPacket;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Music intensity packets waiting for the toy. A sender thread hands them on one at a time, at
 * most one per SEND_INTERVAL_MS; while paused nothing is queued.
 */
public class MusicPacketCache {
    static final long SEND_INTERVAL_MS = 100;
    /**
     * With one packet per 100 ms a full queue lags about two seconds behind the music.
     */
    static final int MAX_PACKETS = 20;

    private static final MusicPacketCache INSTANCE = new MusicPacketCache();

    private final LinkedBlockingQueue<CrlPacket> packets = new LinkedBlockingQueue<>(MAX_PACKETS);
    private volatile boolean paused = true;
    private Thread sender;

    public static MusicPacketCache getInstance() {
        return INSTANCE;
    }

    public LinkedBlockingQueue<CrlPacket> getPackets() {
        return packets;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public synchronized void offer(byte intensity) {
        if (paused) {
            return;
        }
        CrlPacket packet = BluetoothContext.createControlPacket(CrlPacket.Model.aiai_music);
        packet.setCommand(intensity);
        // When full the oldest packet is dropped for the newest, so the toy follows the current
        // music rather than a stale backlog.
        if (!packets.offer(packet)) {
            packets.poll();
            packets.offer(packet);
        }
        // Checked under the lock so only one sender runs; drain clears it on interrupt so a later
        // offer starts a new one.
        if (sender == null) {
            sender = new Thread(this::drain, "MusicPacketSender");
            sender.setDaemon(true);
            sender.start();
        }
    }

    private void drain() {
        try {
            while (true) {
                // A packet taken while paused is dropped, not put back.
                CrlPacket packet = packets.poll(1, TimeUnit.SECONDS);
                if (packet != null && !paused) {
                    BluetoothContext.getInstance().dispatchPacket(packet);
                    // Sleeping after each send caps the rate at ten packets a second.
                    Thread.sleep(SEND_INTERVAL_MS);
                }
            }
        } catch (InterruptedException e) {
            synchronized (this) {
                sender = null;
            }
        }
    }
}
