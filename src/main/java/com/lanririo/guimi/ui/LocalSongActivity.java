/*
 * Lists the songs found on device storage and hands the chosen one to PlayerService. On API 23 and
 * later it first asks for permission to read storage and queries LocalMusicDao only once that is
 * granted; earlier versions query at once. The query callback keeps the Playlist and fills the
 * adapter with one title per entry in the same order. A tapped row's position is therefore also
 * the playlist index that play selects.
 */
package com.lanririo.guimi.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.dao.LocalMusicDao;
import com.lanririo.guimi.media.model.Playlist;
import com.lanririo.guimi.service.PlayerService;

import java.util.ArrayList;

/**
 * The phone's own songs (LocalMusicDao); a tap plays the list from that song.
 */
public class LocalSongActivity extends BaseActionBarActivity {
    static final int REQUEST_STORAGE = 260;

    private ArrayAdapter<String> adapter;
    private TextView emptyText;
    private Playlist playlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_song);
        getTitleBar().getTitleText().setText(R.string.local_song_title);
        emptyText = (TextView) findViewById(R.id.als_tv_empty);
        ListView list = (ListView) findViewById(R.id.als_lv_song);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(position);
            }
        });
        // Runtime permissions exist from API 23; before that the install-time grant is enough.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        } else {
            load();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because only one permission is requested. An empty
        // result, as when the request is interrupted, counts as denied and shows the permission
        // message.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            load();
        } else {
            emptyText.setText(R.string.player_allow_open_store_permissions);
        }
    }

    private void load() {
        LocalMusicDao.queryTracks(getContentResolver(), new LocalMusicDao.QueryTrackCallback() {
            @Override
            public void complete(Playlist list) {
                playlist = list;
                adapter.clear();
                for (int i = 0; i < list.size(); i++) {
                    adapter.add(list.getEntry(i).getTrack().getName());
                }
                // The same text view also carries the permission message above; here it is only
                // shown or hidden.
                emptyText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    void play(int position) {
        // The starting entry is set inside the playlist before it goes into the intent, so the
        // service receives it with the selection already made.
        playlist.select(position);
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(PlayerService.ACTION_PLAY_LIST);
        intent.putExtra(PlayerService.EXTRA_PLAY_LIST, playlist);
        startService(intent);
        // Two separate service starts: the first hands over the list, the second asks the service
        // to play.
        startService(new Intent(this, PlayerService.class).setAction(PlayerService.ACTION_PLAY));
        // The screen closes right away, and playback continues in the service.
        finish();
    }
}
