/*
 * Fetches the user's chain account info from the server and replaces the locally stored copy with
 * it. On success, the response is converted to a ChainAccountInfo, written to the database, cached
 * in AccountHandler, and its bind state is posted on EventBus as a BindeMineStatusChange. Both
 * failure callbacks do nothing, so the stored and cached info stay as they were.
 */
package com.lanririo.guimi.presenter;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.event.BindeMineStatusChange;
import com.lanririo.guimi.net.BaseInfoModel;
import com.lanririo.guimi.net.ChainProcess;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.util.DbUtil;
import com.lanririo.guimi.vo.ChainAccountInfo;
import com.lanririo.guimi.vo.gson.ChainAccountNetInfo;

import org.greenrobot.eventbus.EventBus;

public class ChainPresenter {

    ChainProcess chainProcess = new ChainProcess();
    public void refreshChainAccount(Context context){
        chainProcess.getChainAccountInfo(AccountHandler.getInstance().getAccessToken(), new NetSubscriber(false,context) {
            @Override
            public void onSuccess(BaseInfoModel baseInfoModel) {
                saveChainAccountInfo((ChainAccountNetInfo)baseInfoModel);
            }

            @Override
            public void onFailed(String message) {

            }

            @Override
            public void onFailed(Throwable throwable) {

            }

            public void saveChainAccountInfo(ChainAccountNetInfo netInfo){
                ChainAccountInfo info = new ChainAccountInfo();
                info.getDataFromNet(netInfo);

                DbUtils dbUtils = DbUtil.getDbUtils();
                try {
                    // Dropping the table before saving keeps a single stored record. If either
                    // database step throws, the exception is only printed, and the cache and event
                    // below are still updated.
                    dbUtils.dropTable(ChainAccountInfo.class);//将旧的删除
                    dbUtils.saveBindingId(info);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                AccountHandler.getInstance().setChainAccountInfo(info);
                BindeMineStatusChange bindeMineStatusChange = new BindeMineStatusChange(info.isBind());
                EventBus.getDefault().post(bindeMineStatusChange);
            }
        });
    }
}
