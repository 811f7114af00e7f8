package com.obronix.common.user.api.login;

import app.user.UserBindCallback;

/**
 * 新手机校验验证码事件
 */

public interface NewPhoneRebindCodeListener extends UserBindCallback {

}
