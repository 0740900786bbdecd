/*
 * Holds one playlist item as a serializable bundle of a track, its album and its artist, plus a
 * source-type code. Every field is final and set once in a constructor, so an entry and its parts
 * never change after they are built. The nested Track, Album and Artist holders are serializable
 * too, so the whole entry can be serialized together.
 */
package com.lanririo.guimi.media.model;

import java.io.Serializable;

/**
 * One track of a playlist with its album and artist. Source type -1 means the url is an asset path.
 */
public class PlaylistEntry implements Serializable {
    private final Track track;
    private final Album album;
    private final Artist artist;
    /**
     * Per the class comment, -1 marks the track url as an asset path; this class gives no meaning
     * to other values.
     */
    private final int sourceType;

    public PlaylistEntry(Track track, Album album, Artist artist, int sourceType) {
        this.track = track;
        this.album = album;
        this.artist = artist;
        this.sourceType = sourceType;
    }

    public Track getTrack() { return track; }

    public Album getAlbum() { return album; }

    public Artist getArtist() { return artist; }

    public int getSourceType() { return sourceType; }

    public static class Track implements Serializable {
        private final String name;
        /**
         * This is in milliseconds, per the constructor comment. Helper.formatTime takes seconds,
         * so divide by 1000 before formatting.
         */
        private final int duration;
        private final String url;

        /** duration in milliseconds */
        public Track(String name, int duration, String url) {
            this.name = name;
            this.duration = duration;
            this.url = url;
        }

        public String getName() { return name; }

        public int getDuration() { return duration; }

        public String getUrl() { return url; }
    }

    public static class Album implements Serializable {
        private final String name;
        private final String artistName;

        public Album(String name, String artistName) {
            this.name = name;
            this.artistName = artistName;
        }

        public String getName() { return name; }

        public String getArtistName() { return artistName; }
    }

    public static class Artist implements Serializable {
        private final String name;

        public Artist(String name) { this.name = name; }

        public String getName() { return name; }
    }
}
