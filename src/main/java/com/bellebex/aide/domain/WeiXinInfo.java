package com.bellebex.aide.domain;

/**
 * The WeChat access_token reply, filled field by field from its JSONObject by WXEntryActivity.
 */
public class WeiXinInfo {
    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;

    @Override
    public String toString() {
        // Leaves out access_token and refresh_token, so logging this object does not print them.
        return "WeiXinInfo{openid=" + openid + ", expires_in=" + expires_in + ", scope=" + scope
                + ", unionid=" + unionid + "}";
    }
}
