/*
 * Music player panel for the chat screen. It inflates its layout and sends playback button presses
 * and seek-bar gestures to PlayerService as Intent actions. It redraws itself from the
 * PlayerEngineListener callbacks, after registering through PlayerService.setPlayerEngineListener.
 * Play state is read from PlayerService's static fields, not kept here. Playback also drives a
 * Bluetooth device: starting play first sends a stop packet, and the stop and pause callbacks send
 * stop packets unless stop() has set skipNextStopSignal. A looping rotation on the waiting holder
 * view follows the play state.
 */
package com.lanririo.guimi.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.event.InteractionModelChangeEvent;
import com.lanririo.guimi.media.FFTDataSample;
import com.lanririo.guimi.media.MusicPacketCache;
import com.lanririo.guimi.media.core.PlayerEngineListener;
import com.lanririo.guimi.media.model.Playlist;
import com.lanririo.guimi.media.model.PlaylistEntry;
import com.lanririo.guimi.media.util.Helper;
import com.lanririo.guimi.receiver.StopLoveSelfReceiver;
import com.lanririo.guimi.service.PlayerService;
import com.lanririo.guimi.ui.ChatActivity;
import com.lanririo.guimi.ui.LocalSongActivity;
import com.lanririo.guimi.util.SdkUtils;
import com.lanririo.guimi.util.Utils;

import org.greenrobot.eventbus.EventBus;

public class InteractPlayerView extends RelativeLayout implements View.OnClickListener, PlayerEngineListener {
    private TextView easeModeButton, rousedModeButton;
    private ImageButton toSongButton, playerModeButton;
    private ImageView playPauseImage, nextImage, prevImage;
    private TextView currTimeText, totalTimeText, nameText, authorText;
    private SeekBar seekBar;
    private View waitingHolderView;
    /**
     * Built in initAnimation and rebuilt by startAnimator if null; stopAnimator pauses it on
     * KitKat and later and cancels it on older releases.
     */
    private ObjectAnimator rotationAnimator;
    /**
     * Set only through setmActivity; stop() does nothing while it is null and uses it as the
     * Context for its pause Intent.
     */
    private ChatActivity chatActivity;

    /**
     * Bound to the looper of the thread that builds the view; it carries the delayed second stop
     * packet from onTrackStop and onTrackPause, which onDetachedFromWindow drops only when the
     * device is not under remote control.
     */
    private Handler handler = new Handler();

    public InteractPlayerView(Context context) {
        super(context);
        init(context);
    }

    public InteractPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InteractPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Attached in onTrackStart and onTrackChanged and removed in onTrackStop, so a drag only
     * reaches the service while a track is loaded; the bar counts whole seconds, matching the max
     * set in onTrackChanged.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Playback stays paused for the whole drag and is restarted by onStopTrackingTouch.
            startPlayerService("com.lanririo.guimi.PlayerService.PAUSE");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Before resuming, it clears the chat's current device packet and posts interaction
            // model 0, as the play button does.
            ChatActivity.currentPacket = null;
            EventBus.getDefault().post (new InteractionModelChangeEvent(0));
            Intent serviceIntent = new Intent(getContext(), PlayerService.class);
            serviceIntent.setAction("com.lanririo.guimi.PlayerService.PLAY");
            // Seconds on the bar become milliseconds for the service: releasing at 90 sends 90000.
            serviceIntent.putExtra("com.lanririo.guimi.PlayerService.EXTRA_PROGRESS", seekBar.getProgress() * 1000);
            getContext().startService(serviceIntent);
            startAnimator();
        }
    };

    /**
     * Reads PlayerService's static flag; this view keeps no play state of its own.
     */
    public boolean isPlaying() {
        return PlayerService.isPlaying;
    }

    /**
     * initView must run first, because initEvent and initAnimation use the views it looks up.
     */
    private void init(Context context) {
        initView(context);
        initEvent();
        initAnimation();
        applyPermmison();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_interacion_player, this);
        easeModeButton = ((TextView) findViewById(R.id.btn_ease));
        authorText = ((TextView) findViewById(R.id.author));
        rousedModeButton = ((TextView) findViewById(R.id.btn_roused));
        toSongButton = ((ImageButton) findViewById(R.id.btn_to_song));
        playerModeButton = ((ImageButton) findViewById(R.id.btn_player_mode));
        playPauseImage = ((ImageView) findViewById(R.id.btn_player_play_pause));
        nextImage = ((ImageView) findViewById(R.id.btn_player_next));
        prevImage = ((ImageView) findViewById(R.id.btn_player_prev));
        currTimeText = ((TextView) findViewById(R.id.txt_curr_time));
        totalTimeText = ((TextView) findViewById(R.id.txt_total_time));
        nameText = ((TextView) findViewById(R.id.txt_name));
        waitingHolderView = findViewById(R.id.fl_waiting_holder);
        seekBar = ((SeekBar) findViewById(R.id.seek_bar));
        FFTDataSample.setMode( 2 );
        // Highlights the button of the sampler's mode, so the ease one after the reset above.
        if( FFTDataSample.getMode () == 2){
            easeModeButton.setBackgroundResource(R.drawable.round_player_mode);
            easeModeButton.setTextColor(Color.parseColor("#FFFFFF"));
            rousedModeButton.setTextColor(Color.parseColor("#907c89"));
        }else{
            rousedModeButton.setBackgroundResource(R.drawable.round_player_mode);
            rousedModeButton.setTextColor(Color.parseColor("#FFFFFF"));
            easeModeButton.setTextColor(Color.parseColor("#907c89"));
        }
        // Registered against the view's context when the view is inflated, and unregistered when
        // it is detached.
        registerStopLoveSelfReceiver();
        // Makes this view the service's engine listener, so the onTrack callbacks below update it.
        PlayerService.setPlayerEngineListener(this);
    }

    private void initEvent() {
        easeModeButton.setOnClickListener(this);
        rousedModeButton.setOnClickListener(this);
        toSongButton.setOnClickListener(this);
        playPauseImage.setOnClickListener(this);
        nextImage.setOnClickListener(this);
        prevImage.setOnClickListener(this);
        playerModeButton.setOnClickListener(this);
    }

    /**
     * One full turn every 8 s, at constant speed, repeating forever; it only starts when
     * startAnimator runs.
     */
    private void initAnimation(){
        rotationAnimator = ObjectAnimator.ofFloat(waitingHolderView, "rotation",
                new float[]{0.0F, 360.0F});
        rotationAnimator.setDuration(8000L);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    private void applyPermmison() {

    }

    @Override
    public void onClick(View v) {
        // Both mode branches set the sampler mode, move the highlight to the tapped button and
        // rewrite the labels of both buttons.
        if (v.getId() == R.id.btn_ease) {
            FFTDataSample.setMode( 2 );
            easeModeButton.setBackgroundResource(R.drawable.round_player_mode);
            rousedModeButton.setBackgroundResource(R.drawable.btn_music_mode_selector);
            easeModeButton.setTextColor(Color.parseColor("#FFFFFF"));
            rousedModeButton.setTextColor(Color.parseColor("#907c89"));
            rousedModeButton.setText("激昂模式");
            easeModeButton.setText("舒缓模式");
        } else if (v.getId() == R.id.btn_roused) {
            FFTDataSample.setMode( 8 );
            easeModeButton.setBackgroundResource(R.drawable.btn_music_mode_selector);
            rousedModeButton.setBackgroundResource(R.drawable.round_player_mode);
            rousedModeButton.setTextColor(Color.parseColor("#FFFFFF"));
            easeModeButton.setTextColor(Color.parseColor("#907c89"));
            rousedModeButton.setText("激昂模式");
            easeModeButton.setText("舒缓模式");
        } else if (v.getId() == R.id.btn_to_song) {
            Intent songIntent = new Intent();
            songIntent.setClass(getContext(), LocalSongActivity.class);
            getContext().startActivity(songIntent);
        } else if (v.getId() == R.id.btn_player_play_pause) {
            // Ignores a tap that comes too soon after the previous one, so a double tap cannot
            // pause and then resume at once.
            if(Utils.isFastDoubleClick()) return;
            // Every play or pause clears the chat's current device packet.
            ChatActivity.currentPacket = null;
            if (PlayerService.isPlaying) {
                // Pausing empties MusicPacketCache and marks it paused; the play branch clears
                // that flag again.
                startPlayerService("com.lanririo.guimi.PlayerService.PAUSE");
                stopAnimator();
                // 暂停
                MusicPacketCache.getInstance().getPackets().clear();
                MusicPacketCache.getInstance().setPaused( true );
            } else {
                // Before asking the service to play, it posts interaction model 0 and sends the
                // device a stop packet.
                EventBus.getDefault().post (new InteractionModelChangeEvent(0));
                BluetoothContext.getInstance().dispatchPacket(BluetoothContext.createStopPacket());
                startPlayerService("com.lanririo.guimi.PlayerService.PLAY");
                startAnimator();
                MusicPacketCache.getInstance().setPaused( false );
            }
        } else if (v.getId() == R.id.btn_player_next) {
            // Next and previous restart the rotation at once; the play/pause icon is left to the
            // track callbacks.
            startPlayerService("com.lanririo.guimi.PlayerService.NEXT");
            startAnimator();
        } else if (v.getId() == R.id.btn_player_prev) {
            startPlayerService("com.lanririo.guimi.PlayerService.PREV");
            startAnimator();
        } else if (v.getId() == R.id.btn_player_mode) {
            // Cycles SHUFFLE, SINGLE, REPEAT, then back to SHUFFLE, with NORMAL leading only into
            // SHUFFLE; any other value keeps the mode, but MODE_CHANGE is still sent. The static
            // field is written before the Intent goes out.
            switch (PlayerService.playbackMode) {
                case NORMAL:
                case REPEAT:
                    PlayerService.playbackMode = Playlist.PlaylistPlaybackMode.SHUFFLE;
                    playerModeButton.setImageResource(R.drawable.btn_playlist_mode_shuffle);
                    break;
                case SHUFFLE:
                    PlayerService.playbackMode = Playlist.PlaylistPlaybackMode.SINGLE;
                    playerModeButton.setImageResource(R.drawable.btn_playlist_mode_single);
                    break;
                case SINGLE:
                    PlayerService.playbackMode = Playlist.PlaylistPlaybackMode.REPEAT;
                    playerModeButton.setImageResource(R.drawable.btn_playlist_mode_repeat);
                    break;
            }
            startPlayerService("com.lanririo.guimi.PlayerService.MODE_CHANGE");
        }
    }

    /**
     * On KitKat and later, an animator that reports both running and paused resumes from its
     * angle. One that is not running starts again from 0 degrees. A null animator is built with
     * the same settings as initAnimation and started.
     */
    void startAnimator(){
        if(rotationAnimator == null){
            rotationAnimator = ObjectAnimator.ofFloat(waitingHolderView, "rotation",
                    new float[]{0.0F, 360.0F});
            rotationAnimator.setDuration(8000L);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotationAnimator.start();
        }else {
            if(rotationAnimator.isRunning()) {
                if (SdkUtils.hasKitKat()) {
                    if (rotationAnimator.isPaused())
                        rotationAnimator.resume();
                }
            }else {
                rotationAnimator.start();
            }
        }
    }

    /**
     * Does nothing unless the rotation is running. Pausing keeps the angle for startAnimator to
     * resume, while older releases cancel, so the next start begins at 0.
     */
    void stopAnimator(){
        if(rotationAnimator != null && rotationAnimator.isRunning()){
            if (SdkUtils.hasKitKat()) {
                rotationAnimator.pause();
            }else {
                rotationAnimator.cancel();
            }

        }
    }

    /**
     * Sends the bare action string, with no extras, to PlayerService through startService using
     * the view's Context.
     */
    private void startPlayerService(String action) {
        Intent playIntent = new Intent(getContext(), PlayerService.class);
        playIntent.setAction(action);
        getContext().startService(playIntent);
    }

    StopLoveSelfReceiver stopLoveSelfReceiver = new StopLoveSelfReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {

        }
    };

    private void registerStopLoveSelfReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanririo.guimi.stoploveself");
        getContext().registerReceiver(stopLoveSelfReceiver, filter);
    }

    public void setmActivity(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    /**
     * Shows the pause icon and spins only when the service has a playlist, but always re-attaches
     * the seek listener, then returns true.
     */
    @Override
    public boolean onTrackStart() {
        if(PlayerService.currentPlaylist != null) {
            playPauseImage.setImageResource(R.drawable.bg_button_player_pause_new);
            startAnimator();
        }
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        return true;
    }

    @Override
    public void onTrackChanged(PlaylistEntry playlistEntry) {
        // Fills the labels, resets the elapsed time and sizes the bar in whole seconds: a 245300
        // ms track gives 245, because integer division drops the fraction.
        nameText.setText(playlistEntry.getTrack().getName());
        authorText.setText(playlistEntry.getAlbum().getArtistName());
        currTimeText.setText(Helper.formatTime(0));
        int sec = playlistEntry.getTrack().getDuration() / 1000;
        totalTimeText.setText(Helper.formatTime(sec));
        seekBar.setMax(sec);
        // 判断audio管理器当前是哪种状态
        playPauseImage.setImageResource(PlayerService.isPlaying ? R.drawable.bg_button_player_pause_new : R.drawable.bg_button_player_play);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    @Override
    public void onTrackProgress(int progress) {
        // progress is in the same seconds as the bar's max and is written to both the label and
        // the bar.
        currTimeText.setText(Helper.formatTime(progress));
        seekBar.setProgress(progress);
    }

    @Override
    public void onTrackBuffering(int progress) {

    }

    @Override
    public void onTrackStop() {
        // Unless stop() asked for a skip, the device gets a stop packet now and a second one 100
        // ms later. A skipped callback only clears the flag, so one skip covers exactly one stop
        // or pause.
        if(!skipNextStopSignal) {
            Log.i("aaa", "远程模式音乐stop");
            BluetoothContext.getInstance().dispatchPacket(BluetoothContext.createStopPacket());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothContext.getInstance().dispatchPacket(BluetoothContext.createStopPacket());
                }
            }, 100);
        }else{
            skipNextStopSignal = false;
        }
        // Resets the controls to idle; with the seek listener detached, the bar cannot seek until
        // a track start or change attaches it again.
        playPauseImage.setImageResource(R.drawable.bg_button_player_play);
        seekBar.setOnSeekBarChangeListener(null);
        currTimeText.setText(Helper.formatTime(0));
        seekBar.setProgress( 0 );
        stopAnimator();
    }

    @Override
    public void onTrackPause() {
        // Same stop-packet handling as onTrackStop, but the bar keeps its listener and position.
        if(!skipNextStopSignal) {
            Log.i("aaa", "远程模式音乐pause");
            BluetoothContext.getInstance().dispatchPacket(BluetoothContext.createStopPacket());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothContext.getInstance().dispatchPacket(BluetoothContext.createStopPacket());
                }
            }, 100);
        }else{
            skipNextStopSignal = false;
        }
        playPauseImage.setImageResource(R.drawable.bg_button_player_play);
        stopAnimator();
    }

    @Override
    public void onTrackStreamError() {

    }

    // Set by stop() so the following stop/pause callback does not send the stop packet again
    boolean skipNextStopSignal = false;
    /**
     * Pauses playback for the activity; it needs setmActivity first and acts only while playing.
     * The flag it sets makes the next pause or stop callback skip its stop packets, and it empties
     * the packet cache and marks it paused, as the pause button does.
     */
    public void stop() {
        if(chatActivity == null){
            return;
        }
        if(PlayerService.isPlaying){

            skipNextStopSignal = true;

            Intent playIntent = new Intent(chatActivity, PlayerService.class);
            playIntent.setAction("com.lanririo.guimi.PlayerService.PAUSE");
            chatActivity.startService(playIntent);

            MusicPacketCache.getInstance().getPackets().clear();
            MusicPacketCache.getInstance().setPaused( true );
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only when the device is not under remote control does detaching pause playback, send a
        // stop packet and drop the pending delayed stop packets; under remote control nothing is
        // paused.
        if(!BluetoothContext.getInstance().isRemoteControlling()){
            if(PlayerService.isPlaying) {
                startPlayerService("com.lanririo.guimi.PlayerService.PAUSE");
                BluetoothContext.getInstance().dispatchPacket(BluetoothContext.createStopPacket());
            }
            if(handler != null) handler.removeCallbacksAndMessages(null);
        }
        // Runs on every detach, whatever the remote-control check above decided.
        getContext().unregisterReceiver(stopLoveSelfReceiver);
    }
}
