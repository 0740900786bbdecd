package com.lanririo.guimi.ui;

import android.os.Bundle;

import com.lanririo.guimi.Define;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.fragments.DeviceControlFragment;

/**
 * "Toy experience" without a toy: the web control page in the plain WebView page
 * (DeviceControlFragment), opened on the simulation variant of the toy page.
 */
public class ControlSimulationActivity extends BaseActionBarActivity {
    static final String SIMULATION_PATH = "love/#/my-toy?toyType=0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_simulation);
        getTitleBar().getTitleText().setText(R.string.control_simulation_title);
        if (savedInstanceState == null) {
            DeviceControlFragment fragment = new DeviceControlFragment();
            Bundle args = new Bundle();
            args.putString("url", Define.WEB_BASE_URL + SIMULATION_PATH);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.acs_container, fragment).commit();
        }
    }
}
