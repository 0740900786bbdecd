/*
 * Holds a user's blockchain account state: binding status, wallet address, available balance and
 * locked amount. getDataFromNet fills it from a network response object, and copy takes every
 * field from another instance. The xUtils annotations mark id as the database key and keep
 * serialVersionUID out of storage.
 */
package com.lanririo.guimi.vo;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;
import com.lanririo.guimi.vo.gson.ChainAccountNetInfo;

import java.io.Serializable;

/**
 * 区块链——已交易的AIF
 */
public class ChainAccountInfo implements Serializable {

    @Transient
    private static final long serialVersionUID = 456;

    //未绑定
    public static final int STATUS_UNBIND = 0;
    //绑定
    public static final int STATUS_BIND = 1;

    @Id
    private int id;

    //绑定状态
    private int bindStatus;
    //绑定钱包地址
    private String bindWalletAddress;
    //区块可用余额，即已交易的AIF
    private String banlance;

    //区块链锁仓资产
    private String lockedAmount;

    public  String getBanlance() {
        return banlance;
    }

    public  void setBanlance(String banlance) {
        this.banlance = banlance;
    }

    public  int getBindStatus() {
        return bindStatus;
    }

    public  void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    public  String getBindWalletAddress() {
        return bindWalletAddress;
    }

    public  void setBindWalletAddress(String bindWalletAddress) {
        this.bindWalletAddress = bindWalletAddress;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLockedAmount() {
        return lockedAmount;
    }

    public void setLockedAmount(String lockedAmount) {
        this.lockedAmount = lockedAmount;
    }

    /**
     * Reads four values from info.getResult(); id is left as it was, so only the account state is
     * refreshed.
     */
    public void getDataFromNet(ChainAccountNetInfo info) {
        setBanlance(info.getResult().getBalance_coin());
        setBindStatus(info.getResult().getBind_status());
        setBindWalletAddress(info.getResult().getWallet_address());
        setLockedAmount(info.getResult().getLocked_amount());
    }

    /**
     * Any status other than STATUS_BIND, including values not defined here, counts as unbound.
     */
    public boolean isBind() {
        return (getBindStatus() == STATUS_BIND);
    }

    /**
     * Unlike getDataFromNet, this also copies id; passing null throws NullPointerException on the
     * first getter.
     */
    public void copy(ChainAccountInfo accountInfo) {
        setBindStatus(accountInfo.getBindStatus());
        setBanlance(accountInfo.getBanlance());
        setBindWalletAddress(accountInfo.getBindWalletAddress());
        setId(accountInfo.getId());
        setLockedAmount(accountInfo.getLockedAmount());
    }

}
