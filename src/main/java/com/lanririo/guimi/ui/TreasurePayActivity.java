/*
 * Lets the user pick how many wishes to place on one treasure item, choose a currency, compare the
 * cost with the current balance and submit a wish order. Item data and prices arrive as intent
 * extras. Stored preference flags decide which currency rows appear and which one is selected
 * first. Every change to the quantity field goes through AmmountTextWatcher, which recomputes the
 * total, the balance line and whether the shortfall tip is visible. createOrder later reads that
 * visibility to choose between warning the user and calling TreasureProcessor. CreateOrderHandler
 * tracks the request through orderInProgress and, on success, deducts the paid total from the
 * cached balance and closes the screen shortly after.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.dao.AccountDao;
import com.lanririo.guimi.event.TreasureStatusChangeEvent;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.processor.impl.ErrorProcessor;
import com.lanririo.guimi.processor.impl.TreasureProcessor;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.ui.widget.XAAProgressDialog;
import com.lanririo.guimi.util.PrefUtils;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.vo.ChainAccountInfo;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so one onClick switch serves the title back button, the plus
 * and minus buttons, the three currency rows and the pay button.
 */
public class TreasurePayActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Upper limit on wishes per order, taken from the treasure_max_num extra with 2 as the
     * default; both the plus button and the text watcher clamp the quantity to it.
     */
    private int treasureMaxNum;
    private XAAProgressDialog progressDialog;
    private TreasureProcessor treasureProcessor;
    /**
     * Wish-coin balance supplied by the caller. It is the only balance used for payType 3, it is
     * never read from AccountHandler, and a successful order does not change it.
     */
    private int balanceWishCoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treasure_pay);
        initTitle();
        // Intent data must be read before initView, because initView loads the image and sets the
        // initial quantity, which runs the watcher with the prices read here.
        initDataForIntent();
        initView();
        initEvent();
        treasureProcessor = new TreasureProcessor(this);
    }

    private void initTitle() {
        getTitleBar().display(2);
        getTitleBar().getTitleText().setText("许愿支付");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Writes the parsed quantity back so the text watcher runs again and redraws the total and
        // balance from the current account data each time the screen resumes; unparsable text
        // becomes 0.
        int currentNum = 0;
        try {
            currentNum = Integer.valueOf(numberEdit.getText().toString());
        } catch (Exception e) {
        }
        numberEdit.setText(currentNum + "");
    }

    private void initDataForIntent() {
        imageUrl = getIntent().getStringExtra("treasure_img_url");
        description = getIntent().getStringExtra("treasure_description");
        // A missing price extra defaults to 0, which gives a total of 0 for that currency.
        aiaiBeansPrice = getIntent().getIntExtra("aiai_beans_price", 0);
        wishCoinPrice = getIntent().getIntExtra("wish_coin_price", 0);
        aifCoinPrice = getIntent().getIntExtra("aif_coin_price", 0);
        // initView recomputes unitPrice once the selected currency is known.
        unitPrice = aifCoinPrice;
        wishingNum = getIntent().getIntExtra("wishing_num", 0);
        treasureMaxNum = 2;
        goodsFightId = getIntent().getStringExtra("goods_fight_id");
        treasureMaxNum = getIntent().getIntExtra("treasure_max_num", 2);
        balanceWishCoin = getIntent().getIntExtra("balance_wish_coin", 0);
    }

    private void initView() {
        // A stored value of 1 enables a currency. Each flag also controls whether its payment row
        // is shown. The first enabled of AIC, beans, wish coins is chosen and its price used.
        aiaiBeanEnabled = PrefUtils.getInt("wishing_aiai_bean", 0) == 1;
        wishCoinEnabled = PrefUtils.getInt("wish_coin_key", 0) == 1;
        aifCoinEnabled = PrefUtils.getInt("wish_aif_key", 0) == 1;
        // If no flag is 1, payType keeps its field default of 2 and the beans price is used, even
        // though all three rows are then hidden below.
        if (aifCoinEnabled) {
            payType = 4;
        } else if (aiaiBeanEnabled) {
            payType = 2;
        } else if (wishCoinEnabled) {
            payType = 3;
        }
        // Example: payType 3 with wishCoinPrice 50 gives unitPrice 50; any value other than 3 or 4
        // falls back to the beans price.
        unitPrice = payType == 4 ? aifCoinPrice : payType == 3 ? wishCoinPrice : aiaiBeansPrice;


        productImage = (XAADraweeView) findViewById(R.id.atp_img);
        productImage.setImageURI(Uri.parse(imageUrl));
        descriptionText = (TextView) findViewById(R.id.atp_treasure_description);
        descriptionText.setText(description);
        addButton = (TextView) findViewById(R.id.atp_treasure_add_btn);
        numberEdit = (EditText) findViewById(R.id.atp_treasure_num_btn);
        // The watcher is attached here but first fires at the setText further down, by which time
        // every view it writes to has been looked up.
        numberEdit.addTextChangedListener(new AmmountTextWatcher());
        reduceButton = (TextView) findViewById(R.id.atp_treasure_reduce_btn);

        payNumText = (TextView) findViewById(R.id.atp_pay_num);
        restCoinText = (TextView) findViewById(R.id.atp_game_coin_rest);
        coinPayLayout = (LinearLayout) findViewById(R.id.arc_layout_coinpay);
        beansPayLayout = (LinearLayout) findViewById(R.id.arc_layout_beanspay);
        wishCoinPayLayout = (LinearLayout) findViewById(R.id.arc_layout_wishcoinspay);
        restTipsText = (TextView) findViewById(R.id.atp_rest_tips);
        rechargeButton = (Button) findViewById(R.id.atp_button_recharge);
        coinPayImage = (ImageView) findViewById(R.id.atp_img_coin_pay);
        beansPayImage = (ImageView) findViewById(R.id.atp_img_beans_pay);
        wishCoinPayImage = (ImageView) findViewById(R.id.atp_img_wish_coin_pay);

        progressDialog = new XAAProgressDialog(this);

        setPayType();
        // Setting the initial quantity fires the watcher, which clamps the value to treasureMaxNum
        // and fills in the total, the balance and the shortfall tip.
        numberEdit.setText(wishingNum + "");
        numberEdit.clearFocus();
        numberEdit.setSelection((String.valueOf(wishingNum)).length());
        // Visibility uses the same flags as the initial choice, so whenever any flag is set, the
        // selected row is visible.
        beansPayLayout.setVisibility(aiaiBeanEnabled ? View.VISIBLE : View.GONE);
        wishCoinPayLayout.setVisibility(wishCoinEnabled ? View.VISIBLE : View.GONE);
        coinPayLayout.setVisibility(aifCoinEnabled ? View.VISIBLE : View.GONE);
    }

    private void initEvent() {
        getTitleBar().getLeftButton().setOnClickListener(this);
        addButton.setOnClickListener(this);
        reduceButton.setOnClickListener(this);
        coinPayLayout.setOnClickListener(this);
        beansPayLayout.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        wishCoinPayLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every branch below parses the field the same way: text that Integer.valueOf rejects,
        // such as an empty field, counts as 0.
        int num;
        switch (v.getId()) {
            case R.id.left_view:
                finish();
                break;
            case R.id.atp_treasure_reduce_btn:
                num = 0;
                try {
                    num = Integer.valueOf(numberEdit.getText().toString());
                } catch (Exception e) {
                }
                // The minus button stops at 0 and the plus button stops at treasureMaxNum; with a
                // max of 2, a field showing 2 ignores further plus taps.
                if (num > 0) {
                    num = num - 1;
                    numberEdit.setText(num + "");
                }
                break;
            case R.id.atp_treasure_add_btn:
                num = 0;
                try {
                    num = Integer.valueOf(numberEdit.getText().toString());
                } catch (Exception e) {
                }
                if (num < treasureMaxNum) {
                    num = num + 1;
                    numberEdit.setText(num + "");
                }
                break;
            case R.id.arc_layout_coinpay:
                // Switching currency sets payType and unitPrice first, then writes the current
                // quantity back so the watcher recomputes the total and shortfall tip with the new
                // price; setPayType then moves the selected icon.
                payType = 4;
                unitPrice = aifCoinPrice;
                num = 0;
                try {
                    num = Integer.valueOf(numberEdit.getText().toString());
                } catch (Exception e) {
                }
                numberEdit.setText(num + "");
                setPayType();
                break;
            case R.id.arc_layout_beanspay:
                payType = 2;
                unitPrice = aiaiBeansPrice;
                num = 0;
                try {
                    num = Integer.valueOf(numberEdit.getText().toString());
                } catch (Exception e) {
                }
                numberEdit.setText(num + "");
                setPayType();
                break;
            case R.id.arc_layout_wishcoinspay:
                payType = 3;
                unitPrice = wishCoinPrice;
                num = 0;
                try {
                    num = Integer.valueOf(numberEdit.getText().toString());
                } catch (Exception e) {
                }
                numberEdit.setText(num + "");
                setPayType();
                break;
            case R.id.atp_button_recharge:
                // orderInProgress is set in the handler's onStart, so taps while a request is
                // running, or after a successful order, do not create a second order.
                if (!orderInProgress) {
                    createOrder();
                }
                break;
        }
    }

    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (Tools.shouldHideKeyboard(numberEdit, ev)
					&& Tools.shouldHideKeyboard(addButton, ev)
					&& Tools.shouldHideKeyboard(reduceButton, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(numberEdit.getWindowToken(), 0);
				}
			}

			return super.dispatchTouchEvent(ev);
		}

		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}

		return onTouchEvent(ev);
	}

    /**
     * Set once in initView from preferences; they decide both the initial currency and which
     * payment rows are visible.
     */
    boolean aiaiBeanEnabled;
    boolean wishCoinEnabled;
    boolean aifCoinEnabled;
    private XAADraweeView productImage;
    private TextView descriptionText;
    private TextView addButton;
    private EditText numberEdit;
    private TextView reduceButton;
    private TextView payNumText;
    private TextView restCoinText;
    private LinearLayout coinPayLayout;
    private LinearLayout beansPayLayout;
    private LinearLayout wishCoinPayLayout;
    private TextView restTipsText;
    private Button rechargeButton;
    private ImageView coinPayImage;
    private ImageView beansPayImage;
    private ImageView wishCoinPayImage;
    private String imageUrl;
    private String description;
    private int wishingNum;
    /**
     * Price per wish in the selected currency. It must change together with payType, as initView
     * and onClick do, because the watcher and createOrder both multiply it by the quantity.
     */
    private int unitPrice = 0;
    private int aiaiBeansPrice;
    private int wishCoinPrice;
    private int aifCoinPrice;
    private String goodsFightId;
    /**
     * True from a request's start until a failure, an error response or an exception. It is left
     * true after success while the screen waits to close.
     */
    private boolean orderInProgress = false;
    /**
     * Currency code shared by the UI and the order request: 2 beans, 3 wish coins, 4 AIC, and 1
     * game coins in the branches that handle it. The code is sent to the server as a string.
     */
    private int payType = 2;

    /**
     * Only swaps the selected and normal icons on the three rows; a value other than 2, 3 or 4
     * leaves the icons unchanged.
     */
    private void setPayType() {
        switch (payType) {
            case 2:
                coinPayImage.setImageResource(R.drawable.icon_btn_pay_normal);
                beansPayImage.setImageResource(R.drawable.icon_btn_pay_selected);
                wishCoinPayImage.setImageResource(R.drawable.icon_btn_pay_normal);
                break;
            case 3:
                coinPayImage.setImageResource(R.drawable.icon_btn_pay_normal);
                beansPayImage.setImageResource(R.drawable.icon_btn_pay_normal);
                wishCoinPayImage.setImageResource(R.drawable.icon_btn_pay_selected);
                break;
            case 4:
                coinPayImage.setImageResource(R.drawable.icon_btn_pay_selected);
                beansPayImage.setImageResource(R.drawable.icon_btn_pay_normal);
                wishCoinPayImage.setImageResource(R.drawable.icon_btn_pay_normal);
                break;
        }
    }

    private void createOrder() {

        // Empty or non-digit text counts as 0 wishes, as in the other reads.
        final int amount = StringUtils.isNumber(numberEdit.getText().toString()) ? Integer
                .valueOf(numberEdit.getText().toString()) : 0;
        // For unitPrice 50 and quantity 3, total is 150; this value is both sent to the server and
        // passed to the handler for the local deduction.
        final int total = unitPrice * amount;
        // Each branch relies on restTipsText, whose visibility the watcher last set from the same
        // quantity and currency. Visible means the balance is short and only a warning appears;
        // gone means the order is sent with quantity, currency code and total as strings.
        switch (payType) {
            case 1:
                if (TreasurePayActivity.this.restTipsText.getVisibility() == View.VISIBLE) {
                    final ComDialog dialog = new ComDialog(TreasurePayActivity.this, "余额不足", "您的游戏币余额不足，请更换爱爱豆支付", 0, "取消", "我知道啦", false);
                    dialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                        @Override
                        public void onConfirmClick() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                    dialog.show();
                } else if (TreasurePayActivity.this.restTipsText.getVisibility() == View.GONE) {
                    treasureProcessor.createWishOrder(new CreateOrderHandler(TreasurePayActivity.this, total),
                            AccountHandler.getInstance().getAccessToken(), goodsFightId, amount + "",
                            payType + "", total + "");
                }
                break;
            case 2:
                if (TreasurePayActivity.this.restTipsText.getVisibility() == View.VISIBLE) {
                    // For beans, the confirm button opens RechargeCenterActivity with a source
                    // extra, and the cancel button dismisses the dialog.
                    final ComDialog dialog = new ComDialog(TreasurePayActivity.this, "余额不足", "您的爱爱豆余额不足，是否充值？", 0, "我知道了", "充值", true);
                    dialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                        @Override
                        public void onConfirmClick() {
                            Intent intent = new Intent(TreasurePayActivity.this, RechargeCenterActivity.class);
                            intent.putExtra("source", "许愿支付");
                            startActivity(intent);
                        }

                        @Override
                        public void onCancelClick() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (TreasurePayActivity.this.restTipsText.getVisibility() == View.GONE) {
                    treasureProcessor.createWishOrder(new CreateOrderHandler(TreasurePayActivity.this, total),
                            AccountHandler.getInstance().getAccessToken(), goodsFightId, amount + "",
                            payType + "", total + "");
                }
                break;
            case 3:
                if (TreasurePayActivity.this.restTipsText.getVisibility() == View.VISIBLE) {
                    // Wish coins show only a toast when the balance is short, with no dialog, and
                    // use a plain else, so any non-visible tip sends the order.
                    ToastUtil.show(this, "许愿币余额不足");
                } else {
                    treasureProcessor.createWishOrder(new CreateOrderHandler(TreasurePayActivity.this, total),
                            AccountHandler.getInstance().getAccessToken(), goodsFightId, amount + "",
                            payType + "", total + "");
                }
                break;
            case 4:
                if (TreasurePayActivity.this.restTipsText.getVisibility() == View.VISIBLE) {
                    // For AIC, confirm only dismisses the dialog, whose text suggests paying with
                    // beans instead of recharging.
                    final ComDialog dialog = new ComDialog(TreasurePayActivity.this, "余额不足", "您的AIC余额不足，请更换爱爱豆支付", 0, "取消", "我知道啦", false);
                    dialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                        @Override
                        public void onConfirmClick() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                    dialog.show();
                } else if (TreasurePayActivity.this.restTipsText.getVisibility() == View.GONE) {
                    treasureProcessor.createWishOrder(new CreateOrderHandler(TreasurePayActivity.this, total),
                            AccountHandler.getInstance().getAccessToken(), goodsFightId, amount + "",
                            payType + "", total + "");
                }
                break;
        }
    }

    /**
     * Callbacks for one createWishOrder request. The amount field receives the order total from
     * createOrder, not the quantity, and that total is what gets subtracted from the cached
     * balance.
     */
    class CreateOrderHandler extends NativeJsonHttpResponseHandler {

        int amount;

        public CreateOrderHandler(Context context, int amount) {
            super(context);
            this.amount = amount;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Marked busy as soon as the request starts, before any response arrives.
            orderInProgress = true;
            progressDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Closes the progress dialog for every outcome but leaves orderInProgress alone; each
            // failure path clears it itself.
            progressDialog.dismiss();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            String message = ErrorProcessor.getErrorMessage(TreasurePayActivity.this, errorResponse);
            Toast.makeText(TreasurePayActivity.this, message, Toast.LENGTH_SHORT).show();
            orderInProgress = false;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            try {
                // ret 0 means the order was accepted; any other value is treated as a refusal
                // whose message comes from ErrorProcessor.
                if (response.getInt("ret") == 0) {
                    // Posting TreasureStatusChangeEvent with the item id lets EventBus subscribers
                    // refresh that treasure; the same event is also posted when the order is
                    // refused.
                    EventBus.getDefault().post(new TreasureStatusChangeEvent(goodsFightId));

                    AccountInfo loginUser = AccountHandler.getInstance().getLoginUser();
                    ChainAccountInfo chainAccountInfo = AccountHandler.getInstance().getChainAccountInfo();
                    SpannableString coinSpan;
                    switch (payType) {
                        case 2:
                            // Subtracts the total from the cached bean count and saves the login
                            // user; for a balance of 500 and a total of 150, the new line reads
                            // 350.
                            loginUser.setAiaiCoins(loginUser.getAiaiCoins() - amount);
                            AccountDao.saveLoginUser(TreasurePayActivity.this);

                            coinSpan = new SpannableString(String.format("爱爱豆余额：%d", AccountHandler.getInstance().getLoginUser().getAiaiCoins()));
                            // The six-character label before the number stays uncolored, so the
                            // span covers only the digits.
                            coinSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.treasure_pink)), 6, coinSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            restCoinText.setText(coinSpan);
                            break;
                        // Wish-coin orders leave every cached balance and the balance line
                        // unchanged.
                        case 3:
                            break;
                        case 1:
                            loginUser.setGameCoinNum(loginUser.getGameCoinNum() - amount);
                            AccountDao.saveLoginUser(TreasurePayActivity.this);

                            coinSpan = new SpannableString(String.format("游戏币余额：%d", AccountHandler.getInstance().getLoginUser().getGameCoinNum()));
                            coinSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.treasure_pink)), 6, coinSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            restCoinText.setText(coinSpan);
                            break;
                        case 4:
                            // The chain balance is kept as a string: it is parsed to double,
                            // reduced and stored back, so "100.5" minus 30 becomes "70.5".
                            chainAccountInfo.setBanlance(String.valueOf(Double.valueOf(chainAccountInfo.getBanlance()) - amount));
                            AccountDao.saveLoginUser(TreasurePayActivity.this);
                            String banlance = AccountHandler.getInstance().getChainAccountInfo().getBanlance();
                            if (!"".equals(banlance)) {
                                // BigDecimal.valueOf prints the double through Double.toString, so
                                // a balance of 70 appears as "70.0".
                                coinSpan = new SpannableString(String.format("AIC余额：%s",
                                        BigDecimal.valueOf(Double.valueOf(banlance))));
                            } else {
                                coinSpan = new SpannableString(String.format("AIC余额：%s","0"));
                            }
                            coinSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.treasure_pink)), 6, coinSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            restCoinText.setText(coinSpan);
                            break;
                    }
                    Toast.makeText(TreasurePayActivity.this, "许愿成功", Toast.LENGTH_SHORT).show();
                    // The screen closes 2500 ms after success; until then orderInProgress stays
                    // true, so the pay button does nothing.
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2500);
                } else {
                    EventBus.getDefault().post(new TreasureStatusChangeEvent(goodsFightId));

                    String message = ErrorProcessor.getErrorMessage(TreasurePayActivity.this, response);
                    Toast.makeText(TreasurePayActivity.this, message, Toast.LENGTH_SHORT).show();
                    orderInProgress = false;
                }
            } catch (Exception e) {
                // Any exception, such as a response without an integer ret field, re-enables
                // ordering and shows a generic failure toast.
                orderInProgress = false;
                Toast.makeText(TreasurePayActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Recomputes everything that depends on the quantity after each edit, including edits made in
     * code through setText.
     */
    class AmmountTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text that Integer.valueOf rejects counts as 0; the clamp below runs only when
            // StringUtils.isNumber also accepts the text.
            int achieveNum = 0;
            try {
                achieveNum = Integer.valueOf(s.toString());
            } catch (Exception e) {
            }
            if (StringUtils.isNumber(s.toString())) {
                if (achieveNum > treasureMaxNum) {
                    // Writing the limit back re-enters this watcher, which draws the total for the
                    // limit, and the outer call then continues with the same limit. Example: max 2
                    // and typed 5, so the field becomes 2 and the total is 2 times unitPrice.
                    numberEdit.setText(treasureMaxNum + "");
                    achieveNum = treasureMaxNum;
                }
            }
            // Keeps the cursor after the last character after any rewrite.
            numberEdit.setSelection(numberEdit.getText().length());
            int total = achieveNum * unitPrice;
            SpannableString totalName;
            SpannableString rest;
            // The suffix on the total label and the balance line follow payType; any value other
            // than 2, 3 or 4 falls back to game coins.
            if (payType == 4) {
                totalName = new SpannableString(String.format("%dAIC", total));
                String banlance = AccountHandler.getInstance().getChainAccountInfo().getBanlance();
                // An empty chain balance is shown as 0 rather than parsed.
                if (!"".equals(banlance)) {
                     rest = new SpannableString(String.format("AIC余额：%s",
                            BigDecimal.valueOf(Double.valueOf(banlance))));
                } else {
                    rest = new SpannableString(String.format("AIC余额：%s","0"));
                }
            } else if (payType == 2) {
                totalName = new SpannableString(String.format("%d爱爱豆", total));
                rest = new SpannableString(String.format("爱爱豆余额：%d",
                        AccountHandler.getInstance().getLoginUser().getAiaiCoins()));
            } else if (payType == 3) {
                totalName = new SpannableString(String.format("%d许愿币", total));
                rest = new SpannableString(String.format("许愿币余额：%d", balanceWishCoin));
            } else {
                totalName = new SpannableString(String.format("%d游戏币", total));
                rest = new SpannableString(String.format("游戏币余额：%d",
                        AccountHandler.getInstance().getLoginUser().getGameCoinNum()));
            }
            int restNum = 0;
            switch (payType) {
                case 1:
                    restNum = AccountHandler.getInstance().getLoginUser().getGameCoinNum();
                    break;
                case 2:
                    restNum = AccountHandler.getInstance().getLoginUser().getAiaiCoins();
                    break;
                case 3:
                    restNum = balanceWishCoin;
                    break;
                case 4:
                    String chainBalance = AccountHandler.getInstance().getChainAccountInfo().getBanlance();
                    // an empty balance counts as zero, as in the text above
                    restNum = "".equals(chainBalance) ? 0 : (int) Double.parseDouble(chainBalance);
                    break;
            }
            // Only a total strictly greater than the balance counts as short, so an equal amount
            // may be paid. The AIC balance was truncated to an int above: for "10.9", a total of
            // 11 shows the tip and 10 does not.
            if (total > restNum) {
                restTipsText.setVisibility(View.VISIBLE);
                switch (payType) {
                    case 1:
                        restTipsText.setText("游戏币余额不足");
                        break;
                    case 2:
                        restTipsText.setText("爱爱豆余额不足");
                        break;
                    case 3:
                        restTipsText.setText("许愿币余额不足");
                        break;
                    case 4:
                        restTipsText.setText("AIC余额不足");
                        break;
                }
            } else {
                restTipsText.setVisibility(View.GONE);
                rechargeButton.setEnabled(true);
            }
            // Each currency suffix is three characters, so length minus 3 colors just the number:
            // "150AIC" has length 6 and the span covers 0 to 3.
            totalName.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.treasure_pink)), 0, totalName.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Each balance prefix, such as "AIC余额：", is six characters, so the color starts at the
            // first digit.
            rest.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.treasure_pink)), 6, rest.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            payNumText.setText(totalName);
            restCoinText.setText(rest);
        }
    }
}
