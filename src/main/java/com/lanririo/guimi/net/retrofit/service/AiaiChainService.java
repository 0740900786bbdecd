package com.lanririo.guimi.net.retrofit.service;

import com.lanririo.guimi.net.BaseInfoModel;
import com.lanririo.guimi.vo.gson.AifTransactionDetail;
import com.lanririo.guimi.vo.gson.AlCoinIntoNetInfo;
import com.lanririo.guimi.vo.gson.AlCoinTradeDetailNetInfo;
import com.lanririo.guimi.vo.gson.AlCoinTransferNetInfo;
import com.lanririo.guimi.vo.gson.AnnouceNetInfo;
import com.lanririo.guimi.vo.gson.ChainAccountNetInfo;
import com.lanririo.guimi.vo.gson.ChainDevicePlayerConfigInfo;
import com.lanririo.guimi.vo.gson.ChainRedLookOverInfo;
import com.lanririo.guimi.vo.gson.ChainRedPacketGrabInfo;
import com.lanririo.guimi.vo.gson.ChainRedPacketSendInfo;
import com.lanririo.guimi.vo.gson.ConfirmLockStorehouseInfo;
import com.lanririo.guimi.vo.gson.LockStorehouseListInfo;
import com.lanririo.guimi.vo.gson.MiningRankListInfo;

import javax.annotation.Nullable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 区块链 service definition
 */
public interface AiaiChainService {
    /**
     * 获取区块链账户信息接口
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/chain/user/get_account_info")
    Observable<ChainAccountNetInfo> getChainAccountInfo(@Field(value = "data") @Nullable String data);


    /**
     * 获取区块链绑定账号验证码
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/chain/user/send_captcha")
    Observable<BaseInfoModel> getChainBindeCaptch(@Field(value = "data") @Nullable String data);

    /**
     * 区块链绑定钱包
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/chain/user/bind_wallet")
    Observable<BaseInfoModel> bindeWallet(@Field(value = "data") @Nullable String data);

    /**
     * 区块链修改钱包地址
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/chain/user/unbind_wallet")
    Observable<BaseInfoModel> modifyBindeWallet(@Field(value = "data") @Nullable String data);

    /**
     * 爱币充值
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/chain/wallet/recharge")
    Observable<AlCoinIntoNetInfo> aiCoinInto(@Field(value = "data") @Nullable String data);

    /**
     * 爱币提现或者转账
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/chain/wallet/withdraw")
    Observable<AlCoinTransferNetInfo> aiCoinTransferOut(@Field(value = "data") @Nullable String data);


    /**
     * 获取区块链配置
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/chain/config")
    Observable<AnnouceNetInfo> getAccountmentInfo(@Field(value = "data") @Nullable String data);

    /**
     * 爱币交易记录
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/chain/wallet/get_transaction_list")
    Observable<AlCoinTradeDetailNetInfo> getAlCoinTradDetailList(@Field(value = "data") @Nullable String data);

    /**
     * 爱币交易详情
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/chain/wallet/get_transaction_detail")
    Observable<AifTransactionDetail> getAifTransactionDetail(@Field(value = "data") @Nullable String data);

    /**
     * 发送红包接口
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/chain/red_packet/send")
    Observable<ChainRedPacketSendInfo> sendChainRedPacket(@Field(value = "data") @Nullable String data);


    /**
     * 抢红包
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/chain/red_packet/grab")
    Observable<BaseInfoModel> getChainRedPacket(@Field(value = "data") @Nullable String data);

    /**
     * 区块链获取红包详情
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/chain/red_packet/info")
    Observable<ChainRedLookOverInfo> getChainRedPacketInfo(@Field(value = "data") @Nullable String data);

    /**
     * 获取区块链红包领取列表信息
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/chain/red_packet/get_list")
    Observable<ChainRedPacketGrabInfo> getChainRedPacketGrabListInfo(@Field(value = "data") @Nullable String data);


    /**
     * 获取验证码接口
     */
    @FormUrlEncoded
    @POST(value = "/api/v2/captcha/send")
    Observable<BaseInfoModel> getVerifyCode(@Field(value = "data") @Nullable String data);

    /**
     * 获取区块链设备玩法配置
     */
    @FormUrlEncoded
    @POST(value="/api/v2/chain/config")
    Observable<ChainDevicePlayerConfigInfo> getChainDevicePlayConfigInfo(@Field(value = "data") @Nullable String data) ;


    /********************************************       用于挖矿的接口    开始          ************************************************/
    /**
     * 获取挖矿排行榜
     */
    @FormUrlEncoded
    @POST(value="/api/v2/chain/dig/get_ranking_list")
    Observable<MiningRankListInfo> getMiningRankListInfo(@Field(value = "data") @Nullable String data) ;


    /********************************************      用于锁仓的接口    开始          ************************************************/
    /**
     * 获取锁仓列表
     */
    @FormUrlEncoded
    @POST(value="/api/v2/chain/wallet/get_locked_list")
    Observable<LockStorehouseListInfo> getLockStorehouseList(@Field(value = "data") @Nullable String data) ;

    /**
     * 验证手机验证码
     */
    @FormUrlEncoded
    @POST(value="/api/v2/chain/user/check_captcha")
    Observable<BaseInfoModel> verifyMobileWhenBindWalletAddress(@Field(value = "data")
                                                                        @Nullable String data);

    /**
     * 确认锁仓
     */
    @FormUrlEncoded
    @POST(value="/api/v2/chain/wallet/lock_position")
    Observable<ConfirmLockStorehouseInfo> confirmLockStorehouse(@Field(value = "data") @Nullable String data);

}
