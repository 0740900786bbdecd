/*
 * Shows the logged-in user's avatar, nickname and AIC balance, with rows that open the user's
 * wish, lottery and share record screens. onCreate draws everything from data already held by
 * AccountHandler, then asks TreasureProcessor for the user's wish info. When the reply has ret 0
 * and a game_coin_balance field, the handler saves that count on the login user and redraws the
 * balance line. The balance line is always built from the chain account info, not from the reply.
 * onDestroy cancels the pending request.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.dao.AccountDao;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.processor.impl.TreasureProcessor;
import com.lanririo.guimi.ui.widget.LoadingLayout;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.util.FrescoUtils;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 个人许愿信息
 */
public class WishPersonInfoActivity extends BaseActionBarActivity implements
		View.OnClickListener {

	private XAADraweeView avatarView;
	private TextView nameText;
	private TextView coinText;
	private RelativeLayout wishRecordView;
	private RelativeLayout lotteryRecordView;
	private RelativeLayout buyRecordView;
	private RelativeLayout shareRecordView;
	/**
	 * Shown by DataHandler.onStart and hidden by onFinish for the single info request.
	 */
	protected LoadingLayout loadingLayout;
	private TreasureProcessor treasureProcessor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_wish_info);

		initTitleBar();
		initView();
		initEvent();
		initData();
	}

	/**
	 * The processor is created here, after the views exist, because the handler's callbacks write
	 * to loadingLayout and coinText.
	 */
	private void initData() {
		treasureProcessor = new TreasureProcessor(WishPersonInfoActivity.this);
		treasureProcessor.getWishUserInfo(new DataHandler(
				WishPersonInfoActivity.this), AccountHandler
				.getInstance().getAccessToken());
	}

	private void initTitleBar() {
		getTitleBar().display(2);
		getTitleBar().getTitleText().setText("个人许愿");

	}

	private void initView() {
		avatarView = (XAADraweeView) findViewById(R.id.apwi_img);
		avatarView.setHierarchy(FrescoUtils.buildRoundedDpHierarchy(WishPersonInfoActivity.this,
				3));
		avatarView.setImageURI(Uri.parse(AccountHandler.getInstance()
				.getLoginUser().getAvartarUrl()));
		nameText = (TextView) findViewById(R.id.apwi_name);
		nameText.setText(AccountHandler.getInstance().getLoginUser()
				.getNickName());
		coinText = (TextView) findViewById(R.id.apwi_game_coin_remain);
		String balance = AccountHandler.getInstance().getChainAccountInfo()
				.getBanlance();
		SpannableString spannableString = null;
		// An empty balance is shown as 0. A null balance fails the equals check, so Double.valueOf
		// then throws, as it does for non-numeric text.
		if (("").equals(balance)) {
			spannableString = new SpannableString(String.format("AIC余额：%s",
					"0"));
		} else {
			// BigDecimal.valueOf(double) formats with Double.toString, so a balance of "3" is
			// shown as 3.0 and "12.5" as 12.5.
			spannableString = new SpannableString(String.format("AIC余额：%s",
					BigDecimal.valueOf(Double.valueOf(balance).doubleValue())));
		}
		// Index 6 is the length of "AIC余额：", so only the number after the colon is colored.
		spannableString.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.treasure_pink)), 6, spannableString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		coinText.setText(spannableString);
		wishRecordView = (RelativeLayout) findViewById(R.id.apwi_wish_record);
		lotteryRecordView = (RelativeLayout) findViewById(R.id.apwi_lottery_record);
		shareRecordView = (RelativeLayout) findViewById(R.id.apwi_share_record);
		buyRecordView = (RelativeLayout) findViewById(R.id.apwi_buy_record);
		
		loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
		/**设置隐藏*/
		buyRecordView.setVisibility(View.GONE);
	}

	private void initEvent() {
		getTitleBar().getLeftButton().setOnClickListener(this);
		wishRecordView.setOnClickListener(this);
		lotteryRecordView.setOnClickListener(this);
		shareRecordView.setOnClickListener(this);
		// The row is hidden in initView, so this listener is only reached if the row is shown
		// again.
		buyRecordView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The TreasureBaseActivity intent is used as built by the wish and lottery cases, which
		// pass show type 2 or 3; the buy and share cases build their own intents.
		Intent intent = new Intent(WishPersonInfoActivity.this,
				TreasureBaseActivity.class);
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		case R.id.apwi_wish_record:
			intent.putExtra("base_show_type", 2);
			startActivity(intent);
			break;
		case R.id.apwi_lottery_record:
			intent.putExtra("base_show_type", 3);
			startActivity(intent);
			break;
		case R.id.apwi_buy_record:
			intent = new Intent(WishPersonInfoActivity.this,
					GoodsOrderListActivity.class);
			startActivity(intent);
			break;
		case R.id.apwi_share_record:
			intent = new Intent(WishPersonInfoActivity.this,
					ThemeFeedsActivity.class);
			// The share records open ThemeFeedsActivity with treasure_share_type 7.
			intent.putExtra("treasure_share_type", 7);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	class DataHandler extends NativeJsonHttpResponseHandler {
		public DataHandler(Context context) {
			super(context);
		}

		@Override
		public void onStart() {
			super.onStart();
			loadingLayout.onLoading();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			loadingLayout.onHide();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject jsonObject) {
			super.onSuccess(statusCode, headers, jsonObject);
			try {
				// Only a ret of 0 is acted on; any other value leaves the screen as it was, with
				// no message.
				if (jsonObject.getInt("ret") == 0) {
					JSONObject bodyObj = jsonObject.optJSONObject("result");
					AccountInfo loginUser = AccountHandler.getInstance()
							.getLoginUser();
					// If "result" is missing, bodyObj is null and this call throws; the empty
					// catch swallows it and nothing is updated.
					if (bodyObj.has("game_coin_balance")) {
						loginUser.setGameCoinNum(bodyObj
								.optInt("game_coin_balance"));
						AccountDao
								.saveLoginUser(WishPersonInfoActivity.this);
						// The redraw reads the chain account balance again, so the game coin count
						// from the reply is saved but not shown.
						String balance = AccountHandler.getInstance()
								.getChainAccountInfo().getBanlance();
						SpannableString spannableString = null;
						if (("").equals(balance)) {
							spannableString = new SpannableString(String
									.format("AIC余额：%s", "0"));
						} else {
							spannableString = new SpannableString(String
									.format("AIC余额：%s", BigDecimal
											.valueOf(Double.valueOf(balance)
													.doubleValue())));
						}
						spannableString.setSpan(new ForegroundColorSpan(
								getResources().getColor(R.color.treasure_pink)),
								6, spannableString.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						coinText.setText(spannableString);
					}
				}
			} catch (Exception e) {

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// treasureProcessor is only set in initData, so it is null if onCreate stopped before that
		// point.
		if (null != treasureProcessor) {
			treasureProcessor.cancelRequests(true);
		}
	}
}
