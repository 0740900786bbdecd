/*
 * Checks the toy panels of the chat screen, and the music panel on its own, under Robolectric with
 * a fake toy from ToyRig. The first test connects the toy through the scan screen and opens a
 * single chat. It sends a standard mode from the first panel and checks the frame the toy got. It
 * then switches to the music panel and checks the service actions and screens its buttons start.
 * The second test builds a music panel in a bare activity and checks the sampler mode it sets, and
 * that detaching it leaves the application's registered receivers as they were.
 */
package com.lanririo.guimi.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ServerTestBase;
import com.lanririo.guimi.device.ToyRig;
import com.lanririo.guimi.media.FFTDataSample;
import com.lanririo.guimi.ui.ChatActivity;
import com.lanririo.guimi.ui.LocalSongActivity;
import com.lanririo.guimi.ui.widget.InteractPlayerView;
import com.lanririo.guimi.ui.widget.InteractStandradView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class ToyInChatTest extends ServerTestBase {

    @Test
    public void aSingleChatWithAToyConnectedDrivesItFromTheStandardPanel() throws Exception {
        login("13800000001", "guimi123");
        // The rig acts as a toy with this name and address; ToyRig.release at the end lets later
        // tests start without it.
        ToyRig rig = new ToyRig("AIAI-S1", "11:22:33:44:55:66");
        rig.connectThroughTheScanScreen();
        // The chat is opened only after the toy is connected, so its panels are in place from the
        // start.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, ChatActivity.buildIntent(
                RuntimeEnvironment.getApplication(), "aiai100002", false)).setup().get();
        ViewGroup panels = (ViewGroup) chat.findViewById(R.id.chat_panels);
        // With a toy connected the screen holds exactly two panels, standard first and player
        // second, plus a visible switch between them.
        assertEquals(2, panels.getChildCount());
        assertTrue(panels.getChildAt(0) instanceof InteractStandradView);
        assertTrue(panels.getChildAt(1) instanceof InteractPlayerView);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_panel_switch).getVisibility());

        RecyclerView modes = (RecyclerView) panels.getChildAt(0).findViewById(R.id.fdsm_recyclerview);
        // RecyclerView makes no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition would return null.
        modes.measure(0, 0);
        modes.layout(0, 0, 480, 800);
        // Taps the image of the mode at adapter position 1.
        modes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ands_image).performClick();
        assertNotNull(ChatActivity.currentPacket);
        // the standard mode's id goes to the toy in the mode frame (byte 6, then the checksum)
        int mode = ChatActivity.currentPacket.getFlags();
        assertEquals(42, mode);
        waitFor(() -> rig.toy.getModes().contains(mode));
        byte[] frame = null;
        // Keeps the first 8-byte frame whose byte 6 equals the mode; frame is only replaced while
        // it is still null, so later matches are ignored.
        for (byte[] f : rig.toy.getFrames()) {
            frame = frame == null && f.length == 8 && f[6] == mode ? f : frame;
        }
        // The checksum is the byte-wrapped sum of bytes 0 to 6; for a frame 8, 0x11, 6, 0x0F, 1,
        // 1, 42 that is 48 + 42 = 90.
        byte sum = 0;
        for (int i = 0; i < 7; i++) {
            sum += frame[i];
        }
        assertEquals(sum, frame[7]);

        // The switch shows the player panel and hides the standard one.
        chat.findViewById(R.id.chat_panel_switch).performClick();
        assertEquals(View.VISIBLE, panels.getChildAt(1).getVisibility());
        assertEquals(View.GONE, panels.getChildAt(0).getVisibility());
        // the music panel: play stops the pattern and starts the player, the song list opens
        View player = panels.getChildAt(1);
        // Modes sent before the tap are counted, so the search for the stop (mode 0) only looks at
        // later ones.
        int sent = rig.toy.getModes().size();
        player.findViewById(R.id.btn_player_play_pause).performClick();
        // The buttons start PlayerService with actions instead of playing directly;
        // getNextStartedService takes each intent off the queue in turn.
        assertEquals("com.lanririo.guimi.PlayerService.PLAY", shadowOf(chat).getNextStartedService().getAction());
        waitFor(() -> rig.toy.getModes().subList(sent, rig.toy.getModes().size()).contains(0));
        player.findViewById(R.id.btn_player_next).performClick();
        assertEquals("com.lanririo.guimi.PlayerService.NEXT", shadowOf(chat).getNextStartedService().getAction());
        player.findViewById(R.id.btn_to_song).performClick();
        // The song button opens the local song list.
        assertEquals(LocalSongActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        ToyRig.release();
    }

    @Test
    public void aNewPlayerPanelShowsTheModeItSetsAndLetsItsReceiverGoWhenDetached() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The receiver count before the panel exists is the baseline for the check at the end.
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        // The mode is set to 8 first, so the constructor's change to 2 can be seen.
        FFTDataSample.setMode(8);
        InteractPlayerView player = new InteractPlayerView(host);
        // the panel sets the sampler to the ease mode and highlights that one
        assertEquals(2, FFTDataSample.getMode());
        assertEquals(Color.WHITE, ((TextView) player.findViewById(R.id.btn_ease)).getCurrentTextColor());
        // Attaching the panel and then removing it runs its detach path, which must unregister
        // whatever it registered.
        host.setContentView(player);
        ((ViewGroup) player.getParent()).removeView(player);
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }
}
