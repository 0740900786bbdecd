/*
 * Checks local playback through PlayerService and the toy control page's music links, with the
 * system's media parts replaced. Songs serves three tracks as the media store, ShadowMediaPlayer
 * knows their files, and storage and audio permissions are granted. Under Robolectric started
 * services do not run by themselves, so runService drains the queued intents into one
 * PlayerService built on first use, idling the main looper after each. PlayerService keeps its
 * state in statics, which After resets along with the toy and the music packet cache. Tests feed
 * FFTDataSample.onFftData directly to check what music sends to the toy.
 */
package com.lanririo.guimi.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ListView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ServerTestBase;
import com.lanririo.guimi.media.FFTDataSample;
import com.lanririo.guimi.media.model.Playlist;
import com.lanririo.guimi.service.PlayerService;
import com.lanririo.guimi.ui.ControlSimulationActivity;
import com.lanririo.guimi.ui.LocalSongActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicTest extends ServerTestBase {
    /** The phone's audio store with three songs. */
    public static class Songs extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            for (String name : new String[]{"Alpha", "Beta", "Gamma"}) {
                c.addRow(new Object[]{name, "Singer", "Album", 180000, "/sdcard/Music/" + name + ".mp3"});
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Created by runService on the first intent and destroyed in After; stays null when no intent
     * was run.
     */
    private PlayerService service;

    @Before
    public void putSongsOnThePhone() throws Exception {
        login("13800000001", "guimi123");
        // Registers Songs under the MediaStore authority, so media queries resolve to it.
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        for (String name : new String[]{"Alpha", "Beta", "Gamma"}) {
            // Each file ShadowMediaPlayer may be asked to play gets info: 180000 ms long, with no
            // preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/" + name + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stopThePlayer() throws Exception {
        ToyRig.release();
        // The service was built outside the normal lifecycle, so it is destroyed by hand.
        if (service != null) {
            service.onDestroy();
        }
        // These statics outlive the service, so they are reset for the next test.
        PlayerService.isPlaying = false;
        PlayerService.currentPlaylist = null;
        com.lanririo.guimi.media.MusicPacketCache.getInstance().setPaused(true);
    }

    /** Runs the intents the app sent to PlayerService, as the system would. */
    private void runService() {
        Intent i;
        // Intents started while one is running are picked up by the same loop.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(PlayerService.class).create().get();
            }
            // Every intent is passed with flags 0 and start id 1.
            service.onStartCommand(i, 0, 1);
            // Runs posted work, such as track changes, before the next intent or assertion.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void send(String action) {
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), PlayerService.class).setAction(action));
        runService();
    }

    private String playing() {
        // Name of the track the engine is on.
        return PlayerService.playerEngine.getCurrentEntry().getTrack().getName();
    }

    @Test
    public void aTappedLocalSongPlaysAndTheControlsStepThroughTheList() throws Exception {
        LocalSongActivity songs = Robolectric.buildActivity(LocalSongActivity.class).setup().get();
        ListView list = (ListView) songs.findViewById(R.id.als_lv_song);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Item 1 of Alpha, Beta, Gamma is Beta; the tap only queues the service start, which
        // runService then runs.
        shadowOf(list).performItemClick(1);
        runService();
        assertTrue(PlayerService.isPlaying);
        assertEquals("Beta", playing());

        // NEXT from Beta reaches Gamma; PREV comes back to Beta.
        send(PlayerService.ACTION_NEXT);
        assertEquals("Gamma", playing());
        send(PlayerService.ACTION_PREV);
        assertEquals("Beta", playing());
        // Progress is given in ms and read back in seconds: 30000 becomes 30.
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), PlayerService.class)
                .setAction(PlayerService.ACTION_PROGRESS).putExtra(PlayerService.EXTRA_PROGRESS, 30000));
        runService();
        assertEquals(30, PlayerService.getCurrentPosition());
        send(PlayerService.ACTION_PAUSE);
        assertFalse(PlayerService.isPlaying);
        // The mode is set on the static first; MODE_CHANGE carries it into the current playlist.
        PlayerService.playbackMode = Playlist.PlaylistPlaybackMode.SINGLE;
        send(PlayerService.ACTION_MODE_CHANGE);
        assertEquals(Playlist.PlaylistPlaybackMode.SINGLE, PlayerService.currentPlaylist.getPlaybackMode());
    }

    @Test
    public void thePagesMusicLinkPlaysTellsThePageAndDrivesTheToy() throws Exception {
        ToyRig rig = new ToyRig("AIAI-0006", "AA:BB:CC:00:00:06");
        // The page's action 1 plays the first song, Alpha.
        ControlSimulationActivity screen = controlPage(rig);
        WebView page = (WebView) screen.findViewById(R.id.fhdc_web_view);
        link(page, "1");
        assertTrue(PlayerService.isPlaying);
        // the page is told the song, its position and length (s) and that it plays
        assertEquals("javascript:setMusicInitInfo('Alpha','Singer',0,180,1)", shadowOf(page).getLastEvaluatedJavascript());

        // what the Visualizer hands over while the song plays: music mode, then one byte of intensity
        int before = rig.toy.getFrames().size();
        // The first sample switches the toy to music mode (1); the second sends one byte, which
        // must equal FFTDataSample.intensity of the same bytes.
        FFTDataSample.onFftData(new byte[]{0, 0, 64, 0, 64, 0});
        waitFor(() -> rig.toy.getFrames().size() == before + 1);
        FFTDataSample.onFftData(new byte[]{0, 0, 64, 0, 64, 0});
        waitFor(() -> rig.toy.getFrames().size() == before + 2);
        assertEquals(Integer.valueOf(1), rig.toy.getModes().get(rig.toy.getModes().size() - 1));
        assertEquals(1, rig.toy.getFrames().get(before + 1).length);
        assertEquals(FFTDataSample.intensity(new byte[]{0, 0, 64, 0, 64, 0}), rig.toy.getFrames().get(before + 1)[0]);

        // the page's player links: next, previous, seek (seconds, truncated), pause, the song list
        link(page, "4");
        assertEquals("Beta", playing());
        // From Beta, action 3 goes back to Alpha.
        link(page, "3");
        assertEquals("Alpha", playing());
        // The seek value is in seconds with its fraction dropped, so 42.9 lands on 42.
        link(page, "5&progress=42.9");
        assertEquals(42, PlayerService.getCurrentPosition());
        link(page, "2");
        assertFalse(PlayerService.isPlaying);
        link(page, "6");
        assertEquals(LocalSongActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void musicAfterVibrationStopsItAndItsPauseStopsTheToy() throws Exception {
        ToyRig rig = new ToyRig("AIAI-0006", "AA:BB:CC:00:00:06");
        ControlSimulationActivity screen = controlPage(rig);
        WebView page = (WebView) screen.findViewById(R.id.fhdc_web_view);
        link(page, "1");
        // Modes are counted after playback starts, so only the changes below are compared.
        int before = rig.toy.getModes().size();
        // music gives way to vibration 41; then music again stops it, and pausing the music stops the toy
        link(page, "7&commandvalue=41");
        // Vibration 41 replaces music as one new mode.
        waitFor(() -> rig.toy.getModes().size() == before + 1);
        // a later tap, not a double one
        Thread.sleep(500);
        // Playing music again first sends a stop (0) for the vibration.
        link(page, "1");
        waitFor(() -> rig.toy.getModes().size() == before + 2);
        // The next sample then sets music mode (1).
        FFTDataSample.onFftData(new byte[]{0, 0, 64, 0, 64, 0});
        waitFor(() -> rig.toy.getModes().size() == before + 3);
        // Pausing sends a final stop (0).
        link(page, "2");
        waitFor(() -> rig.toy.getModes().size() == before + 4);
        assertEquals(java.util.Arrays.asList(41, 0, 1, 0), rig.toy.getModes().subList(before, before + 4));
    }

    @Test
    public void fastForwardAndRewindMoveBySeconds() throws Exception {
        LocalSongActivity songs = Robolectric.buildActivity(LocalSongActivity.class).setup().get();
        ListView list = (ListView) songs.findViewById(R.id.als_lv_song);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Item 0 is Alpha.
        shadowOf(list).performItemClick(0);
        runService();
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), PlayerService.class)
                .setAction(PlayerService.ACTION_PROGRESS).putExtra(PlayerService.EXTRA_PROGRESS, 30000));
        runService();
        // fastForward and rewind take seconds: 30 + 10 = 40, then 40 − 15 = 25.
        PlayerService.playerEngine.fastForward(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, PlayerService.getCurrentPosition());
        PlayerService.playerEngine.rewind(15);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, PlayerService.getCurrentPosition());
    }

    /** The toy connected through the scan screen, and the control page with its player service running. */
    private ControlSimulationActivity controlPage(ToyRig rig) throws Exception {
        rig.connectThroughTheScanScreen();
        ControlSimulationActivity screen = Robolectric.buildActivity(ControlSimulationActivity.class).setup().get();
        // Waits for the page to start the player service, then runs the queued intent.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        runService();
        return screen;
    }

    private void link(WebView page, String action) {
        // Calls the page's WebViewClient directly with the control URL, as a tapped link would,
        // then runs any service intents this started.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "xiaoaiai://device-control?action=" + action);
        runService();
    }
}
