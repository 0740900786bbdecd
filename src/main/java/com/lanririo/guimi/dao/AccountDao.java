/*
 * Copies the server's user JSON onto an AccountInfo and keeps at most one AccountInfo row in the
 * store, the user AccountHandler holds. saveLoginUser takes no user argument but reads
 * AccountHandler's current one, so the caller must set or clear that user first, as login and
 * logout do.
 */
package com.lanririo.guimi.dao;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.util.DbUtil;
import com.lanririo.guimi.util.LogUtils;

import org.json.JSONObject;

/**
 * Reads the server's user object into AccountInfo and keeps the logged-in user in the store.
 */
public class AccountDao {

    /**
     * Every opt call passes the target's own value as its default, so a partial JSON overwrites
     * only the keys it has; e.g. a reply holding just "level" leaves the nickname as it was.
     */
    public static void fillAccountInfo(JSONObject result, AccountInfo target) {
        target.setAiaiNum(result.optString("aiai_num", target.getAiaiNum()));
        target.setNickName(result.optString("nick_name", target.getNickName()));
        target.setAvartarUrl(result.optString("avatar_url", target.getAvartarUrl()));
        target.setPhoneNum(result.optString("phone", target.getPhoneNum()));
        target.setBindPhone(result.optString("bind_phone", target.getBindPhone()));
        target.setGender(result.optInt("gender", target.getGender()));
        target.setPlatType(result.optInt("plat_type", target.getPlatType()));
        target.setUser_type(result.optInt("user_type", target.getUser_type()));
        target.setIsVip(result.optInt("is_vip", target.getIsVip()));
        target.setAiaiCoins(result.optInt("aiai_coins", target.getAiaiCoins()));
        target.setUserId(result.optString("user_id", target.getUserId()));
        target.setCsUid(result.optString("cs_uid", target.getCsUid()));
        target.setLevel(result.optInt("level", target.getLevel()));
        // Only the number 1 means shown: "display":2 gives false; the current boolean is turned
        // into 1 or 0 so a missing key keeps it.
        target.setDisPlay(result.optInt("display", target.isDisPlay() ? 1 : 0) == 1);
        target.setGameCoinNum(result.optInt("game_coins", target.getGameCoinNum()));
        target.setRealBind(result.optInt("real_bind", target.getRealBind()));
        target.setUserStatus(result.optInt("user_status", target.getUserStatus()));
        target.setUserLastDev(result.optString("lastbinddevid", target.getUserLastDev()));
        target.setVoicePrice(result.optInt("voice_price", target.getVoicePrice()));
        // The switch is stored as a number, with the current open state mapped to 1 or 0 as the
        // default when the key is missing.
        target.setRadarSwitch(result.optInt("radar_switch", target.isRadarOpen() ? 1 : 0));
    }

    /**
     * Replaces the stored row with the current login user.
     */
    public static void saveLoginUser(Context context) {
        AccountInfo user = AccountHandler.getInstance().getLoginUser();
        try {
            DbUtils db = DbUtil.getDbUtils();
            // Clearing first keeps a single row; with a null user (logout) the table stays empty,
            // so the next start finds no one logged in.
            db.deleteAll(AccountInfo.class);
            if (user != null) {
                db.saveBindingId(user);
            }
        } catch (DbException e) {
            // A store error is only logged, the user in memory is unchanged; if the delete
            // succeeded but the save did not, the next start loads no user.
            LogUtils.error("AccountDao", "save login user failed: " + e.getMessage());
        }
    }

    public static AccountInfo loadLoginUser() {
        try {
            // A read error gives null too, which AccountHandler treats as logged out.
            return DbUtil.getDbUtils().findFirst(AccountInfo.class);
        } catch (DbException e) {
            return null;
        }
    }
}
