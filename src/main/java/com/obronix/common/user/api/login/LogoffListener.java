package com.obronix.common.user.api.login;

import app.user.UserBindCallback;

/**
 * 注销事件
 */

public interface LogoffListener extends UserBindCallback {

}
