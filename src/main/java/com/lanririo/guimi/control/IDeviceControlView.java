/*
 * Lists what the device-control presenter needs from its screen: permission checks and requests,
 * receiver registration, and setters for track name, artist, position, total length and play
 * state.
 */
package com.lanririo.guimi.control;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public interface IDeviceControlView {
    boolean hasPerimission(String perimission);


    void registerReceiver(BroadcastReceiver stopLoveSelfReceiver,
                          IntentFilter filter);

    void requestPerimissionToReadLocalFile();


    /**
     * Every presenter call passes 1 as playState while playing and 0 otherwise.
     */
    void setMusicInitInfo(String musicName, String musicArtist, int musicPosition, int musicTotalProgress, int playState);

    void setMusicInfo(String musicName, String musicArtist, int musicPosition, int musicTotalProgress, int playState);

    void setToast();

    void setMusicCurrentProgress(int currentPosition, int totalPosition);

    void setMusicTrackStatus(int status, int state);

    void setMusicStop();

    void showToast(String msg);

    void requestWebViewFocus();

    void requestPerimissionAudio();

}
