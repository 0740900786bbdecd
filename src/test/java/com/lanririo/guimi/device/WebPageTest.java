/*
 * Tests, under Robolectric and against the test server from ServerTestBase, how links followed by
 * the control page's WebView become commands to a connected toy, and what the page does when no
 * toy is connected. Each test logs in, opens ControlSimulationActivity and hands custom-scheme
 * links straight to the WebView's client, as the page would. Results are read from the modes the
 * ToyRig records, from the latest dialog, or from the next started activity. After each test the
 * rig is released and the fragment's static dialogShown flag is cleared, because statics outlive a
 * test.
 */
package com.lanririo.guimi.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanririo.guimi.Define;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ServerTestBase;
import com.lanririo.guimi.ui.ControlSimulationActivity;
import com.lanririo.guimi.ui.DeviceScanActivity;
import com.lanririo.guimi.ui.ShopActivity;
import com.lanririo.guimi.ui.fragments.DeviceControlFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends ServerTestBase {
    private ControlSimulationActivity screen;
    private WebView page;

    @After
    public void dropTheToy() throws Exception {
        ToyRig.release();
        // dialogShown is static, and once set it keeps later links from opening another dialog
        // (the second test asserts exactly that), so a value left from one test would hide the
        // next test's dialog.
        DeviceControlFragment.dialogShown = false;
    }

    private void openThePage() {
        // setup() runs the activity through create, start and resume, so its fragment has built
        // the WebView before the lookup below.
        screen = Robolectric.buildActivity(ControlSimulationActivity.class).setup().get();
        page = (WebView) screen.findViewById(R.id.fhdc_web_view);
    }

    /** What the WebView does when the page follows a link. */
    private void follow(String link) {
        // Robolectric's WebView loads nothing, so the client's shouldOverrideUrlLoading is called
        // directly and its return value is ignored. Idling the main looper then runs whatever the
        // handler posted: toy commands, dialogs and activity starts.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePagesLinksDriveTheToy() throws Exception {
        login("13800000001", "guimi123");
        ToyRig rig = new ToyRig("AIAI-0001", "AA:BB:CC:00:00:01");
        // The toy is connected through the scan screen first, so the control fragment finds a
        // connected toy when the page opens.
        rig.connectThroughTheScanScreen();
        openThePage();
        assertEquals(Define.WEB_BASE_URL + "love/#/my-toy?toyType=0", shadowOf(page).getLastLoadedUrl());
        // This is a baseline, because connecting may already have recorded modes; every later
        // count is taken relative to it.
        int before = rig.toy.getModes().size();

        follow("xiaoaiai://device-control?action=7&commandvalue=41");
        // Commands reach the toy asynchronously, so the test waits. Each accepted link adds
        // exactly one mode, so the count steps up by one per link.
        waitFor(() -> rig.toy.getModes().size() == before + 1);
        follow("xiaoaiai://device-control?action=0");
        waitFor(() -> rig.toy.getModes().size() == before + 2);
        follow("xiaoaiai://device-control?action=8&sensestatus=1");
        waitFor(() -> rig.toy.getModes().size() == before + 3);
        // sensestatus=1 sends 101 at once and a second mode only after 100 ms of looper time.
        // Advancing the main looper's clock is what lets that delayed command fire and raise the
        // count to before + 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> rig.toy.getModes().size() == before + 4);
        follow("xiaoaiai://device-control?action=8&sensestatus=0");
        waitFor(() -> rig.toy.getModes().size() == before + 5);
        // vibration 41, stop, self sensor (101) and 100 ms later sensor (37), stop
        assertEquals(Arrays.asList(41, 0, 101, 37, 0), rig.toy.getModes().subList(before, before + 5));
        // a link whose value is left empty or missing is ignored; the next one still drives the toy
        follow("xiaoaiai://device-control?action=7&commandvalue=");
        follow("xiaoaiai://device-control?action=5&from");
        // Of these three links, only this one carries a usable value. The count therefore reaches
        // before + 6 only if both earlier links were dropped, and the mode it adds must be 43.
        follow("xiaoaiai://device-control?action=7&commandvalue=43&from=");
        waitFor(() -> rig.toy.getModes().size() == before + 6);
        assertEquals(Integer.valueOf(43), rig.toy.getModes().get(before + 5));
        // A connected toy means none of these links opened a dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutAToyThePageAsksOnceToConnectOrOffersTheShop() throws Exception {
        // A real_bind of 1 makes the page offer to connect a toy instead of sending the user to
        // the shop.
        server.account("13800000001").addProperty("real_bind", 1);
        login("13800000001", "guimi123");
        openThePage();
        follow("xiaoaiai://device-control?action=7&commandvalue=41");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("设备未连接", ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
        ask.findViewById(R.id.dialog_confirm).performClick();
        // Confirming the connect dialog opens the scan screen.
        assertEquals(DeviceScanActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        follow("xiaoaiai://device-control?action=7&commandvalue=42");
        // dialogShown is still set, so a second link shows no new dialog and the latest dialog is
        // still the first one.
        assertSame(ask, ShadowDialog.getLatestDialog());

        // a user who never had a toy is offered the shop
        DeviceControlFragment.dialogShown = false;
        // Changing the logged-in user in memory is enough to switch the branch; no server round
        // trip is needed.
        com.lanririo.guimi.AccountHandler.getInstance().getLoginUser().setRealBind(0);
        follow("xiaoaiai://device-control?action=7&commandvalue=43");
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("无设备", ((TextView) offer.findViewById(R.id.dialog_title)).getText().toString());
        offer.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(ShopActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
