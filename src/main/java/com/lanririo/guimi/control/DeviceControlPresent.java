/*
 * Connects a device-control screen to the music player service and to the Bluetooth toy. It starts
 * PlayerService with intent actions, listens to the player engine to refresh the view, and sends
 * control or stop packets for the vibration and sensor modes. The shared currentMode field records
 * whether music, vibration or sensor is running, and prepareMode uses it to stop the old mode
 * before a new one starts. The sendToDevice flag links sendServiceAction, prepareMode and the
 * listener's onTrackPause, so that leaving music does not send an extra stop packet. start
 * registers the stop broadcast receiver and, on most paths, attaches playerListener, through which
 * the engine reports back.
 */
package com.lanririo.guimi.control;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.dao.LocalMusicDao;
import com.lanririo.guimi.event.SelfModelChangeEvent;
import com.lanririo.guimi.media.FFTDataSample;
import com.lanririo.guimi.media.MusicPacketCache;
import com.lanririo.guimi.media.core.PlayerEngineListener;
import com.lanririo.guimi.media.model.Playlist;
import com.lanririo.guimi.media.model.PlaylistEntry;
import com.lanririo.guimi.receiver.StopLoveSelfReceiver;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.service.PlayerService;
import com.lanririo.guimi.ui.fragments.MakeLoveSelfNewFragment;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.util.SingleMachineTimerUtil;
import com.lanririo.guimi.util.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Presenter for one IDeviceControlView: the view calls its public methods, and every result,
 * including permission requests and receiver registration, goes back through that view.
 */
public class DeviceControlPresent implements IDeviceControlPresent {
    private IDeviceControlView view;

    public DeviceControlPresent(IDeviceControlView view) {
        this.view = view;

    }

    public void start() {
        attachPlayer();
    }

    /**
     * There are three paths. With no engine and read permission granted, the local library is
     * loaded. With no engine and no permission, permission is requested on Android 6.0 and later.
     * In both of those cases the listener is still attached. An engine with no current entry shows
     * the welcome text and returns before the listener is attached.
     */
    private void attachPlayer() {
        // Strength 2 (gentle) is the same value visualizer mode 0 uses.
        FFTDataSample.setMode(2);
        // A new receiver object is created and registered on every call of start.
        registerStopReceiver();
        if (PlayerService.playerEngine == null) {
            if (view.hasPerimission("android.permission.READ_EXTERNAL_STORAGE")) {
                loadLocalMusic();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    view.requestPerimissionToReadLocalFile();
                }
            }
        } else {
            if (PlayerService.playerEngine != null
                    && PlayerService.playerEngine.getCurrentEntry() == null) {
                view.setMusicInitInfo(GuimiApplication.getInstance().getString(
                        R.string.player_welcome_to_my_music), "", 0, 0, 0);
                return;
            }
        }
        // Reached on every path except the early return above; from here PlayerService reports
        // track events to playerListener.
        PlayerService.setPlayerEngineListener(playerListener);
    }

    /**
     * Queries tracks through the content resolver. The callback shows the welcome text when
     * nothing was found. Otherwise it hands the whole playlist to PlayerService with the PLAY_LIST
     * action.
     */
    public void loadLocalMusic() {
        LocalMusicDao.queryTracks(
                GuimiApplication.getInstance().getContentResolver(),
                new LocalMusicDao.QueryTrackCallback() {
                    @Override
                    public void complete(Playlist list) {
                        if (list == null || list.isEmpty()) {
                            view.setMusicInitInfo(GuimiApplication.getInstance().getString(
                                    R.string.player_welcome_to_my_music), "", 0, 0, 0);
                        } else {
                            Intent intent = new Intent(GuimiApplication.getInstance(),
                                    PlayerService.class);
                            intent.putExtra("com.lanririo.guimi.PlayerService.EXTRA_PLAY_LIST", list);
                            intent.setAction("com.lanririo.guimi.PlayerService.PLAY_LIST");
                            GuimiApplication.getInstance().startService(intent);

                            // Calls the listener directly so the first entry's title, artist and
                            // duration show before the service reports anything; the play state
                            // comes from PlayerService.isPlaying at this moment.
                            playerListener.onTrackChanged(list.getEntry(0));
                        }
                    }
                });
    }

    public void setVisualizerMode(int mode) {
        // Mode 0 drives the toy at strength 2 (gentle), any other value at 8 (full).
        if(mode == 0) {
            FFTDataSample.setMode(2);
        }else {
            FFTDataSample.setMode(8);
        }
    }

    /**
     * A value outside 0 to 2 leaves playbackMode unchanged but still sends MODE_CHANGE, which
     * through sendServiceAction can also stop a running vibration or sensor mode.
     */
    public void setPlaybackMode(int mode) {
        switch (mode) {
            case 0:
                PlayerService.playbackMode = Playlist.PlaylistPlaybackMode.NORMAL;
                break;
            case 1:
                PlayerService.playbackMode = Playlist.PlaylistPlaybackMode.SHUFFLE;
                break;
            case 2:
                PlayerService.playbackMode = Playlist.PlaylistPlaybackMode.SINGLE;
                break;
        }
        sendServiceAction("com.lanririo.guimi.PlayerService.MODE_CHANGE");
    }

    /**
     * Without record-audio permission it asks for it and returns on Android 6.0 and later; below
     * that it goes on without the permission. The body is skipped when Utils.isFastDoubleClick
     * returns true.
     */
    public void playAudioMode() {
        if (!view.hasPerimission("android.permission.RECORD_AUDIO")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                view.requestPerimissionAudio();
                return;
            }
        }
        if (!Utils.isFastDoubleClick()) {
            // Drops the packet kept for the vibration or sensor mode before music takes over.
            MakeLoveSelfNewFragment.currentPacket = null;
            view.setToast();
            // Event value 0 stands for music here, while startVibration posts 1 and startSensor
            // posts 2.
            EventBus.getDefault().post(new SelfModelChangeEvent(0));
            sendServiceAction("com.lanririo.guimi.PlayerService.PLAY");
            // This is set after sendServiceAction, so its prepareMode(1) still sees a running
            // vibration or sensor mode and stops it.
            currentMode = 1;
            // Undoes the paused flag that pauseMusic sets.
            MusicPacketCache.getInstance().setPaused(false);
        }
    }

    /**
     * currentMode goes to 0 before PAUSE is sent, so the prepareMode(1) inside sendServiceAction
     * finds no running mode and stops nothing. Queued music packets are then dropped.
     */
    public void pauseMusic() {
        currentMode = 0;

        sendServiceAction("com.lanririo.guimi.PlayerService.PAUSE");
        MusicPacketCache.getInstance().getPackets().clear();
        MusicPacketCache.getInstance().setPaused(true);
    }

    /**
     * Like every action sent through sendServiceAction, this can stop a running vibration or
     * sensor mode first, but it leaves currentMode unchanged.
     */
    public void playPrevious() {
        sendServiceAction("com.lanririo.guimi.PlayerService.PREV");
    }

    public void playNext() {
        sendServiceAction("com.lanririo.guimi.PlayerService.NEXT");
    }

    /**
     * Calls prepareMode(1) itself because it builds its intent directly instead of using
     * sendServiceAction. The progress is multiplied by 1000, the inverse of the division in
     * trackDuration; for example 42 is sent as 42000.
     */
    public void seekTo(int progress) {
        prepareMode(1);
        view.setToast();
        EventBus.getDefault().post(new SelfModelChangeEvent(0));
        MakeLoveSelfNewFragment.currentPacket = null;
        Intent intent = new Intent(GuimiApplication.getInstance(), PlayerService.class);
        intent.setAction("com.lanririo.guimi.PlayerService.PROGRESS");
        intent.putExtra("com.lanririo.guimi.PlayerService.EXTRA_PROGRESS", progress * 1000);
        GuimiApplication.getInstance().startService(intent);
    }

    /**
     * 0 means no mode. It is set to 1 by playAudioMode, 2 by startVibration and 3 by startSensor
     * with type 1, and back to 0 by pauseMusic and stopMode.
     */
    private int currentMode = 0;

    // Modes: 1 music, 2 vibration, 3 sensor. Switching to another mode stops the running one.
    void prepareMode(int mode) {
        // When music gives way to vibration or sensor, sendToDevice is cleared. The pause that
        // stopMode then triggers does not re-enter prepareMode through sendServiceAction, and
        // onTrackPause sends no stop packet over the new mode's packet, then sets it back to
        // true. Any other call sets it back to true too.
        if (currentMode == 1 && mode != 1) {
            sendToDevice = false;
        } else {
            sendToDevice = true;
        }
        // With nothing running there is nothing to stop. Asking for the mode already running, such
        // as 2 while 2 runs, stops nothing either, and a value outside 1 to 3 matches no case.
        if (currentMode != 0) {
            switch (mode) {
                case 1: {
                    if (currentMode == 2 || currentMode == 3) {
                        stopMode();
                    }
                }
                break;
                case 2: {
                    if (currentMode == 1 || currentMode == 3) {
                        stopMode();
                    }
                }
                break;
                case 3: {
                    if (currentMode == 1 || currentMode == 2) {
                        stopMode();
                    }
                }
                break;
            }

        }
    }

    /**
     * prepareMode(2) runs before the control packet goes out, because stopMode sends a stop packet
     * and clears currentPacket. The dispatched packet is kept in
     * MakeLoveSelfNewFragment.currentPacket, and currentMode is set last.
     */
    public void startVibration(int freq) {
        prepareMode(2);
        view.setToast();
        EventBus.getDefault().post(new SelfModelChangeEvent(1));
        startTimer();
        CrlPacket packet = BluetoothContext
                .createControlPacketWithValue(
                        CrlPacket.Model.custom_standard_avibration, freq);
        BluetoothContext.getInstance().dispatchPacket(packet);
        MakeLoveSelfNewFragment.currentPacket = packet;
        currentMode = 2;
    }

    /**
     * Type 1 sends a first sensor packet at once and, 100 ms later, a second one, starting the
     * timer only then. Any other type calls stopMode, so no mode is left running.
     */
    public void startSensor(int type) {
        prepareMode(3);
        EventBus.getDefault().post(new SelfModelChangeEvent(2));
        if (type == 1) {
            currentMode = 3;
            CrlPacket packet =
                    BluetoothContext.createControlPacket(CrlPacket.Model.aiai_self_senor);
            BluetoothContext.getInstance().dispatchPacket(packet);
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CrlPacket packet =
                            BluetoothContext.createControlPacket(CrlPacket.Model.aiai_senor);
                    BluetoothContext.getInstance().dispatchPacket(packet);
                    // Stores a newly created packet of the same model rather than the instance
                    // just dispatched.
                    MakeLoveSelfNewFragment.currentPacket = BluetoothContext.createControlPacket(CrlPacket.Model.aiai_senor);
                    SingleMachineTimerUtil.getInstance().updatePlayStatus(SingleMachineTimerUtil.Status.startPlay);
                }
            }, 100);

        } else {
            stopMode();
        }
    }

    /**
     * Music counts as running when the service reports playing or currentMode is 1. In that case
     * pauseMusic sends PAUSE, and onTrackPause sends the stop packet when sendToDevice allows it.
     * Otherwise the stop packet and timer stop happen here. Either way currentMode ends at 0.
     */
    public void stopMode() {
        if (PlayerService.isPlaying || currentMode == 1) {
            pauseMusic();
        } else {
            BluetoothContext.getInstance().dispatchPacket(BluetoothContext.createStopPacket());
            stopTimer();
            MakeLoveSelfNewFragment.currentPacket = null;
        }
        currentMode = 0;
    }

    /**
     * This is true except while prepareMode is switching away from music, until the pause it
     * causes is reported.
     */
    private boolean sendToDevice = true;

    /**
     * Only startVibration calls this; the sensor path updates the same timer after its delay, and
     * no music path starts it, though several of them stop it.
     */
    private void startTimer() {
        SingleMachineTimerUtil.getInstance().updatePlayStatus(SingleMachineTimerUtil.Status.startPlay);

    }

    private void stopTimer() {
        SingleMachineTimerUtil.getInstance().updatePlayStatus(SingleMachineTimerUtil.Status.stopPlay);
    }

    /**
     * Each action reaches PlayerService as a started-service intent with no extras. When
     * sendToDevice is true, prepareMode(1) runs first so a running vibration or sensor mode is
     * stopped before music control.
     */
    private void sendServiceAction(String action) {
        if (sendToDevice) {
            prepareMode(1);
        }
        Intent intent = new Intent(GuimiApplication.getInstance(), PlayerService.class);
        intent.setAction(action);
        GuimiApplication.getInstance().startService(intent);
    }

    /**
     * Engine callbacks. Most of them read the current entry from PlayerService.playerEngine, and
     * they share trackDuration, which only onTrackChanged sets.
     */
    private PlayerEngineListener playerListener = new PlayerEngineListener() {
        @Override
        public void onTrackChanged(PlaylistEntry entry) {
            LogUtils.debug("sss", "PlayerEngineListener onTrackChanged：" + entry.getTrack().getName());
            view.requestWebViewFocus();
            // The track duration divided by 1000; for example 215000 becomes 215, and the later
            // progress, start, stop and pause callbacks reuse this value.
            trackDuration = entry.getTrack().getDuration() / 1000;
            // Both view setters get the same values, with position 0 and play state 1 while
            // playing, 0 otherwise.
            view.setMusicInfo(entry.getTrack().getName(), entry.getAlbum().getArtistName(), 0,
                    trackDuration, PlayerService.isPlaying ? 1 : 0);
            view.setMusicInitInfo(entry.getTrack().getName(), entry.getAlbum().getArtistName(), 0,
                    trackDuration, PlayerService.isPlaying ? 1 : 0);

        }

        @Override
        public void onTrackProgress(int progress) {
            LogUtils.debug("sss", "PlayerEngineListener onTrackProgress");
            view.setMusicCurrentProgress(progress, trackDuration);
        }

        @Override
        public void onTrackBuffering(int percent) {
        }

        @Override
        public void onTrackStop() {
            LogUtils.debug("sss", "PlayerEngineListener onTrackStop");
            BluetoothContext.getInstance().dispatchPacket(BluetoothContext.createStopPacket());
            stopTimer();
            view.setMusicStop();
            // Requires a current entry after a stop; the view keeps its title with position 0 and
            // state 0.
            PlaylistEntry entry = PlayerService.playerEngine.getCurrentEntry();
            view.setMusicInfo(entry.getTrack().getName(), entry.getAlbum().getArtistName(), 0,
                    trackDuration, 0);
            view.setMusicInitInfo(entry.getTrack().getName(), entry.getAlbum().getArtistName(), 0,
                    trackDuration, 0);
        }

        @Override
        public boolean onTrackStart() {

            LogUtils.debug("sss", "PlayerEngineListener onTrackStart");
            PlaylistEntry entry = PlayerService.playerEngine.getCurrentEntry();
            view.setMusicInfo(entry.getTrack().getName(), entry.getAlbum().getArtistName(), PlayerService.getCurrentPosition(),
                    trackDuration, 1);
            view.setMusicInitInfo(entry.getTrack().getName(), entry.getAlbum().getArtistName(),
                    PlayerService.getCurrentPosition(), trackDuration, 1);
            return true;
        }

        @Override
        public void onTrackPause() {
            LogUtils.debug("sss", "PlayerEngineListener onTrackPause");
            // This is false only while prepareMode is replacing music with another mode; the
            // pause that switch causes ends it. onTrackStop and onTrackStreamError send the stop
            // packet regardless.
            if (sendToDevice) {
                BluetoothContext.getInstance().dispatchPacket(BluetoothContext.createStopPacket());
            }
            sendToDevice = true;
            stopTimer();
            PlaylistEntry entry = PlayerService.playerEngine.getCurrentEntry();
            // A position past trackDuration, such as 216 against 215, leaves the view as it was,
            // though the stop packet and timer have already been handled.
            if (PlayerService.getCurrentPosition() > trackDuration) {
                return;
            }
            view.setMusicInfo(entry.getTrack().getName(), entry.getAlbum().getArtistName(),
                    PlayerService.getCurrentPosition(), trackDuration, 0);
            view.setMusicInitInfo(entry.getTrack().getName(), entry.getAlbum().getArtistName(),
                    PlayerService.getCurrentPosition(), trackDuration, 0);
        }

        // Does not read the current entry; it shows the playback error text and resets the track
        // status to zeros.
        @Override
        public void onTrackStreamError() {
            LogUtils.debug("sss", "PlayerEngineListener onTrackStreamError");
            BluetoothContext.getInstance().dispatchPacket(BluetoothContext.createStopPacket());
            stopTimer();
            view.showToast(GuimiApplication.getInstance()
                    .getString(R.string.player_playback_error));
            view.setMusicTrackStatus(0,
                    0);
        }
    };

    /**
     * 0 until the first onTrackChanged.
     */
    int trackDuration = 0;

    /**
     * Acts only while the service reports playing. Vibration and sensor modes are not stopped
     * here, and currentMode is left unchanged.
     */
    private void onStopLoveSelf() {
        if (PlayerService.isPlaying) {
            sendServiceAction("com.lanririo.guimi.PlayerService.PAUSE");
            MusicPacketCache.getInstance().getPackets().clear();
            MusicPacketCache.getInstance().setPaused(true);
            stopTimer();
        }
    }

    StopLoveSelfReceiver stopLoveSelfReceiver;

    /**
     * Routes the stoploveself broadcast action to onStopLoveSelf; registration goes through the
     * view, and the receiver is kept in stopLoveSelfReceiver.
     */
    private void registerStopReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanririo.guimi.stoploveself");
        stopLoveSelfReceiver = new StopLoveSelfReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onStopLoveSelf();
            }
        };
        view.registerReceiver(stopLoveSelfReceiver, filter);
    }
}
