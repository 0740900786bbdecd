package com.lanririo.guimi;

import android.content.Context;

import com.lanririo.guimi.dao.AccountDao;
import com.lanririo.guimi.obj.AccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the logged-in user and its token. The user is read from the store at start and written
 * there at login, so a login outlives a restart until logout.
 */
public class AccountHandler {
    private static final AccountHandler instance = new AccountHandler();

    private AccountInfo loginUser;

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
    }

    public void logout(Context context) {
        loginUser = null;
        AccountDao.saveLoginUser(context);
    }
}
