/*
 * Sends chain-related requests, all built the same way. Each method puts its string parameters
 * into a TreeMap and turns the map into a single string through ParamsOkhttpUtils. It passes that
 * string to a method of an AiaiChainService proxy created from the shared RetrofitFactory, applies
 * the RxHelper.singleModeThread transformer and subscribes the caller's NetSubscriber. Each
 * subscriber is also added to one CompositeSubscription, so unSubscriber() cancels every request
 * this instance started. No method returns a value, so results and errors reach the caller only
 * through the subscriber passed in.
 */
package com.lanririo.guimi.net;

import com.lanririo.guimi.net.retrofit.service.AiaiChainService;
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

import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;

import rx.subscriptions.CompositeSubscription;

public class ChainProcess {
    /**
     * Collects every subscriber registered by the request methods below.
     */
    CompositeSubscription mSubscription = new CompositeSubscription();
    /**
     * The place_type values of the send methods: "1" for single chat and "2" for group chat.
     */
    public static final String SINGLE_CHAT_TYPE = "1";
    /**
     * Only the red packet send methods use these; the other requests carry no place_type.
     */
    public static final String GROUP_CHAT_TYPE = "2";

    /**
     * The single-chat packet always sends red_count "1" and place_id "0".
     */
    public  void sendChainRedPacketForSingleChat(String token,String coinNum,String desc,String toAiaiNum,NetSubscriber<ChainRedPacketSendInfo> subscribe){
        // A TreeMap iterates its keys in alphabetical order, whatever the order of the put calls
        // below.
        TreeMap<String,String> params =new TreeMap<>();
        params.put("token",token);
        params.put("coin_num",coinNum);
        params.put("red_count","1");
        params.put("place_type",SINGLE_CHAT_TYPE);
        params.put("place_id","0");
        params.put("desc",desc);
        // to_aiai_num appears only in this single-chat request.
        params.put("to_aiai_num",toAiaiNum);
        String paramsjsonStr =ParamsOkhttpUtils.genParams(params);
        // A new service proxy is created with create() on every call rather than kept in a field;
        // the same holds for each method below.
        RetrofitFactory.getInstance().getmRetrofit().create(AiaiChainService.class).sendChainRedPacket(paramsjsonStr)
                .compose(RxHelper.singleModeThread())
                .subscribe(subscribe);
        // Registering the subscriber after subscribe() lets unSubscriber() cancel the request
        // later.
        mSubscription.add(subscribe);
    }
    /**
     * Sends to chosen members. Besides the usual fields, it adds a red_members entry whose value
     * is its own key name. It then passes that key, idLists and joArray to
     * genParamsForSendChainRedPacket instead of genParams.
     */
    public  void sendChainRedPacketForGroupChat(String token,String coinNum,String redCount,String placeId,String desc,
                            JSONArray joArray,List<String> idLists,NetSubscriber<ChainRedPacketSendInfo> subscribe){
        TreeMap<String,String> params =new TreeMap<>();
        params.put("token",token);
        params.put("coin_num",coinNum);
        // Here red_count and place_id come from the caller, unlike the single-chat method, which
        // fixes them.
        params.put("red_count",redCount);
        params.put("place_type",GROUP_CHAT_TYPE);
        params.put("place_id",placeId);
        params.put("desc",desc);
        params.put("red_members","red_members");
        String paramsjsonStr =ParamsOkhttpUtils.genParamsForSendChainRedPacket(params,"red_members",idLists,joArray);
        // Uses the same sendChainRedPacket endpoint as the single-chat method; only the parameter
        // string differs.
        RetrofitFactory.getInstance().getmRetrofit().create(AiaiChainService.class).sendChainRedPacket(paramsjsonStr)
                .compose(RxHelper.singleModeThread())
                .subscribe(subscribe);
        mSubscription.add(subscribe);
    }
    /**
     * Uses the same endpoint as the group send above, but with no red_members entry and no member
     * lists, and builds the string with plain genParams.
     */
    public  void sendChainRedPacketForGroupChatClickAll(String token,String coinNum,String redCount,String placeId,String desc,
                                        NetSubscriber<ChainRedPacketSendInfo> subscribe){
        TreeMap<String,String> params =new TreeMap<>();
        params.put("token",token);
        params.put("coin_num",coinNum);
        params.put("red_count",redCount);
        params.put("place_type",GROUP_CHAT_TYPE);
        params.put("place_id",placeId);
        params.put("desc",desc);
        String paramsjsonStr =ParamsOkhttpUtils.genParams(params);
        RetrofitFactory.getInstance().getmRetrofit().create(AiaiChainService.class).sendChainRedPacket(paramsjsonStr)
                .compose(RxHelper.singleModeThread())
                .subscribe(subscribe);
        mSubscription.add(subscribe);
    }
    /**
     * Posts token, red_order_id and place_id to the service's getChainRedPacket endpoint; the
     * subscriber receives a BaseInfoModel.
     */
    public  void grabChainRedPacket(String token,String redOrderId,String placeId,NetSubscriber<BaseInfoModel> subscribe){
        TreeMap<String,String> params = new TreeMap<>();
        params.put("token",token);
        params.put("red_order_id",redOrderId);
        params.put("place_id",placeId);
        String paramsjsonStr =ParamsOkhttpUtils.genParams(params);
        RetrofitFactory.getInstance().getmRetrofit().create(AiaiChainService.class).getChainRedPacket(paramsjsonStr)
                .compose(RxHelper.singleModeThread())
                .subscribe(subscribe);
        mSubscription.add(subscribe);
    }
    /**
     * This calls getChainRedPacketInfo, not the endpoint that grabChainRedPacket uses, and it
     * sends no place_id.
     */
    public  void getChainRedPacket(String token,String redOrderId,NetSubscriber<ChainRedLookOverInfo> subscribe){
        TreeMap<String,String> params = new TreeMap<>();
        params.put("token",token);
        params.put("red_order_id",redOrderId);
        String paramsjsonStr =ParamsOkhttpUtils.genParams(params);
        RetrofitFactory.getInstance().getmRetrofit().create(AiaiChainService.class).getChainRedPacketInfo(paramsjsonStr)
                .compose(RxHelper.singleModeThread())
                .subscribe(subscribe);
        mSubscription.add(subscribe);
    }
    /**
     * page and limit are passed through as strings unchanged; no default or range check is applied
     * here.
     */
    public  void getChainRedPacketGrabListInfo(String token,String redOrderId,String page,String limit,NetSubscriber<ChainRedPacketGrabInfo> subscribe){
        TreeMap<String,String> params = new TreeMap<>();
        params.put("token",token);
        params.put("red_order_id",redOrderId);
        params.put("page",page);
        params.put("limit",limit);
        String paramsjsonStr =ParamsOkhttpUtils.genParams(params);
        RetrofitFactory.getInstance().getmRetrofit().create(AiaiChainService.class).getChainRedPacketGrabListInfo(paramsjsonStr)
                .compose(RxHelper.singleModeThread())
                .subscribe(subscribe);
        mSubscription.add(subscribe);
    }
    /**
     * Token-only request, answered with a ChainAccountNetInfo.
     */
    public  void getChainAccountInfo(String token,NetSubscriber<ChainAccountNetInfo> subscribe){
        TreeMap<String,String> params = new TreeMap<>();
        params.put("token",token);
        String paramsjsonStr =ParamsOkhttpUtils.genParams(params);
        RetrofitFactory.getInstance().getmRetrofit().create(AiaiChainService.class).getChainAccountInfo(paramsjsonStr)
                .compose(RxHelper.singleModeThread())
                .subscribe(subscribe);
        mSubscription.add(subscribe);
    }
    /**
     * Token-only request to getChainBindeCaptch; the subscriber gets a BaseInfoModel.
     */
    public  void getBindCaptcha(String token,NetSubscriber<BaseInfoModel> subscribe){
        TreeMap<String,String> params = new TreeMap<>();
        params.put("token",token);
        String paramsjsonStr =ParamsOkhttpUtils.genParams(params);
        RetrofitFactory.getInstance().getmRetrofit().create(AiaiChainService.class).getChainBindeCaptch(paramsjsonStr)
                .compose(RxHelper.singleModeThread())
                .subscribe(subscribe);
        mSubscription.add(subscribe);
    }
    /**
     * Sends the captcha with the token to verifyMobileWhenBindWalletAddress.
     */
    public  void verifyMobileWhenBindWalletAddress(String token,String captcha,NetSubscriber<BaseInfoModel> subscribe){
        TreeMap<String,String> params = new TreeMap<>();
        params.put("token",token);
        params.put("captcha",captcha);
        String paramsjsonStr =ParamsOkhttpUtils.genParams(params);
        RetrofitFactory.getInstance().getmRetrofit().create(AiaiChainService.class).verifyMobileWhenBindWalletAddress(paramsjsonStr)
                .compose(RxHelper.singleModeThread())
                .subscribe(subscribe);
        mSubscription.add(subscribe);
    }
    public  void getBindWalletAddressVerifyCode(String token,String mobile,NetSubscriber<BaseInfoModel> subscribe){
        TreeMap<String,String> params = new TreeMap<>();
        params.put("token",token);
        params.put("phone_num",mobile);
        // type is fixed to "5" here, and the mobile number is sent under the key phone_num.
        params.put("type","5");
        String paramsjsonStr =ParamsOkhttpUtils.genParams(params);
        RetrofitFactory.getInstance().getmRetrofit().create(AiaiChainService.class).getVerifyCode(paramsjsonStr)
                .compose(RxHelper.singleModeThread())
                .subscribe(subscribe);
        mSubscription.add(subscribe);
    }
    /**
     * Unlike getBindWalletAddressVerifyCode, this method takes type from the caller;
     * wallet_address is sent as given.
     */
    public  void bindWallet(String token,String walletAddress,String type,NetSubscriber<BaseInfoModel> subscribe){
        TreeMap<String,String> params = new TreeMap<>();
        params.put("token",token);
        params.put("wallet_address",walletAddress);
        params.put("type",type);
        String paramsjsonStr =ParamsOkhttpUtils.genParams(params);
        RetrofitFactory.getInstance().getmRetrofit().create(AiaiChainService.class).bindeWallet(paramsjsonStr)
                .compose(RxHelper.singleModeThread())
                .subscribe(subscribe);
        mSubscription.add(subscribe);
    }
    public void modifyBinde(String token,String phone,String captcha,NetSubscriber<BaseInfoModel> subscribe){
        TreeMap<String,String> params = new TreeMap<>();
        params.put("token",token);
        // This request names the number phone, not phone_num as in getBindWalletAddressVerifyCode.
        params.put("phone",phone);
        params.put("captcha",captcha);
        String paramsjsonStr =ParamsOkhttpUtils.genParams(params);
        RetrofitFactory.getInstance().getmRetrofit().create(AiaiChainService.class).modifyBindeWallet(paramsjsonStr)
                .compose(RxHelper.singleModeThread())
                .subscribe(subscribe);
        mSubscription.add(subscribe);
    }
    /**
     * amount stays a string, so any formatting or validation must happen before the call.
     */
    public void aiCoinInto(String token,String amount,NetSubscriber<AlCoinIntoNetInfo> subscribe){
        TreeMap<String,String> params = new TreeMap<>();
        params.put("token",token);
        params.put("amount",amount);
        String paramsjsonStr =ParamsOkhttpUtils.genParams(params);
        RetrofitFactory.getInstance().getmRetrofit().create(AiaiChainService.class).aiCoinInto(paramsjsonStr)
                .compose(RxHelper.singleModeThread())
                .subscribe(subscribe);
        mSubscription.add(subscribe);
    }
    /**
     * Paged like getChainRedPacketGrabListInfo, with page and limit strings formatted by the
     * caller.
     */
    public void getAlCoinTradeDetailList(String token,String page,String limit,NetSubscriber<AlCoinTradeDetailNetInfo> subscribe){
        TreeMap<String,String> params = new TreeMap<>();
        params.put("token",token);
        params.put("page",page);
        params.put("limit",limit);
        String paramsjsonStr =ParamsOkhttpUtils.genParams(params);
        RetrofitFactory.getInstance().getmRetrofit().create(AiaiChainService.class).getAlCoinTradDetailList(paramsjsonStr)
                .compose(RxHelper.singleModeThread())
                .subscribe(subscribe);
        mSubscription.add(subscribe);
    }
    public void alCoinTranferOut(String token,String amount,String poundage,NetSubscriber<AlCoinTransferNetInfo> subscribe){
        TreeMap<String,String> params = new TreeMap<>();
        params.put("token",token);
        params.put("amount",amount);
        // poundage is sent alongside amount as a separate string.
        params.put("poundage",poundage);
        String paramsjsonStr =ParamsOkhttpUtils.genParams(params);
        RetrofitFactory.getInstance().getmRetrofit().create(AiaiChainService.class).aiCoinTransferOut(paramsjsonStr)
                .compose(RxHelper.singleModeThread())
                .subscribe(subscribe);
        mSubscription.add(subscribe);
    }
    /**
     * Another paged list request, answered with a MiningRankListInfo.
     */
    public void getMiningRankInfo(String token,String page,String limit,NetSubscriber<MiningRankListInfo> subscribe){
        TreeMap<String,String> params = new TreeMap<>();
        params.put("token",token);
        params.put("page",page);
        params.put("limit",limit);
        String paramsjsonStr =ParamsOkhttpUtils.genParams(params);
        RetrofitFactory.getInstance().getmRetrofit().create(AiaiChainService.class).getMiningRankListInfo(paramsjsonStr)
                .compose(RxHelper.singleModeThread())
                .subscribe(subscribe);
        mSubscription.add(subscribe);
    }
    public void ConfirmLockStorehouseNum(String token,String amount,int lockId,NetSubscriber<ConfirmLockStorehouseInfo> subscribe){
        TreeMap<String,String> params = new TreeMap<>();
        params.put("token",token);
        params.put("amount",amount);
        // lockId is converted by string concatenation, e.g. 7 becomes "7".
        params.put("lock_id",lockId+"");
        String paramsjsonStr =ParamsOkhttpUtils.genParams(params);
        RetrofitFactory.getInstance().getmRetrofit().create(AiaiChainService.class).confirmLockStorehouse(paramsjsonStr)
                .compose(RxHelper.singleModeThread())
                .subscribe(subscribe);
        mSubscription.add(subscribe);
    }
    /**
     * Here page and limit are ints, converted the same way, e.g. page 2 and limit 20 become "2"
     * and "20".
     */
    public void LockStorehouseList(String token,int page,int limit,NetSubscriber<LockStorehouseListInfo> subscribe){
        TreeMap<String,String> params = new TreeMap<>();
        params.put("token",token);
        params.put("page",page+"");
        params.put("limit",limit+"");
        String paramsjsonStr =ParamsOkhttpUtils.genParams(params);
        RetrofitFactory.getInstance().getmRetrofit().create(AiaiChainService.class).getLockStorehouseList(paramsjsonStr)
                .compose(RxHelper.singleModeThread())
                .subscribe(subscribe);
        mSubscription.add(subscribe);
    }
    /**
     * Token-only request to getChainDevicePlayConfigInfo.
     */
    public void getChainConfigInfo(String token,NetSubscriber<ChainDevicePlayerConfigInfo> subscribe){
        TreeMap<String,String> params = new TreeMap<>();
        params.put("token",token);
        String paramsjsonStr =ParamsOkhttpUtils.genParams(params);
        RetrofitFactory.getInstance().getmRetrofit().create(AiaiChainService.class).getChainDevicePlayConfigInfo(paramsjsonStr)
                .compose(RxHelper.singleModeThread())
                .subscribe(subscribe);
        mSubscription.add(subscribe);
    }
    public void getAifTransactionDetail(String token,String order_id,int type,NetSubscriber<AifTransactionDetail> subscribe){
        TreeMap<String,String> params = new TreeMap<>();
        params.put("token",token);
        params.put("order_id",order_id);
        // type is an int converted to its decimal string; order_id is sent as given.
        params.put("type",type+"");
        String paramsjsonStr =ParamsOkhttpUtils.genParams(params);
        RetrofitFactory.getInstance().getmRetrofit().create(AiaiChainService.class).getAifTransactionDetail(paramsjsonStr)
                .compose(RxHelper.singleModeThread())
                .subscribe(subscribe);
        mSubscription.add(subscribe);
    }
    public void getAnnouncement(String token,NetSubscriber<AnnouceNetInfo> subscribe){
        TreeMap<String,String> params = new TreeMap<>();
        params.put("token",token);
        String paramsjsonStr =ParamsOkhttpUtils.genParams(params);
        // The service method is getAccountmentInfo, and the result arrives as an AnnouceNetInfo.
        RetrofitFactory.getInstance().getmRetrofit().create(AiaiChainService.class).getAccountmentInfo(paramsjsonStr)
                .compose(RxHelper.singleModeThread())
                .subscribe(subscribe);
        mSubscription.add(subscribe);
    }
    /**
     * Cancels every request registered so far. A CompositeSubscription that has been unsubscribed
     * unsubscribes any later addition at once, so requests made through this instance afterwards
     * lose their subscriber immediately.
     */
    public void unSubscriber(){
        mSubscription.unsubscribe();
    }
}
