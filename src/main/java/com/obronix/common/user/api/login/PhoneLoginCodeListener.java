package com.obronix.common.user.api.login;

import app.user.UserBindCallback;

/**
 * 手机登录验证码事件
 */

public interface PhoneLoginCodeListener extends UserBindCallback {

}
