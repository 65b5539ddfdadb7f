/*
 * Login result holder with the same token and playback fields as LoginResModel, but holding
 * InfoUser rather than UserInfoModel and carrying no Gson annotations, so any JSON mapping uses
 * the raw field names. Every field stays null until its setter is called.
 */
package com.project.xenotictracker.model;

public class LoginModelTest {


    private String token;
    /**
     * A boxed Integer, so it can be null; unboxing a null value throws.
     */
    private Integer playBackMonthCount;
    private Integer playBackMaxWeek;

    private InfoUser userInfo;


    public InfoUser getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(InfoUser userInfo) {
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
