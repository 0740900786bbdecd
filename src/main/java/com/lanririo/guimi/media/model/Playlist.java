/*
 * Keeps tracks in insertion order in entries, while order lists entry indexes in play order and
 * selected is a position in order, not an entry index. getSelectedEntry and select map between the
 * two.
 */
package com.lanririo.guimi.media.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ordered tracks with a selected one. In SHUFFLE mode next/previous walk a shuffled order.
 */
public class Playlist implements Serializable {
    public enum PlaylistPlaybackMode { NORMAL, SHUFFLE, SINGLE, REPEAT }

    private final List<PlaylistEntry> entries = new ArrayList<>();
    private final List<Integer> order = new ArrayList<>();
    private int selected = 0; // index into order
    private PlaylistPlaybackMode playbackMode = PlaylistPlaybackMode.NORMAL;

    public void addEntry(PlaylistEntry entry) {
        // New entries go to the end of order even in SHUFFLE, so tracks added after shuffling play
        // last.
        order.add(entries.size());
        entries.add(entry);
    }

    public boolean isEmpty() { return entries.isEmpty(); }

    public int size() { return entries.size(); }

    public PlaylistEntry getEntry(int index) { return entries.get(index); }

    public PlaylistEntry getSelectedEntry() {
        return entries.isEmpty() ? null : entries.get(order.get(selected));
    }

    public void select(int index) {
        if (index >= 0 && index < entries.size()) {
            // Turns an entry index into its position in play order; with order [2, 0, 1],
            // select(0) sets selected to 1.
            selected = order.indexOf(index);
        }
    }

    public void selectNext() {
        // Wraps around: with 3 entries, position 2 goes to 0.
        if (!entries.isEmpty()) selected = (selected + 1) % entries.size();
    }

    public void selectPrevious() {
        if (!entries.isEmpty()) selected = (selected - 1 + entries.size()) % entries.size();
    }

    /**
     * Compares the play position, so in SHUFFLE this means last of the shuffled order.
     */
    public boolean isLastEntry() { return selected == entries.size() - 1; }

    public PlaylistPlaybackMode getPlaybackMode() { return playbackMode; }

    public void setPlaybackMode(PlaylistPlaybackMode mode) {
        if (mode == null || mode == playbackMode) return;
        // Remembers the selected track so that after order is rebuilt it is found at its new
        // position and stays selected.
        int current = entries.isEmpty() ? 0 : order.get(selected);
        order.clear();
        for (int i = 0; i < entries.size(); i++) order.add(i);
        if (mode == PlaylistPlaybackMode.SHUFFLE) Collections.shuffle(order);
        selected = entries.isEmpty() ? 0 : order.indexOf(current);
        playbackMode = mode;
    }
}
