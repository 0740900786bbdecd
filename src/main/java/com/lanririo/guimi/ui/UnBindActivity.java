/*
 * Shows the bound devices that the server returns for the login account and lets the user pick one
 * and unbind it after a confirmation dialog. Both the list request and the unbind request are
 * answered by DeviceHandler, and the firstLoad flag decides what a successful reply means. The
 * first successful reply is parsed into devices and the adapter, and every later one is taken as
 * an unbind result. The list position chosen at click time is kept in selectedPosition, and both
 * the dialog callback and the handler read it to find and then remove the device. After an unbind,
 * the login user's last bound device and status are saved, and the Bluetooth link is stopped and
 * closed when the server reports no last bound device.
 */
package com.lanririo.guimi.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.bluetooth.LocalBluetoothController;
import com.lanririo.guimi.dao.AccountDao;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.obj.DeviceInfo;
import com.lanririo.guimi.processor.impl.DeviceProcessor;
import com.lanririo.guimi.processor.impl.ErrorProcessor;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.ui.widget.TitleBar;
import com.lanririo.guimi.ui.widget.UnbindDeviceDialog;
import com.lanririo.guimi.ui.widget.adapter.UnBindDeviceListAdapter;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.util.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnBindActivity extends BaseActionBarActivity implements
		View.OnClickListener {
	private ListView deviceListView;
	private Button unbindButton;
	private TextView deviceTipsText;
	private RelativeLayout loadingLayout;

	/**
	 * The same list object is passed to the adapter; handlerDeviceList appends to it and a
	 * successful unbind removes from it before notifyDataSetChanged.
	 */
	private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	private UnBindDeviceListAdapter deviceListAdapter;
	private DeviceProcessor deviceProcessor;
	/**
	 * Stays true until a reply with ret 0 arrives, so a failed or rejected first load leaves the
	 * next successful reply to be parsed as the device list again.
	 */
	private boolean firstLoad = true;
	private AccountInfo loginUser;
	private String accessToken;
	/**
	 * Starts at -1 and is set from the adapter on each unbind click; onConfirm and onSuccess both
	 * index devices with it.
	 */
	private int selectedPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbind);

		deviceProcessor = new DeviceProcessor(this);
		accessToken = AccountHandler.getInstance().getAccessToken();
		loginUser = AccountHandler.getInstance().getLoginUser();
		initView();
		initTitleBar();
		initData();
		initEvent();
	}

	private void initView() {
		deviceListView = (ListView) findViewById(R.id.au_lv_device);
		unbindButton = (Button) findViewById(R.id.au_btn_unbind);
		deviceTipsText = (TextView) findViewById(R.id.au_tv_deviceinfo_tips);
		// Kept hidden until handlerDeviceList creates deviceListAdapter, which the unbind click
		// reads; an empty list keeps it hidden.
		unbindButton.setVisibility(View.GONE);
		loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading_tip);
	}

	private void initTitleBar() {
		getTitleBar().display(TitleBar.MODE_BACK);
		getTitleBar().getLeftButton().setOnClickListener(this);
		getTitleBar().getTitleText().setText(getString(R.string.unbind));
	}

	private void initData() {
		// firstLoad is still true here, so this request's successful reply is handled as the
		// device list.
		deviceProcessor.getBindDevices(new DeviceHandler(), accessToken);
	}

	private void initEvent() {
		unbindButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_view:
			finish();
			break;
		case R.id.au_btn_unbind:
			// A negative value means no row is selected, so a toast is shown and no dialog opens.
			selectedPosition = deviceListAdapter.getSelectedPosition();
			if (selectedPosition < 0) {
				ToastUtil.show(UnBindActivity.this,
						getString(R.string.please_choose_unbind_device), 1000);
				return;
			} else {
				UnbindDeviceDialog unbindDeviceDialog = new UnbindDeviceDialog(
						UnBindActivity.this, devices.get(selectedPosition));
				unbindDeviceDialog
						.setUnbindDeviceDialogListener(new UnbindDeviceDialog.UnbindDeviceDialogListener() {

							@Override
							public void onConfirm() {
								// The device is looked up again at confirm time, using the
								// position stored when the dialog was opened.
								DeviceInfo device = devices
										.get(selectedPosition);
								deviceProcessor.unbindDevice(new DeviceHandler(),
										accessToken, device.macUrl,
										device.devType);
							}
						});
				unbindDeviceDialog.show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 解析数据
	 * 
	 * @param jsonObj
	 */
	private void handlerDeviceList(JSONObject jsonObj) {
		// If the reply has no "result" key, nothing on screen changes: the tip text stays as it is
		// and the button stays hidden.
		if (jsonObj.has("result")) {
			JSONArray array = jsonObj.optJSONArray("result");
			if (array.length() == 0) {
				deviceTipsText.setText(getString(R.string.has_no_bind_device));
			} else {
				JSONObject object;
				for (int i = 0; i < array.length(); i++) {
					object = array.optJSONObject(i);
					DeviceInfo info = new DeviceInfo();
					// optString gives an empty string for a missing key, so a device entry with
					// missing fields is still added.
					info.macUrl = object.optString("mac");
					info.devType = object.optString("devType");
					info.devName = object.optString("devname");
					devices.add(info);
				}
				deviceListAdapter = new UnBindDeviceListAdapter(devices, this);
				deviceListView.setAdapter(deviceListAdapter);
				unbindButton.setVisibility(View.VISIBLE);
			}
		}
	}

	class DeviceHandler extends JsonHttpResponseHandler {

		int retCode = -1;

		@Override
		public void onStart() {
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject jsonObject) {
			try {
				// getInt throws if "ret" is missing or is not a number; the catch below only
				// prints the stack trace, so the user sees no message.
				retCode = jsonObject.getInt("ret");
				if (retCode == 0) {
					if (firstLoad) {
						handlerDeviceList(jsonObject);
						firstLoad = false;
					} else {
						// Removes the device confirmed in the dialog; the server's reply is not
						// used to find it.
						devices.remove(selectedPosition);
						deviceListAdapter.notifyDataSetChanged();
						JSONObject result = jsonObject.optJSONObject("result");
						if (result != null) {
							// The value is stored even when it is empty or "0", and the same value
							// drives both Bluetooth checks below.
							AccountHandler.getInstance().getLoginUser()
									.setUserLastDev(result.optString("lastbinddevid"));

							// An empty or "0" last bound device id means no device is left to use,
							// so an open Bluetooth link is closed here.
							if (!StringUtils.isNotEmpty(result
									.optString("lastbinddevid"))
									|| "0".equals(result.optString("lastbinddevid"))) {
								LocalBluetoothController btcontroller = BluetoothContext
										.getInstance().getLocalController();
								if (btcontroller.isConnected()) {
									btcontroller.disconnect();
								}
							}
							AccountHandler.getInstance().getLoginUser()
									.setUserStatus(result.optInt("user_status"));
							AccountDao.saveLoginUser(UnBindActivity.this);
							if (!StringUtils.isNotEmpty(result
									.optString("lastbinddevid"))
									|| "0".equals(result.optString("lastbinddevid"))) {
								// Runs after the user is saved and uses the same condition, but
								// sends the stop control packet and disconnects without checking
								// isConnected.
								LocalBluetoothController btcontroller = BluetoothContext
										.getInstance().getLocalController();
								btcontroller
										.sendPacket(BluetoothContext
												.createControlPacket(CrlPacket.Model.stop));
								btcontroller.disconnect();
							}
						}
						ToastUtil.show(
								UnBindActivity.this,
								UnBindActivity.this.getResources().getString(
										R.string.success));
					}
				} else {
					// A non-zero ret is turned into a readable message by ErrorProcessor, and the
					// list is left unchanged.
					ToastUtil.show(UnBindActivity.this,
							ErrorProcessor.getErrorMessage(UnBindActivity.this, jsonObject));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// Network failures are logged and shown.
			Log.d("sss:", "UnBindActivityerror:  " + throwable.getMessage());
			ToastUtil.show(UnBindActivity.this, getString(R.string.network_error));
		}

		@Override
		public void onFinish() {
			// Hides the loading overlay after success or failure; onStart shows it for both
			// requests.
			loadingLayout.setVisibility(View.GONE);
		}
	}
}
