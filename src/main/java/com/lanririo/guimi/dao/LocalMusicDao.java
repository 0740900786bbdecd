/*
 * Lists the music in the media store's audio table as a Playlist sorted by title. The callback
 * form runs the direct query on a new thread and hands its result back on the main thread; the
 * direct form blocks its caller and returns the list itself.
 */
package com.lanririo.guimi.dao;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.lanririo.guimi.media.model.Playlist;
import com.lanririo.guimi.media.model.PlaylistEntry;

/**
 * The device's own music, read from the media store's audio table off the main thread.
 */
public class LocalMusicDao {
    public interface QueryTrackCallback {
        void complete(Playlist list);
    }

    /**
     * The handler is bound to the main looper, so the callback always runs on the main thread,
     * whichever thread called; each call starts its own thread.
     */
    public static void queryTracks(final ContentResolver resolver, final QueryTrackCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Playlist list = queryTracks(resolver);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.complete(list);
                    }
                });
            }
        }, "LocalMusicDao").start();
    }

    public static Playlist queryTracks(ContentResolver resolver) {
        Playlist list = new Playlist();
        String[] columns = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};
        // Keeps rows whose music flag is not "0", ordered by title; the column indexes read below
        // follow the columns array (0 title, 1 artist, 2 album, 3 duration, 4 data).
        Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, MediaStore.Audio.Media.TITLE);
        // No cursor gives an empty list rather than an error.
        if (c == null) {
            return list;
        }
        try {
            while (c.moveToNext()) {
                String artist = c.getString(1);
                // The artist name serves both the album and the artist entry.
                list.addEntry(new PlaylistEntry(new PlaylistEntry.Track(c.getString(0), c.getInt(3), c.getString(4)),
                        new PlaylistEntry.Album(c.getString(2), artist), new PlaylistEntry.Artist(artist), 0));
            }
        } finally {
            // Closed even when building an entry throws.
            c.close();
        }
        return list;
    }
}
