/*
 * Settings screen with one checkbox for the user's radar switch. A tap puts the box back to the
 * stored state, then sends an open or close request through RadarProcessor, chosen by the stored
 * flag. SwitchHandler shows a progress dialog while the request runs. When the reply's ret is 0,
 * it stores the requested state and checks or unchecks the box. Failures and malformed replies add
 * nothing beyond the base handler, so the box keeps the stored state.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.processor.impl.RadarProcessor;
import com.lanririo.guimi.ui.widget.TitleBar;
import com.lanririo.guimi.ui.widget.XAAProgressDialog;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class RadarSettingsActivity extends BaseActionBarActivity implements View.OnClickListener{
    CheckBox radarSwitch;
    XAAProgressDialog progressDialog;
    RadarProcessor radarProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_setting);
        radarSwitch = (CheckBox) findViewById(R.id.radar_switch);
        progressDialog = new XAAProgressDialog(this);
        radarSwitch.setOnClickListener(this);
        radarProcessor = new RadarProcessor(this);
        // The initial box state comes from the logged-in user's stored flag, not from the server.
        radarSwitch.setChecked(AccountHandler.getInstance().getLoginUser().isRadarOpen());
        initTitleBar();
    }

    private void initTitleBar() {
        getTitleBar().display(TitleBar.MODE_BACK);
        getTitleBar().getTitleText().setText(R.string.settings);
        getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The CheckBox has already toggled itself on the tap. Resetting it means the box only
        // changes once the server confirms.
        radarSwitch.setChecked(AccountHandler.getInstance().getLoginUser().isRadarOpen());
        // The choice uses the stored flag, so repeated taps before a reply all send the same
        // request.
        if(!AccountHandler.getInstance().getLoginUser().isRadarOpen()){
            openRadar();
        }else{
            closeRadar();

        }
    }
    /**

     * 关闭雷达

     */

    private void closeRadar(){
        // The handler is built before the request, so its open field records the state being asked
        // for.
        SwitchHandler handler = new SwitchHandler(this);
        radarProcessor.closeRadar(handler, AccountHandler.getInstance().getAccessToken());
    }


    /**

     * 打开雷达

     */

    private void openRadar(){
        SwitchHandler handler = new SwitchHandler(this);
        // Sends the local controller's MAC address and name, an empty string, and the last
        // connected device name.
        radarProcessor.openRadar(handler, AccountHandler.getInstance().getAccessToken(), BluetoothContext.getInstance().getLocalController().getDeviceInfo().getMacAddress(), BluetoothContext.getInstance().getLocalController().getDeviceInfo().getName(), "", GuimiApplication.getInstance().getLastConnectedDevName());
    }

    /**
     * Inner class, so it can update radarSwitch and progressDialog of the activity that created
     * it.
     */
    class SwitchHandler extends NativeJsonHttpResponseHandler {

        // The state this request asks for: open when the stored state was closed as it was sent.
        final boolean open = !AccountHandler.getInstance().getLoginUser().isRadarOpen();

        public SwitchHandler(Context ctx) {

            super(ctx);

        }



        @Override
        public void onSuccess(int statusCode,

                              Header[] headers,

                              JSONObject response) {


            super.onSuccess(statusCode,

                    headers,

                    response);

            try {

                // ret 0 means success. The stored flag is set to the state the request asked for,
                // so two identical requests leave it at that state.
                if(response.getInt("ret") == 0){

                    // The stored flag is written as 1 for open and 0 for closed.
                    AccountHandler.getInstance().getLoginUser().setRadarSwitch(open?1:0);


                    radarSwitch.setChecked(open);

                }

            } catch (JSONException e) {


                // A reply without an integer ret only prints the stack trace. The flag and the box
                // stay as they were.
                e.printStackTrace();

            }

        }



        @Override

        public void onFailure(int statusCode,

                              Header[] headers,

                              Throwable throwable,

                              JSONObject errorResponse) {


            super.onFailure(statusCode,

                    headers,

                    throwable,

                    errorResponse);

        }



        @Override

        public void onStart() {


            super.onStart();


            // Shown when the request starts and dismissed in onFinish.
            progressDialog.show();

        }



        @Override

        public void onFinish() {


            super.onFinish();

            // Dismisses only when the dialog is showing, so the call is skipped when it was never
            // shown or is already closed.
            if (RadarSettingsActivity.this != null && progressDialog != null

                    && progressDialog.isShowing()) {

                progressDialog.dismiss();

            }

        }

    }
}
