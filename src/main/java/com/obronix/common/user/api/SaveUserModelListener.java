package com.obronix.common.user.api;

import app.user.UserBindCallback;

/**
 * 保存用户信息callback
 */
public interface SaveUserModelListener extends UserBindCallback {
}
