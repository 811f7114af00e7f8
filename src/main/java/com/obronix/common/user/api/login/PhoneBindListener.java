package com.obronix.common.user.api.login;

import app.user.UserBindCallback;

/**
 * 手机验证码校验
 */

public interface PhoneBindListener extends UserBindCallback {

}
