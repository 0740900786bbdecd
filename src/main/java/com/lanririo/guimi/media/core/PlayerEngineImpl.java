/*
 * Plays the selected entry of a Playlist through one MediaPlayer subclass at a time. play()
 * creates a player for the selected entry and prepares it asynchronously, and replaces it once the
 * selection has moved on. While preparation runs, it sets a pending start, and the prepared
 * callback acts on it by calling play() again. The completion callback chooses replay, stop or
 * next from the playback mode, and a Handler loop reports progress every second. Errors stop and
 * release the player, but the -1 error does so only after three failures within one second.
 */
package com.lanririo.guimi.media.core;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.media.model.Playlist;
import com.lanririo.guimi.media.model.PlaylistEntry;

import java.io.IOException;

public class PlayerEngineImpl implements PlayerEngine {
	// data
	private PlayerEngineListener listener;
	/**
	 * Null when no playlist was set or when the last one set was empty.
	 */
	private Playlist playlist = null; // current playlist
	@SuppressWarnings("unused")
	private Playlist previousPlaylist = null; // playlist previous playing

	// state
	private InternalMediaPlayer player; // player instance

	// position handling
	private Runnable progressRunnable = new Runnable() {
		// Reports whole seconds, e.g. 65300 ms gives 65. It reposts itself every second for as
		// long as a listener is set, even while there is no player.
		public void run() {
			if (listener != null) {
				if (player != null) {
					listener.onTrackProgress(player.getCurrentPosition() / 1000);
				}
				handler.postDelayed(this, 1000);
			}
		}
	};

	// error handling
	private long lastFailTime = 0;
	/**
	 * Used only by the -1 branch of the error listener, to count failures inside one second.
	 */
	private long failCount = 0;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this engine, so
     * progress ticks run on that thread.
     */
    private Handler handler = new Handler();

	/**
	 * A null argument throws from isEmpty. Replacing the playlist leaves the current player alone;
	 * play() releases it later because its entry differs from the new selection.
	 */
	public void setPlaylist(Playlist playlist) {
		if(!playlist.isEmpty()){
			this.previousPlaylist = this.playlist;
			this.playlist = playlist;
		}else{
			this.playlist = null;
		}
	}

	/**
	 * 停止音乐播放
	 */
	public void stop() {
		// Notifies onTrackStop even when no player existed.
		stopAndRelease();

		// notify
		if (listener != null) {
			listener.onTrackStop();
		}

	}

	/**
	 * 暂停音乐播放
	 */
	public void pause() {
		if (player != null) {
			// A preparing player has not started yet, so pause only clears the pending start that
			// onPrepared would act on.
			if (player.preparing) {
				// cancel auto play when track has finished preparing
				player.startPending = false;
			} else if (player.isPlaying()) {
				player.pause();

				// notify
				if (listener != null) {
					listener.onTrackPause();
				}
			}
		}
	}

	/**
	 * 播放音乐
	 */
	public void play() {
		// The listener is called without a null check, so setListener must come first. Returning
		// false cancels the whole call.
		boolean shouldStartPlaying = listener.onTrackStart();
		if (shouldStartPlaying && playlist != null) {

			// prepare track, if not already done
			if (player == null) {
				// prepare track and set start pending
				player = preparePlayer(playlist.getSelectedEntry());
			}

			// prepare the selected track again, if the player holds another one
			if (player != null) {
				// Reference comparison: a player built for another entry object is released and
				// replaced.
				if (player.entry != playlist.getSelectedEntry()) {
					// reset player
					stopAndRelease();

					// prepare track and set start pending
					player = preparePlayer(playlist.getSelectedEntry());
				}
			}

			// start player
			if (player != null) {
				if (!player.preparing) {
					if (!player.isPlaying()) {
						Log.i(GuimiApplication.TAG, "Player [playing] "
								+ player.entry.getTrack().getName());

						// start
                        handler.removeCallbacks(progressRunnable);
                        // Removing the callback first keeps a single progress loop across repeated
                        // play() calls. The first tick comes one second after the start.
                        handler.postDelayed(progressRunnable, 1000);
						player.start();
					}
				} else {
					// start pending, until finished seeking/buffering
					player.startPending = true;
					// onPrepared sees startPending and calls play() again, which then takes the
					// start branch.
					listener.onTrackProgress(0);
				}
			}
		}
	}

	/**
	 * 下一首音乐
	 */
	public void next() {
		if (playlist != null) {
			// The new selection no longer matches the player's entry, so play() prepares a new
			// player.
			playlist.selectNext();
			play();
		}
	}

	/**
	 * 上一首音乐
	 */
	public void previous() {
		if (playlist != null) {
			playlist.selectPrevious();
			play();
		}
	}

	/**
	 * 播放音乐
	 * 
	 * @param index
	 */
	public void playAt(int index) {
		// Unlike next and previous, this needs a playlist that is already set.
		playlist.select(index);
		play();
	}

	/**
	 * 停止
	 */
	private void stopAndRelease() {
		// release current
		if (player != null) {
			try {
				// stop() can throw IllegalStateException in some player states. Release and
				// nulling run regardless, so the next play() prepares afresh.
				player.stop();
			} catch (IllegalStateException e) {
				// ignore
			} finally {
				player.release();
				player = null;
			}
		}
	}

	/**
	 * InternalMediaPlayer continuous playlist playback
	 * 
	 */
	private class InternalMediaPlayer extends MediaPlayer {

		// data
		public PlaylistEntry entry;

		// state
		public boolean preparing = false;
		/**
		 * preparing is true from prepareAsync until onPrepared; startPending asks onPrepared to
		 * start playback.
		 */
		public boolean startPending = false;
	}

	/**
	 * Creates a player for the entry and starts preparing it asynchronously.
	 * @param entry
	 * @return the player, or null if it could not be set up
	 */
	private InternalMediaPlayer preparePlayer(PlaylistEntry entry) {
		// create player
		InternalMediaPlayer player = new InternalMediaPlayer();

		String urlString = entry.getTrack().getUrl();
		// An empty URL reports a stream error and the selected entry, stops the current player and
		// returns null, so play() skips its start steps.
		if(urlString.length() == 0){
			if (listener != null) {
				listener.onTrackStreamError();
				listener.onTrackChanged(playlist.getSelectedEntry());
			}
			stop();
			return null;
		}
		try {
            // prepare player; -1 marks a track bundled in the assets
			if(entry.getSourceType() == -1){
				// The URL is read as an asset path, and the descriptor's offset and length locate
				// the data.
				AssetFileDescriptor afd = GuimiApplication.getInstance().getApplicationContext().getAssets().openFd(urlString);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			}else{
				player.setDataSource(urlString);
			}

			// setup player
			player.entry = entry;
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// SINGLE replays: the finished player still holds the selected entry, so
					// play() simply starts it again.
					if (playlist.getPlaybackMode() == Playlist.PlaylistPlaybackMode.SINGLE) {
						play();
					} else if (playlist.isLastEntry() && playlist.getPlaybackMode() != Playlist.PlaylistPlaybackMode.REPEAT) {
						stop();
					} else {
						// Every other case, including the last entry under REPEAT, advances.
						next();
					}
				}
			});
			// Callbacks use this reference rather than the field, which may already point at a
			// newer player.
			final InternalMediaPlayer playerRef = player;
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					playerRef.preparing = false;

					// A player whose entry is no longer selected finishes preparing without
					// starting.
					if (playlist.getSelectedEntry() == playerRef.entry
							&& playerRef.startPending) {
						playerRef.startPending = false;
						play();
					}
				}
			});
			player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					if (listener != null) {
						listener.onTrackBuffering(percent);
					}
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Try to handle error
					Log.w(GuimiApplication.TAG,
							"PlayerEngineImpl fail, what (" + what
									+ ") extra (" + extra + ")");

					// Returning true marks the error as handled, so MediaPlayer does not call the
					// completion listener.
					if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
						if (listener != null) {
							listener.onTrackStreamError();
						}
						stop();

						return true;
					} else if (what == -1) {

						// The window counts from the first failure. For example, failures at 0,
						// 400 and 900 ms give counts 1, 2 and 3 and abort playback, while one at
						// 1500 ms resets the count to 1.
						long t = System.currentTimeMillis();
						if (t - lastFailTime > 1000) {
							// reset
							failCount = 1;
							lastFailTime = t;

							Log.w(GuimiApplication.TAG,
									"PlayerEngineImpl " + failCount
											+ " fail within FAIL_TIME_FRAME");
						} else {
							failCount++;
							if (failCount > 2) {
								Log.w(GuimiApplication.TAG,
										"PlayerEngineImpl too many fails, aborting playback");
								if (listener != null) {
									listener.onTrackStreamError();
								}

								stop();

								return true;
							}
						}
					}

					// do not call onCompletion
					return false;
				}
			});

			Log.i(GuimiApplication.TAG, "Player [buffering] "
					+ player.entry.getTrack().getName());

				// preparing is set before prepareAsync so that the play() that called this sees it
				// and sets startPending.
				player.preparing = true;
				player.prepareAsync();

			// notify
			if (listener != null) {
				listener.onTrackChanged(playlist.getSelectedEntry());
			}

			return player;

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public Playlist getPlaylist() {
		return playlist;
	}

	@Override
	public boolean isPlaying() {
		// Reports false while preparing, instead of querying the unprepared player.
		return player != null && !player.preparing ? player.isPlaying() : false;
	}

	@Override
	public PlaylistEntry getCurrentEntry() {
		return playlist == null ? null : playlist.getSelectedEntry();
	}

	@Override
	public void setListener(PlayerEngineListener listener) {
		this.listener = listener;
	}

	@Override
	public void setPlaybackMode(Playlist.PlaylistPlaybackMode playbackMode) {
		// Both playback-mode methods require a playlist to be set.
		playlist.setPlaybackMode(playbackMode);
	}

	@Override
	public Playlist.PlaylistPlaybackMode getPlaybackMode() {
		return playlist.getPlaybackMode();
	}

	/**
	 * 将播放精度移动到指定位置
	 * @param millis
	 */
	@Override
	public void seekTo(int millis) {
		if (player != null) {
			// Takes milliseconds, while getPosition returns seconds.
			player.seekTo(millis);
		}
	}

	/**
	 * 获取当前播放的精度
	 * @return
     */
	@Override
	public int getPosition() {
        // Truncates to seconds, e.g. 125999 ms gives 125.
        return player != null ? player.getCurrentPosition() / 1000 : 0;
	}

	@Override
	public void fastForward(int seconds) {
		if (player != null) {
			// For example, at 30000 ms fastForward(10) seeks to 40000, while rewind(45) would pass
			// -15000, because neither method clamps.
			int seekMillis = player.getCurrentPosition() + seconds * 1000;
			player.seekTo(seekMillis);
		}
	}

	@Override
	public void rewind(int seconds) {
		if (player != null) {
			int seekMillis = player.getCurrentPosition() - seconds * 1000;
			player.seekTo(seekMillis);
		}
	}

	public int getAudioSessionId(){
		if(player != null){
			return player.getAudioSessionId();
		}
		// Returns 0 when no player exists.
		return 0;
	}

}
