package com.lanririo.guimi.obj;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * The logged-in user, kept as the one row of its table in DbUtil's store.
 */
public class AccountInfo implements Serializable {
    @Id
    private int id;
    private String token;
    private String aiaiNum;
    private String nickName;
    private String avartarUrl;
    private String phoneNum;
    private String bindPhone;
    private int gender;
    /** 0: a phone and password account; any other value: a third-party account */
    private int platType;
    private int user_type;
    private int isVip;
    private String aiaiCoins;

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
    public String getAiaiCoins() { return aiaiCoins; }
    public void setAiaiCoins(String aiaiCoins) { this.aiaiCoins = aiaiCoins; }
}
