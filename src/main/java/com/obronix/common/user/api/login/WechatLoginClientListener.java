package com.obronix.common.user.api.login;

import app.user.UserBindCallback;

/**
 * 微信登录
 */

public interface WechatLoginClientListener extends UserBindCallback {

}
