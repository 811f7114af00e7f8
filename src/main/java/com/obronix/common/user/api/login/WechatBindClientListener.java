package com.obronix.common.user.api.login;

import app.user.UserBindCallback;

/**
 * 微信绑定
 */
public interface WechatBindClientListener extends UserBindCallback {

}
