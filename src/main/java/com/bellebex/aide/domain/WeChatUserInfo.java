package com.bellebex.aide.domain;

/**
 * The WeChat userinfo reply; Gson fills the public fields by their JSON keys.
 */
public class WeChatUserInfo {
    /**
     * Public and mutable; null for any key the reply lacks.
     */
    public String nickname;
    public String headimgurl;
}
