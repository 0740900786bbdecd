/*
 * Declares the controls for a playlist-driven audio player: play, pause, stop, seeking, stepping
 * to the next, previous or an indexed entry, a listener for track events, and access to the
 * playlist and its playback mode.
 */
package com.lanririo.guimi.media.core;

import com.lanririo.guimi.media.model.Playlist;
import com.lanririo.guimi.media.model.PlaylistEntry;

public interface PlayerEngine {
    // player state
    void stop();

    void play();

    boolean isPlaying();

    void pause();

    void seekTo(int millis);

    int getPosition();

    void fastForward(int seconds);

    void rewind(int seconds);

    // playlist navigation
    void next();

    void previous();

    void playAt(int index);

    // other
    void setListener(PlayerEngineListener listener);

    void setPlaylist(Playlist playlist);

    Playlist getPlaylist();

    PlaylistEntry getCurrentEntry();

    void setPlaybackMode(Playlist.PlaylistPlaybackMode playbackMode);

    Playlist.PlaylistPlaybackMode getPlaybackMode();
}
