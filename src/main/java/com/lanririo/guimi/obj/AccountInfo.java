/*
 * Holds the logged-in user's profile and session token as a mutable bean that xUtils' database
 * layer stores, with id as its @Id key. Most fields are plain get/set pairs. avartarUrl starts as
 * an empty string, not null. The radar state is read as a boolean through isRadarOpen but written
 * as a raw int through setRadarSwitch.
 */
package com.lanririo.guimi.obj;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * The logged-in user, kept as the one row of its table in DbUtil's store.
 */
public class AccountInfo implements Serializable {
    /**
     * There is no setter for this field, so code outside the class can only read it; a fresh
     * object holds 0.
     */
    @Id
    private int id;
    private String token;
    private String aiaiNum;
    private String nickName;
    /**
     * Because this starts empty, getAvartarUrl returns "" on a new object until a setter stores
     * another value, null included.
     */
    private String avartarUrl = "";
    private String phoneNum;
    private String bindPhone;
    private int gender;
    /** 0: a phone and password account; any other value: a third-party account */
    private int platType;
    private int user_type;
    private int isVip;
    private int aiaiCoins;
    private String userId;
    private String csUid;
    private int level;
    private boolean disPlay;
    private int gameCoinNum;
    /** 1: a toy is bound to the account; 0: none */
    private int realBind;
    private int userStatus;
    private String userLastDev;
    private int voicePrice;
    private int radarSwitch;

    public int getId() { return id; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getAiaiNum() { return aiaiNum; }
    public void setAiaiNum(String aiaiNum) { this.aiaiNum = aiaiNum; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getAvartarUrl() { return avartarUrl; }
    public void setAvartarUrl(String avartarUrl) { this.avartarUrl = avartarUrl; }
    public String getPhoneNum() { return phoneNum; }
    public void setPhoneNum(String phoneNum) { this.phoneNum = phoneNum; }
    public String getBindPhone() { return bindPhone; }
    public void setBindPhone(String bindPhone) { this.bindPhone = bindPhone; }
    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }
    public int getPlatType() { return platType; }
    public void setPlatType(int platType) { this.platType = platType; }
    public int getUser_type() { return user_type; }
    public void setUser_type(int user_type) { this.user_type = user_type; }
    public int getIsVip() { return isVip; }
    public void setIsVip(int isVip) { this.isVip = isVip; }
    public int getAiaiCoins() { return aiaiCoins; }
    public void setAiaiCoins(int aiaiCoins) { this.aiaiCoins = aiaiCoins; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getCsUid() { return csUid; }
    public void setCsUid(String csUid) { this.csUid = csUid; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    /**
     * This is stored as a plain boolean, unlike the radar flag, which is kept as an int.
     */
    public boolean isDisPlay() { return disPlay; }
    public void setDisPlay(boolean disPlay) { this.disPlay = disPlay; }
    public int getGameCoinNum() { return gameCoinNum; }
    public void setGameCoinNum(int gameCoinNum) { this.gameCoinNum = gameCoinNum; }
    public int getRealBind() { return realBind; }
    public void setRealBind(int realBind) { this.realBind = realBind; }
    public int getUserStatus() { return userStatus; }
    public void setUserStatus(int userStatus) { this.userStatus = userStatus; }
    public String getUserLastDev() { return userLastDev; }
    public void setUserLastDev(String userLastDev) { this.userLastDev = userLastDev; }
    public int getVoicePrice() { return voicePrice; }
    public void setVoicePrice(int voicePrice) { this.voicePrice = voicePrice; }
    /**
     * Only the value 1 counts as open; 0 or any other value reads as closed. No getter exposes the
     * raw int.
     */
    public boolean isRadarOpen() { return radarSwitch == 1; }
    /**
     * Stores the raw int that isRadarOpen compares with 1, e.g. setRadarSwitch(1) makes it true
     * and setRadarSwitch(2) makes it false.
     */
    public void setRadarSwitch(int radarSwitch) { this.radarSwitch = radarSwitch; }
}
