package com.obronix.common.user.api.login;

import app.user.UserBindCallback;

/**
 * 手机绑定
 */

public interface PhoneBindCodeListener extends UserBindCallback {

}
