package com.obronix.common.user.api;

/**
 * One account bound to the user: plat is "phone" or "weixin", unionid the phone number or the
 * WeChat id.
 */
public class BindInfo {
    /**
     * Tells what unionid holds: a phone number or a WeChat id.
     */
    public String plat;
    public String unionid;
}
