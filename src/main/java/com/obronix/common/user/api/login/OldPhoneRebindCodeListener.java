package com.obronix.common.user.api.login;

import app.user.UserBindCallback;

/**
 * 旧手机校验验证码事件
 */

public interface OldPhoneRebindCodeListener extends UserBindCallback {

}
