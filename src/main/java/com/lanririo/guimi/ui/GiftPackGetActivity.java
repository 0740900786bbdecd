/*
 * Shows an unopened red packet and lets the user grab it. It handles a normal gift pack, a
 * flexible scheme or a chain red packet, chosen by intent flags. The flexible flag is tested
 * first, so it wins if both flags are set. On create, an info request fills the hidden content. If
 * the packet is already grabbed it jumps straight to GiftPackInfoActivity and finishes. Otherwise
 * the get button spins and, 500 ms later, sends the matching grab request. Success or an
 * already-grabbed code opens the detail screen, while sold-out and expired codes hide the button
 * in place.
 */
package com.lanririo.guimi.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.generic.RoundingParams;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.Define;
import com.lanririo.guimi.R;
import com.lanririo.guimi.net.BaseInfoModel;
import com.lanririo.guimi.net.ChainProcess;
import com.lanririo.guimi.net.NetExceptionHandler;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.processor.impl.ErrorProcessor;
import com.lanririo.guimi.processor.impl.GiftProcessor;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.ui.widget.XAAProgressDialog;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.util.net.ParamsUtils;
import com.lanririo.guimi.vo.FlexibleSchemeInfo;
import com.lanririo.guimi.vo.GiftPack;
import com.lanririo.guimi.vo.NicknameRemarkManager;
import com.lanririo.guimi.vo.Userinfo;
import com.lanririo.guimi.vo.gson.ChainRedLookOverInfo;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftPackGetActivity extends BaseActivity implements View.OnClickListener {

	XAADraweeView avatarView;
	TextView nameView;
	TextView ruleView;
	TextView descView;
	Button getButton;
	GiftProcessor giftProcessor;
	/**
	 * Null until the normal info response is parsed; onClick reads it for non-flexible, non-chain
	 * packets.
	 */
	GiftPack giftPack;
	View progressView;
	View contentView;
    ChainProcess chainProcess;
	TextView detailView;

	String giftPackId;
	/**
	 * Defaults to 2 when the intent has no value; 0 hides the rule text for chain packets.
	 */
	int placeType;
	String placeId;
	XAAProgressDialog progressDialog;
	boolean isFlexibleScheme;
	FlexibleSchemeInfo flexibleSchemeInfo;
	View closeView;
    boolean isChainRedPacket;
    /**
     * Set only by a successful chain info response; the chain branches of onClick read it.
     */
    ChainRedLookOverInfo chainRedLookOverInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isFullScreen = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_giftpack);

		contentView = findViewById(R.id.content);
		// Content stays hidden, with the progress view showing, until an info response decides
		// what to show. The get button therefore only becomes tappable after giftPack or
		// chainRedLookOverInfo is set.
		contentView.setVisibility(View.GONE);

		progressView = findViewById(R.id.progress);
		avatarView = (XAADraweeView) findViewById(R.id.avatar);
		// Every avatar inset uses the same 3 dp for corner radius, border width and padding.
		// BITMAP_ONLY rounds the bitmap itself rather than drawing an overlay.
		RoundingParams roundingParams = RoundingParams.fromCornersRadius(Tools.dip2px(this, 3.0F));
		roundingParams.setBorder(getResources().getColor(R.color.gift_pack_board), Tools.dip2px(this, 3.0F));
		roundingParams.setPadding(Tools.dip2px(this, 3.0F));
		roundingParams.setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY);
		avatarView.getHierarchy().setRoundingParams(roundingParams);

		nameView = (TextView) findViewById(R.id.name);
		ruleView = (TextView) findViewById(R.id.rule);
		descView = (TextView) findViewById(R.id.desc);
		getButton = (Button) findViewById(R.id.get);
		detailView = (TextView) findViewById(R.id.detail);
		closeView = findViewById(R.id.close);

		getButton.setOnClickListener(this);
		detailView.setOnClickListener(this);
		closeView.setOnClickListener(this);

		progressDialog = new XAAProgressDialog(this);

		Intent intent = getIntent();
		// Without an intent there is no packet id, so the screen closes.
		if (intent != null) {
			giftPackId = intent.getStringExtra("id");
			placeType = intent.getIntExtra("place_type", 2);
			placeId = intent.getStringExtra("place_id");
			isFlexibleScheme = intent.getBooleanExtra("is_flexible_scheme", false);
            isChainRedPacket = intent.getBooleanExtra("is_chain_red_packet", false);

            if (isFlexibleScheme || isChainRedPacket){
                getButton.setText("拆红包");
            }

			giftProcessor = new GiftProcessor(this);

			//获取红包信息
			if (!isFlexibleScheme) {
                if (!isChainRedPacket){
                    giftProcessor.getGiftPackInfo(new GiftPackInfoHandler(this), AccountHandler.getInstance().getAccessToken(), giftPackId);
                }else{
                    getChainRedPacketInfo();
                }
			}else {
				giftProcessor.getFlexibleSchemeInfo(new GiftPackInfoHandler(this), AccountHandler.getInstance().getAccessToken(), giftPackId);
			}

		}else {
			finish();
		}
	}

    /**
     * This is the only place chainProcess is created, so the chain grab path depends on this info
     * call having run first.
     */
    private void getChainRedPacketInfo(){
        if (chainProcess == null) {
            chainProcess = new ChainProcess();
        }

        chainProcess.getChainRedPacket(AccountHandler.getInstance().getAccessToken(), giftPackId, new NetSubscriber<ChainRedLookOverInfo>(false, this) {
            @Override
            public void onFailed(String error) {
                progressView.setVisibility(View.GONE);
                ToastUtil.show(GiftPackGetActivity.this, error);
            }

            @Override
            public void onFailed(Throwable throwable) {
                // Throwable failures are mapped to a message and routed to the string overload, so
                // the progress view is hidden and a toast is shown.
                onFailed(NetExceptionHandler.handleException(throwable).message);
            }

            @Override
            public void onSuccess(ChainRedLookOverInfo chainRedLookOverInfo) {
                // With placeType 0 the rule view is hidden, though its text is still set below.
                if (placeType == 0) {
                    ruleView.setVisibility(View.GONE);
                }
                ruleView.setText("发送了一个AIC红包，数量随机");
                progressView.setVisibility(View.GONE);
                GiftPackGetActivity.this.chainRedLookOverInfo = chainRedLookOverInfo;
                avatarView.setImageURI(Userinfo.getAvatarUrl(chainRedLookOverInfo.getResult().getData().getEnvelop_pic_list()));
                nameView.setText(NicknameRemarkManager.getInstance().getRemarkName(GiftPackGetActivity.this.chainRedLookOverInfo.getResult().getData().getEnvelop_aiai() + "", GiftPackGetActivity.this.chainRedLookOverInfo.getResult().getData().getEnvelop_nick()));
                descView.setText(GiftPackGetActivity.this.chainRedLookOverInfo.getResult().getData().getDesc());
                // An exclusive packet the user cannot receive shows a "view" button, and onClick's
                // second branch sends that button to the detail screen.
                if (GiftPackGetActivity.this.chainRedLookOverInfo.getResult().getData().getRed_type() == 1 && GiftPackGetActivity.this.chainRedLookOverInfo.getResult().getData().getIs_receive_red() == 0) {//专属红包进入只能看详情
                    getButton.setText("查看");
                    detailView.setText(getString(R.string.private_chain_red_packet_can_not_get));
                    progressView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                } else if (GiftPackGetActivity.this.chainRedLookOverInfo.getResult().getData().getIs_grab() == 1) {
                    //本人或红包已经领取，则直接打开详情
                    goGiftPackInfo();
                } else  {
                    contentView.setVisibility(View.VISIBLE);
                    // With nothing left, the button and rule are hidden and the description
                    // becomes the empty notice.
                    if (GiftPackGetActivity.this.chainRedLookOverInfo.getResult().getData().getLeft_count() == 0){
                        descView.setText(R.string.chain_red_packet_is_empty);
                        getButton.setVisibility(View.INVISIBLE);
                        ruleView.setVisibility(View.INVISIBLE);
                    }else if (!GiftPackGetActivity.this.chainRedLookOverInfo.getResult().getData().getEnvelop_aiai().equals(AccountHandler.getInstance().getLoginUser().getAiaiNum())){
                        detailView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Cancels the outstanding chain request so its callbacks do not touch views after destroy,
        // and stops the flip animation that the cancelled grab would have stopped.
        stopAni();
        if (chainProcess != null){
            chainProcess.unSubscriber();
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.get:
                // The first two branches mirror the exclusive-packet checks made when the info
                // loaded, so the "view" button opens details instead of grabbing.
                if (!isFlexibleScheme && !isChainRedPacket && giftPack.type == 1 && giftPack.permission == 0) {
                    //专属红包进入只能看详情
                    goGiftPackInfo();
                }else if (!isFlexibleScheme && isChainRedPacket
                        && chainRedLookOverInfo.getResult().getData().getRed_type() == 1 
                        && chainRedLookOverInfo.getResult().getData().getIs_receive_red() == 0){
                    goGiftPackInfo();
                } else {
                    startAni();
                    // The grab request waits 500 ms so the flip animation is visible first. The
                    // flags are re-read here to pick the matching request.
                    getButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFlexibleScheme) {
                                if (!isChainRedPacket) {
                                    giftProcessor.grabGiftPack(new GetGiftPackHandler(GiftPackGetActivity.this), AccountHandler.getInstance().getAccessToken(), giftPackId, placeType, placeId);
                                } else {
                                    startGrabChainRedPacket();
                                }
                            } else {
                                giftProcessor.grabFlexibleScheme(new GetGiftPackHandler(GiftPackGetActivity.this), AccountHandler.getInstance().getAccessToken(), giftPackId, placeId);
                            }
                        }
                    }, 500);
                }
				break;
			case R.id.detail:
				goGiftPackInfo();
				break;
			case R.id.close:
				finish();
				break;
		}
	}

    private void startGrabChainRedPacket(){
        // If the chain info call never created chainProcess, no grab is sent.
        if (chainProcess != null) {
            chainProcess.grabChainRedPacket(AccountHandler.getInstance().getAccessToken(), giftPackId, placeId,new NetSubscriber<BaseInfoModel>(false,this){
                @Override
                public void onFailed(String error) {
                    stopAni();
                    ToastUtil.show(GiftPackGetActivity.this, error);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    // Stops the spin without a toast.
                    stopAni();
                }

                @Override
                public void onFailed(int errorCode, String errorContent) {
                    super.onFailed(errorCode, errorContent);
                    // Code 80000034 shows the sold-out text, 80000035 opens the detail screen, and
                    // 80000038 shows the expiry text. Any other code changes nothing here.
                    if (80000034 == errorCode){//手慢了，红包抢光了
                        descView.setText("手慢了，红包抢光了");
                        getButton.setVisibility(View.INVISIBLE);
                        ruleView.setVisibility(View.INVISIBLE);
                    }else if (80000035 == errorCode){//进入红包详情
                        goGiftPackInfo();
                    }else if (80000038 == errorCode){//红包24小时过期
                        descView.setText("超过24小时未领取，红包已过期");
                        getButton.setVisibility(View.INVISIBLE);
                        ruleView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onSuccess(BaseInfoModel baseInfoModel) {
                    // After a successful grab, the spin stops and the detail screen takes over.
                    stopAni();
                    goGiftPackInfo();
                }
            });
        }
    }

	/**
	 * The id and both flags are passed on so the detail screen can load the same packet type.
	 * Finishing here keeps back navigation from returning to this screen.
	 */
	private void goGiftPackInfo() {
		Intent intent = new Intent(GiftPackGetActivity.this, GiftPackInfoActivity.class);
		intent.putExtra("gift_pack_id", giftPackId);
		intent.putExtra("is_flexible_scheme", isFlexibleScheme);
        intent.putExtra("is_chain_red_packet", isChainRedPacket);
		startActivity(intent);

		finish();
	}

	ObjectAnimator animator;
	private void startAni(){
		// Rotates 0 to 360 degrees in 1000 ms, repeated 10 times, so one run lasts 11 s.
		// onAnimationEnd then starts a new animator, so the spin continues until stopAni.
		animator = ObjectAnimator.ofFloat(getButton, "rotationY",0.0F, 360.0F).setDuration(1000);
		animator.setRepeatCount(10);
		animator.start();
		animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startAni();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
	}

	/**
	 * Listeners are removed before end() because end() fires onAnimationEnd, which would otherwise
	 * start a new spin.
	 */
	private void stopAni(){
		if (animator != null && animator.isStarted()) {
			animator.removeAllListeners();
			animator.end();
		}
	}

	/**
	 * Handles the normal and flexible info responses. For normal packets the fields are under
	 * result.data; for flexible schemes they are in result itself.
	 */
	class GiftPackInfoHandler extends NativeJsonHttpResponseHandler {
		public GiftPackInfoHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				if (response.getInt("ret") == 0) {
					JSONObject result = response.getJSONObject("result");
					JSONObject data;
					if (!isFlexibleScheme) {
						data = result.getJSONObject("data");
					}else {
						data = result;
					}

					if (!isFlexibleScheme) {
						giftPack = GiftPack.parseJson(data);
						if (giftPack != null) {
							avatarView.setImageURI(Uri.parse(giftPack.ownerAvatarUrl));
							nameView.setText(NicknameRemarkManager.getInstance().getRemarkName(giftPack.ownerAiaiNum, giftPack.ownerNickName));
							descView.setText(giftPack.desc);
							// An exclusive packet without permission becomes view-only, with its
							// detail text explaining why.
							if(giftPack.type==1&&giftPack.permission==0){//专属红包进入只能看详情
                                getButton.setText("查看");
                                detailView.setText(getString(R.string.private_gift_can_not_get));
								progressView.setVisibility(View.GONE);
								contentView.setVisibility(View.VISIBLE);
							}else if (giftPack.isGrab) {
								//本人或红包已经领取，则直接打开详情
								goGiftPackInfo();
							} else {
								progressView.setVisibility(View.GONE);
								contentView.setVisibility(View.VISIBLE);

								// Normal packets count as empty only at exactly 0, while flexible
								// schemes use <= 0 below.
								if (giftPack.leftCount == 0){
									descView.setText(R.string.gift_pack_is_empty);
									getButton.setVisibility(View.INVISIBLE);
									ruleView.setVisibility(View.INVISIBLE);
								}else if (!giftPack.ownerAiaiNum.equals(AccountHandler.getInstance().getLoginUser().getAiaiNum())){
                                    detailView.setVisibility(View.GONE);
                                }
							}
						}
					} else {
						flexibleSchemeInfo = FlexibleSchemeInfo.parse(data);
						// The avatar URL is built from the download prefix plus the picture id,
						// with the common query appended.
						avatarView.setImageURI(Uri.parse(ParamsUtils.appendCommonQuery(Define.downloadPicPrefixUrl + flexibleSchemeInfo.picId)));
						nameView.setText(NicknameRemarkManager.getInstance().getRemarkName(flexibleSchemeInfo.aiaiNum, flexibleSchemeInfo.nickName));
						descView.setText(flexibleSchemeInfo.content);
						if (flexibleSchemeInfo.isGrab) {
							//本人或红包已经领取，则直接打开详情
							goGiftPackInfo();
						} else {
							progressView.setVisibility(View.GONE);
							contentView.setVisibility(View.VISIBLE);

							if (flexibleSchemeInfo.leftCount <= 0) {
								descView.setText(R.string.gift_pack_is_empty);
								getButton.setVisibility(View.INVISIBLE);
								ruleView.setVisibility(View.INVISIBLE);
							}
						}
					}
				}else {
					// A non-zero ret is treated like a transport failure, which shows a toast and
					// closes the screen.
					onFailure(statusCode, headers, null, response);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Missing or mistyped fields also close the screen through onFailure.
				onFailure(statusCode, headers, e, response);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			String error = ErrorProcessor.getFailureMessage(GiftPackGetActivity.this, statusCode, throwable, errorResponse);
			Toast.makeText(GiftPackGetActivity.this, error, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Handles grab responses for normal packets and flexible schemes, and reads the same result
	 * layout as GiftPackInfoHandler.
	 */
	class GetGiftPackHandler extends NativeJsonHttpResponseHandler {
		public GetGiftPackHandler(Context context) {
			super(context);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// The spin stops when the request completes, whether it succeeded or failed.
			stopAni();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				if (response.getInt("ret") == 0) {
					//立即跳转到详情
					JSONObject data;
					if (!isFlexibleScheme) {
						data = response.getJSONObject("result").getJSONObject("data");
					} else {
						data = response.getJSONObject("result");
					}

					// Only a positive grab_num opens the details. With 0 the screen stays as it is
					// and the button can be tapped again.
					int grabNum = data.getInt("grab_num");
					if (grabNum>0) {
						goGiftPackInfo();
					}
				}else {
					// optInt yields 0 when errorcode is absent, which matches none of the
					// branches, so nothing changes.
					int error = response.optInt("errorcode");
					if (80000034 == error) {
                        if (!isFlexibleScheme){
                            descView.setText(R.string.gift_pack_is_empty);
                        }else {
                            descView.setText("手慢了，红包抢光了");
                        }
                        getButton.setVisibility(View.INVISIBLE);
                        ruleView.setVisibility(View.INVISIBLE);
                    }else if (80000035 == error) {
                        //已领取红包，直接进入明细页面
                        goGiftPackInfo();
					}else if (80000038 == error) {
						descView.setText(R.string.get_gift_pack_timeout);
						getButton.setVisibility(View.INVISIBLE);
						ruleView.setVisibility(View.INVISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				onFailure(statusCode, headers, e, response);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			// Unlike an info failure, a grab failure only shows a toast and keeps the screen open
			// for another try.
			super.onFailure(statusCode, headers, throwable, errorResponse);
			String error = ErrorProcessor.getFailureMessage(GiftPackGetActivity.this, statusCode, throwable, errorResponse);
			Toast.makeText(GiftPackGetActivity.this, error, Toast.LENGTH_SHORT).show();
		}
	}
}
