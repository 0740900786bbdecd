package com.lanririo.guimi.media.core;

import com.lanririo.guimi.media.model.PlaylistEntry;

/**
 * Callbacks of the player engine. onTrackStart may veto playback by returning false.
 */
public interface PlayerEngineListener {
    void onTrackChanged(PlaylistEntry entry);

    void onTrackProgress(int seconds);

    void onTrackBuffering(int percent);

    void onTrackStop();

    boolean onTrackStart();

    void onTrackPause();

    void onTrackStreamError();
}
