/*
 * Intents reach onStartCommand, which picks a branch by action and drives the engine that onCreate
 * built and stored in the static playerEngine. The engine reports back through engineListener,
 * which sets the static isPlaying, attaches the Visualizer on progress ticks while playing and
 * releases it on pause, stop, stream error or track change, then passes each callback on to the
 * page listener when one is set. Pages read the static fields directly. playerEngine is null
 * before onCreate and after onDestroy, which is why getCurrentPosition checks it.
 */
package com.lanririo.guimi.service;

import android.app.Service;
import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.os.IBinder;

import com.lanririo.guimi.media.FFTDataSample;
import com.lanririo.guimi.media.core.PlayerEngine;
import com.lanririo.guimi.media.core.PlayerEngineImpl;
import com.lanririo.guimi.media.core.PlayerEngineListener;
import com.lanririo.guimi.media.model.Playlist;
import com.lanririo.guimi.media.model.PlaylistEntry;

/**
 * Screen-less music player driven by intents (actions and extras below). It owns the engine, keeps
 * the playing state for the pages, forwards the engine's callbacks to the page's listener and, while
 * playing, feeds the music's FFT to the toy (FFTDataSample).
 */
public class PlayerService extends Service {
    static final String PREFIX = "com.lanririo.guimi.PlayerService.";
    public static final String ACTION_PLAY_LIST = PREFIX + "PLAY_LIST";
    public static final String ACTION_PLAY = PREFIX + "PLAY";
    public static final String ACTION_PAUSE = PREFIX + "PAUSE";
    public static final String ACTION_PREV = PREFIX + "PREV";
    public static final String ACTION_NEXT = PREFIX + "NEXT";
    public static final String ACTION_MODE_CHANGE = PREFIX + "MODE_CHANGE";
    public static final String ACTION_PROGRESS = PREFIX + "PROGRESS";
    public static final String EXTRA_PLAY_LIST = PREFIX + "EXTRA_PLAY_LIST";
    /** milliseconds */
    public static final String EXTRA_PROGRESS = PREFIX + "EXTRA_PROGRESS";

    /**
     * Set in onCreate and cleared in onDestroy; code outside the service must allow for null here.
     */
    public static PlayerEngine playerEngine;
    /**
     * Null when the last list sent was empty; onDestroy does not clear it, so it can outlive the
     * service.
     */
    public static Playlist currentPlaylist;
    /**
     * Written by the engine callbacks and read by other classes without a lock, so it is volatile.
     */
    public static volatile boolean isPlaying;
    public static Playlist.PlaylistPlaybackMode playbackMode = Playlist.PlaylistPlaybackMode.NORMAL;
    /**
     * Only one page listener at a time: setting a new one replaces the old. When it is null,
     * callbacks only update the service's own state.
     */
    private static PlayerEngineListener pageListener;
    /**
     * At most one capture at a time. It is created lazily in attachVisualizer and nulled whenever
     * it is released.
     */
    private Visualizer visualizer;

    public static void setPlayerEngineListener(PlayerEngineListener listener) {
        pageListener = listener;
    }

    /** seconds into the current track */
    public static int getCurrentPosition() {
        return playerEngine == null ? 0 : playerEngine.getPosition();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PlayerEngineImpl engine = new PlayerEngineImpl();
        engine.setListener(engineListener);
        playerEngine = engine;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no branch, so the call does nothing.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY_LIST.equals(action)) {
            Playlist list = (Playlist) intent.getSerializableExtra(EXTRA_PLAY_LIST);
            if (list != null) {
                // The list takes the service's current mode before the engine sees it, so a new
                // list keeps the mode chosen earlier.
                list.setPlaybackMode(playbackMode);
                // An empty list still goes to the engine, but currentPlaylist becomes null, and
                // ACTION_MODE_CHANGE is then ignored.
                currentPlaylist = list.isEmpty() ? null : list;
                playerEngine.setPlaylist(list);
            }
        } else if (ACTION_PLAY.equals(action)) {
            playerEngine.play();
            // The hasExtra check lets a plain PLAY resume where it paused instead of seeking to 0.
            // For example, resuming at 1:30 takes an extra of 90000 (milliseconds).
            if (intent.hasExtra(EXTRA_PROGRESS)) {
                playerEngine.seekTo(intent.getIntExtra(EXTRA_PROGRESS, 0));
            }
        } else if (ACTION_PAUSE.equals(action)) {
            playerEngine.pause();
        } else if (ACTION_PREV.equals(action)) {
            playerEngine.previous();
        } else if (ACTION_NEXT.equals(action)) {
            playerEngine.next();
        } else if (ACTION_MODE_CHANGE.equals(action)) {
            // The intent carries no mode, so the engine gets whatever the static playbackMode
            // holds when the action arrives.
            if (currentPlaylist != null) {
                playerEngine.setPlaybackMode(playbackMode);
            }
        } else if (ACTION_PROGRESS.equals(action)) {
            // A missing extra defaults to 0, so the track restarts from the beginning; playback
            // then starts if it was not running.
            playerEngine.seekTo(intent.getIntExtra(EXTRA_PROGRESS, 0));
            if (!isPlaying) {
                playerEngine.play();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The engine is stopped and the Visualizer freed before the field is nulled; after that,
        // getCurrentPosition returns 0.
        playerEngine.stop();
        releaseVisualizer();
        playerEngine = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void attachVisualizer() {
        // The cast relies on onCreate having stored a PlayerEngineImpl in the public static field.
        int session = ((PlayerEngineImpl) playerEngine).getAudioSessionId();
        // A session id of 0 means there is no audio session yet. An existing Visualizer is kept,
        // so repeated progress ticks cost only this check.
        if (visualizer != null || session == 0) {
            return;
        }
        try {
            visualizer = new Visualizer(session);
            // Uses the smallest capture size the device allows, which keeps each FFT array short.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                    FFTDataSample.onFftData(fft);
                }
            }, Visualizer.getMaxCaptureRate() / 2, false, true);
            visualizer.setEnabled(true);
        } catch (RuntimeException e) {
            // no audio effect on this device: the music plays without driving the toy
            visualizer = null;
        }
    }

    private void releaseVisualizer() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    private final PlayerEngineListener engineListener = new PlayerEngineListener() {
        @Override
        public void onTrackChanged(PlaylistEntry entry) {
            releaseVisualizer(); // the next track plays in a new audio session
            if (pageListener != null) pageListener.onTrackChanged(entry);
        }

        @Override
        public void onTrackProgress(int seconds) {
            // Each tick while playing tries to attach again, so capture starts as soon as the
            // session id is non-zero, including after a track change released it.
            if (isPlaying) attachVisualizer();
            if (pageListener != null) pageListener.onTrackProgress(seconds);
        }

        @Override
        public void onTrackBuffering(int percent) {
            if (pageListener != null) pageListener.onTrackBuffering(percent);
        }

        @Override
        public void onTrackStop() {
            isPlaying = false;
            releaseVisualizer();
            if (pageListener != null) pageListener.onTrackStop();
        }

        @Override
        public boolean onTrackStart() {
            // nothing to play without a track; the page is asked only when there is one
            isPlaying = playerEngine.getCurrentEntry() != null && (pageListener == null || pageListener.onTrackStart());
            // Tells the engine whether to start. A missing listener counts as consent, so without
            // a page it starts whenever there is an entry.
            return isPlaying;
        }

        @Override
        public void onTrackPause() {
            isPlaying = false;
            releaseVisualizer();
            if (pageListener != null) pageListener.onTrackPause();
        }

        @Override
        public void onTrackStreamError() {
            isPlaying = false;
            releaseVisualizer();
            if (pageListener != null) pageListener.onTrackStreamError();
        }
    };
}
