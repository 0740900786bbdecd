package com.lanririo.guimi;

import android.content.Context;
import android.content.Intent;

import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.dao.AccountDao;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.ui.BindPhoneActivity;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.vo.ChainAccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the logged-in user and its token. The user is read from the store at start and written
 * there at login, so a login outlives a restart until logout.
 */
public class AccountHandler {
    private static final AccountHandler instance = new AccountHandler();

    private AccountInfo loginUser;
    private ChainAccountInfo chainAccountInfo;
    /** The chain's transfer fee rate, from the chain config. */
    private String chainTransactionFee = "0";

    public static AccountHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        loginUser = AccountDao.loadLoginUser();
    }

    public AccountInfo getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(AccountInfo loginUser) {
        this.loginUser = loginUser;
    }

    public String getAccessToken() {
        return loginUser == null ? "" : loginUser.getToken();
    }

    public boolean isLogin() {
        return loginUser != null && loginUser.getToken() != null && loginUser.getToken().length() > 0;
    }

    /**
     * Takes the answer of a login or registration (token and user) as the logged-in user and
     * stores it.
     */
    public void login(Context context, JSONObject result) throws JSONException {
        AccountInfo user = new AccountInfo();
        AccountDao.fillAccountInfo(result.getJSONObject("user"), user);
        user.setToken(result.getString("token"));
        loginUser = user;
        AccountDao.saveLoginUser(context);
        BluetoothContext.getInstance().getRemoteController().connect();
    }

    public ChainAccountInfo getChainAccountInfo() {
        return chainAccountInfo;
    }

    public void setChainAccountInfo(ChainAccountInfo chainAccountInfo) {
        this.chainAccountInfo = chainAccountInfo;
    }

    public String getChainTransactionFee() {
        return chainTransactionFee;
    }

    public void setChainTransactionFee(String chainTransactionFee) {
        this.chainTransactionFee = chainTransactionFee;
    }

    /**
     * A profile is complete once the account has a bound phone.
     */
    public boolean isInfoComplete() {
        return loginUser != null && StringUtils.isNotEmpty(loginUser.getBindPhone());
    }

    /**
     * Opens the phone binding page for an incomplete profile; its back leads to the main screen.
     */
    public void checkInfoComplete(Context context) {
        if (!isInfoComplete()) {
            context.startActivity(new Intent(context, BindPhoneActivity.class).putExtra("from_checkinfo_page", true));
        }
    }

    public void logout(Context context) {
        BluetoothContext.getInstance().getRemoteController().disconnect();
        chainAccountInfo = null;
        loginUser = null;
        AccountDao.saveLoginUser(context);
    }
}
