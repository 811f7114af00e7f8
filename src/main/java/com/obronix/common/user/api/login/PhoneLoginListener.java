package com.obronix.common.user.api.login;

import com.obronix.common.user.api.FetchUserModelListener;

/**
 * 手机号登录: gets the logged-in user's model.
 */
public interface PhoneLoginListener<T> extends FetchUserModelListener<T> {
}
