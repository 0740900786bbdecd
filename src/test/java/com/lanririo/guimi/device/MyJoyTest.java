/*
 * Drives MyJoyActivity against the test server: the toy list and its five-minute local cache, the
 * highlighted connected toy and its web page, the page's control links, disconnecting from the
 * title bar, and the banner. Each test logs in first, and the @After releases whatever toy the app
 * holds, so every test starts with no link. open() builds a fresh activity and waits for the
 * grid's adapter to fill. The item helpers render a cell through the adapter, so they work without
 * a layout pass.
 */
package com.lanririo.guimi.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanririo.guimi.Define;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ServerTestBase;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.ui.ControlSimulationActivity;
import com.lanririo.guimi.ui.H5Activity;
import com.lanririo.guimi.ui.MyJoyActivity;
import com.lanririo.guimi.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MyJoyTest extends ServerTestBase {
    /**
     * The activity from the latest open(); each call replaces it, so the helpers always read the
     * newest instance.
     */
    private MyJoyActivity joy;

    @Before
    public void logIn() throws Exception {
        login("13800000001", "guimi123");
    }

    @After
    public void dropTheToy() throws Exception {
        ToyRig.release();
    }

    private GridView grid() {
        return (GridView) joy.findViewById(R.id.ld_gridview);
    }

    private String toyName(int i) {
        return item(i).getText().toString();
    }

    private TextView item(int i) {
        // getView with a null convertView inflates a new cell on every call, so the text and
        // colour reflect the adapter's current data.
        return (TextView) grid().getAdapter().getView(i, null, grid()).findViewById(R.id.abd_tv);
    }

    private void open() throws Exception {
        // setup() runs create, start and resume, but the list arrives asynchronously, hence the
        // wait for a non-empty adapter.
        joy = Robolectric.buildActivity(MyJoyActivity.class).setup().get();
        waitFor(() -> grid().getAdapter().getCount() > 0);
    }

    @Test
    public void theToyListComesFromTheServerAndIsKeptForFiveMinutes() throws Exception {
        open();
        assertEquals(3, grid().getAdapter().getCount());
        assertEquals("跳蛋", toyName(0));
        // The fetched list is kept as text under memory_device, and the steps below edit it.
        String stored = PrefUtils.getString("memory_device", "");
        assertTrue(stored.contains("device_code_list"));

        // a list stored four minutes ago is used as it is; one stored six minutes ago is fetched again
        SimpleDateFormat hms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Renaming the first toy only in the stored copy shows whether the next open reads the
        // cache or the server.
        PrefUtils.putString("memory_device", stored.replace("跳蛋", "旧跳蛋"));
        // The time is written in the same second-precision pattern; four minutes back is inside
        // the five-minute window, so the edited name is shown.
        PrefUtils.putString("memory_time", hms.format(new Date(System.currentTimeMillis() - 4 * 60000)));
        open();
        assertEquals("旧跳蛋", toyName(0));
        // Six minutes back is past the window, so open fetches again; the wait is needed because
        // the refetch replaces the name asynchronously.
        PrefUtils.putString("memory_time", hms.format(new Date(System.currentTimeMillis() - 6 * 60000)));
        open();
        waitFor(() -> "跳蛋".equals(toyName(0)));
        assertEquals(3, grid().getAdapter().getCount());
    }

    @Test
    public void theConnectedToyIsHighlightedItsPageLoadedAndTheTitleDisconnects() throws Exception {
        open();
        ToyRig rig = new ToyRig("XAIAIF2-77", "AA:BB:CC:00:00:07");
        rig.connectThroughTheScanScreen();
        // the toy whose codes hold the name's code (XAIAIF2) is drawn as connected
        int connected = joy.getResources().getColor(R.color.color_device_connected_txt);
        // The colour changes only after the connect is handled, so this waits; the second cell is
        // the toy matching XAIAIF2.
        waitFor(() -> item(1).getCurrentTextColor() == connected);
        assertTrue(item(0).getCurrentTextColor() != connected);
        // Moving the main clock 600 ms lets the delayed page load run before the last loaded URL
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The web view wrapper hands out the platform WebView via getView(), which Robolectric's
        // shadow can inspect.
        android.webkit.WebView page = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) joy.findViewById(R.id.fhdc_web_view)).getView();
        assertEquals(Define.WEB_BASE_URL + "love/#/my-toy?toyType=2", shadowOf(page).getLastLoadedUrl());
        // a page link whose value is left empty or missing is ignored; the next one still drives the toy
        int sent = rig.toy.getModes().size();
        // The first link has an empty commandvalue and the second has none at all; the third
        // carries 43 with an empty from, which is still acted on.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "xiaoaiai://device-control?action=7&commandvalue=");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "xiaoaiai://device-control?action=5&from");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "xiaoaiai://device-control?action=7&commandvalue=43&from=");
        waitFor(() -> rig.toy.getModes().size() == sent + 1);
        assertEquals(Integer.valueOf(43), rig.toy.getModes().get(sent));

        // a tap on another toy tells that it is not connected
        grid().getAdapter().getView(0, null, grid()).performClick();
        // A tap on the unconnected first toy opens a dialog instead of controlling anything.
        assertEquals("玩具未连接", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());

        // The disconnect must write frames to the toy, so the count before it is kept for
        // comparison.
        int before = rig.toy.getFrames().size();
        joy.getTitleBar().getRightIcon().performClick();
        assertFalse(BluetoothContext.getInstance().getLocalController().isConnected());
        // The last mode written before the link drops is 0.
        assertEquals(Integer.valueOf(0), rig.toy.getModes().get(rig.toy.getModes().size() - 1));
        assertTrue(rig.toy.getFrames().size() > before);
        // Once disconnected, the title bar's right text is visible again.
        assertEquals(View.VISIBLE, joy.getTitleBar().getRightText().getVisibility());
    }

    @Test
    public void theBannerRollsTheConfigAndTheSimulationOpens() throws Exception {
        open();
        TextView roll = (TextView) joy.findViewById(R.id.content_txt);
        // The banner text comes from the server config and is filled in asynchronously.
        waitFor(() -> roll.getText().toString().equals("链上钱包已开放转入转出"));
        // later layout passes keep the one banner animation
        java.lang.reflect.Field animator = MyJoyActivity.class.getDeclaredField("rollAnimator");
        animator.setAccessible(true);
        Object first = animator.get(joy);
        roll.getViewTreeObserver().dispatchOnGlobalLayout();
        assertSame(first, animator.get(joy));
        // The detail link opens H5Activity with a title extra.
        joy.findViewById(R.id.detail_txt).performClick();
        Intent detail = shadowOf(joy).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals("公告", detail.getStringExtra("title"));

        // The title bar's right text starts the control simulation screen.
        joy.getTitleBar().getRightText().performClick();
        assertEquals(ControlSimulationActivity.class.getName(), shadowOf(joy).getNextStartedActivity().getComponent().getClassName());
    }
}
