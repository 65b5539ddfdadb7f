/*
 * Gson target for a login reply: a token, two Integer playback limits and a nested UserInfoModel,
 * each under the key in its @SerializedName. Any key missing from the reply leaves its field null.
 */
package com.project.xenotictracker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginResModel implements Serializable {

    @SerializedName("token")
    @Expose
    private String token;
    /**
     * The playback limits are boxed, so a reply without them gives null, and using them as ints
     * throws.
     */
    @SerializedName("playBackMonthCount")
    @Expose
    private Integer playBackMonthCount;
    @SerializedName("playBackMaxWeek")
    @Expose
    private Integer playBackMaxWeek;

    /**
     * Gson builds this through the UserInfoModel type; it is null when the reply has no userInfo.
     */
    @SerializedName("userInfo")
    @Expose
    private UserInfoModel userInfo;


    public UserInfoModel getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoModel userInfo) {
        this.userInfo = userInfo;
    }

    public Integer getPlayBackMonthCount() {
        return playBackMonthCount;
    }

    public void setPlayBackMonthCount(Integer playBackMonthCount) {
        this.playBackMonthCount = playBackMonthCount;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getPlayBackMaxWeek() {
        return playBackMaxWeek;
    }

    public void setPlayBackMaxWeek(Integer playBackMaxWeek) {
        this.playBackMaxWeek = playBackMaxWeek;
    }
}
