package com.obronix.common.user.api.login;

import com.obronix.common.user.api.FetchUserModelListener;

/**
 * QQ登录: gets the logged-in user's model.
 */
public interface QQLoginClientListener<T> extends FetchUserModelListener<T> {
}
