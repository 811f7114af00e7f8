package com.obronix.common.user.api;

import app.user.UserBindCallback;

/**
 * 更新用户信息callback
 */
public interface UpdateUserModelListener extends UserBindCallback {
}
